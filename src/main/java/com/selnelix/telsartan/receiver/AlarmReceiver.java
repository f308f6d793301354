/*
 * Turns broadcasts into user notifications or a service start: the daily action posts a
 * notification for an article picked by the database, the live action posts one for the live
 * update named by the "id" extra, and boot completion starts TService. Both notification paths
 * open HtmlViewer with a content type and record id, so tapping shows that record. The context of
 * the current broadcast is kept in a field that the generate methods read, so they work only after
 * onReceive has set it.
 */
package com.selnelix.telsartan.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelix.telsartan.HtmlViewer;
import com.selnelix.telsartan.R;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.server.TService;
import com.selnelix.telsartan.utils.Utils;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFICATION = "com.selnelix.telsartan.SHOW_NOTIFICATION";
	public static final String ACTION_LIVE_NOTIFICATION = "com.selnelix.telsartan.LIVE_NOTIFICATION";
	public static final int REQUEST_CODE = 45469;
	public Context ctx;
	/**
	 * Body text of the daily notification; the title is the app label.
	 */
	private final String DAILY_NOTIFICATION_SUB_HEADING = "Great Morning! You have New research updates!";
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		ctx = context;
		
		// An action matching none of the three checks is ignored.
		if(ACTION_NOTIFICATION.equals(intent.getAction())) {
			generateNotification();
		}
		
		if(ACTION_LIVE_NOTIFICATION.equals(intent.getAction())) {
			// A missing "id" extra passes null to getSingleLiveUpdate; a notification appears only
			// if that lookup returns a record.
			generateNotification(intent.getStringExtra("id"));
		}
		
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			ctx.startService(new Intent(ctx, TService.class));
		}
	}
	
	// Notification for Daily 10 AM Notification
	public void generateNotification() {
		Database db = new Database(ctx);
		Jrticle jrticle = db.getImmediateArticle("");
		
		if(jrticle != null) {
			int icon = R.drawable.app_icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, Utils.getAppLable(ctx), when);
			
			Intent notificationIntent = new Intent(ctx, HtmlViewer.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("htmlType", HtmlViewer.RESEARCH_UPDATES);
			notificationIntent.putExtra("id", jrticle.id);
			// The same fixed number is both request code and notification id, so each daily
			// notification replaces the previous one, and FLAG_UPDATE_CURRENT puts the newest
			// article id on the existing PendingIntent.
			PendingIntent intent = PendingIntent.getActivity(ctx, 2147483645, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(ctx, Utils.getAppLable(ctx), DAILY_NOTIFICATION_SUB_HEADING, intent);	
			
			// Auto-cancel removes the notification once tapped; sound and vibration use the device
			// defaults.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			notificationManager.notify(2147483645, notification);
		}
	}
	
	// Notification for Live Notification
	public void generateNotification(String id) {
		Database db = new Database(ctx);
		LiveUpdate liveUpdate = db.getSingleLiveUpdate(id);
		
		if(liveUpdate != null) {
			int icon = R.drawable.app_icon;
			long when = System.currentTimeMillis();
			// A fresh number from Utils is both notification id and request code, so live
			// notifications with different values show side by side, each keeping its own id
			// extra.
			int NOTIFICATION_ID = Utils.getUniqueInteger();
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, Utils.getAppLable(ctx), when);
			
			Intent notificationIntent = new Intent(ctx, HtmlViewer.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("htmlType", HtmlViewer.LIVE_UPDATES);
			notificationIntent.putExtra("id", liveUpdate.id);
			PendingIntent intent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Unlike the daily path, the text is the live update's own ntitle.
			notification.setLatestEventInfo(ctx, Utils.getAppLable(ctx), liveUpdate.ntitle, intent);	
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
}
