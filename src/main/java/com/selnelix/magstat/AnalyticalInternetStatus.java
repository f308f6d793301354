/*
 * Reports through one shared instance whether the active network is both available and connected;
 * any exception during the lookup gives false.
 */
package com.selnelix.magstat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AnalyticalInternetStatus {
	
	private static AnalyticalInternetStatus instance = new AnalyticalInternetStatus();
	
	public static AnalyticalInternetStatus getInstance() {
		return instance;
	}
	
	public boolean isConnectedToInternet(Context ctx) {
		
		boolean flag = false;
		
		try {
			ConnectivityManager cManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cManager.getActiveNetworkInfo();
			if(nInfo != null && nInfo.isAvailable() && nInfo.isConnected())
			{
				flag = true;
			}
		} catch (Exception e) {
		}
		
		return flag;
	}
}
