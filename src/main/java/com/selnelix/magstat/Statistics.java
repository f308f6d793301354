/*
 * Gives an app screen its tracking object: built from the screen's Context, it fixes the user id,
 * app label, screen class name and package, and starts AnalyticalService so that uploads run.
 * startSession() records the start time, and endSession() stores the elapsed milliseconds as a new
 * analytics row.
 */
package com.selnelix.magstat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Statistics {
	
	private AnalyticalDatabase db;
	private Context ctx;
	
	private long startTime = 0;
	private long endTime = 0;
	private String activityName = "";
	
	private String userId = "";
	private String appName = "";
	private String packageName = "";
	
	/**
	 * Uses the telephony device id as the user id; the other constructors fall back to it only
	 * when the id given is blank or below 1.
	 */
	public Statistics(Context ctx) {
		this.ctx = ctx;
		this.userId = AnalyticalUtilities.getDeviceId(ctx);
		this.appName = ctx.getString(ctx.getApplicationInfo().labelRes);
		this.activityName = ctx.getClass().getName();
		this.packageName = ctx.getPackageName();
		
		db = new AnalyticalDatabase(ctx, packageName);
		
		ctx.startService(new Intent(ctx, AnalyticalService.class));
	}

	public Statistics(Context ctx, String userId) {
		this.ctx = ctx;
		if(userId == null || userId.trim().length() < 1) {
			this.userId = AnalyticalUtilities.getDeviceId(ctx);
		} else {
			this.userId = userId;
		}
		this.appName = ctx.getString(ctx.getApplicationInfo().labelRes);
		this.activityName = ctx.getClass().getName();
		this.packageName = ctx.getPackageName();
		
		db = new AnalyticalDatabase(ctx, packageName);
		
		ctx.startService(new Intent(ctx, AnalyticalService.class));
	}
	
	/**
	 * An id of 0 or less counts as absent, so 42 is stored as the text 42 while 0 falls back to
	 * the device id.
	 */
	public Statistics(Context ctx, int userId) {
		this.ctx = ctx;
		if(userId < 1) {
			this.userId = AnalyticalUtilities.getDeviceId(ctx);
		} else {
			this.userId = String.valueOf(userId);
		}
		this.appName = ctx.getString(ctx.getApplicationInfo().labelRes);
		this.activityName = ctx.getClass().getName();
		this.packageName = ctx.getPackageName();
		
		db = new AnalyticalDatabase(ctx, packageName);
		
		ctx.startService(new Intent(ctx, AnalyticalService.class));
	}
	
	public void setUserId(String userId){
		if(userId == null || userId.trim().length() < 1) {
			this.userId = AnalyticalUtilities.getDeviceId(ctx);
		} else {
			this.userId = userId;
		}
	}
	
	public void setUserId(int userId){
		if(userId < 1) {
			this.userId = AnalyticalUtilities.getDeviceId(ctx);
		} else {
			this.userId = String.valueOf(userId);
		}
	}
	
	public void startSession() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * startSession() must run first, or startTime is still 0 and the stored time is the whole
	 * epoch millisecond count. Each call adds its own row instead of adding to an existing one.
	 */
	public void endSession() {
		endTime = System.currentTimeMillis();
		long run_time = endTime - startTime;
		db.oneTimeAnalyticsEachTimeNewEntry(userId, appName, activityName, String.valueOf(run_time));
		Log.i(getClass().getName(), appName + " : " + activityName + " run time " + run_time + "ms.");
	}
	
}
