/*
 * Hands a registration ID and a user id to the savemyregid service by starting it with an Intent
 * carrying "regid" and "uid" extras; excute returns as soon as the service is started and does not
 * wait for it.
 */
package com.selnelix.telsartan.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Sendregid { 
	String registraionID;
	Context context;
	int uid;
	public Sendregid(String registraionID, int uid, Context context)
	{
		this.registraionID = registraionID;
		this.context = context; 
		this.uid = uid;
	}
	public void excute()  {
		Log.i("sendregid", "startservice");
		Intent intentservice=new Intent(context,savemyregid.class);
		intentservice.putExtra("regid", registraionID);
		intentservice.putExtra("uid", uid);
		context.startService(intentservice);
		Log.i("sendregid", "done");

	} 
}
