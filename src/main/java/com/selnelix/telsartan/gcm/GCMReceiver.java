/*
 * Handles both push broadcasts in one onReceive. A registration answer carrying registration_id is
 * passed, with the stored register_id, to Sendregid for the server, and a received message becomes
 * a notification. Tapping the notification opens PushHtmlViewer with the message's htmlType parsed
 * to an int, plus its id and table text. One value from Utils.getUniqueInteger serves as both
 * notification id and PendingIntent request code, so as long as values differ, earlier
 * notifications and their extras stay intact.
 */
package com.selnelix.telsartan.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelix.telsartan.PushHtmlViewer;
import com.selnelix.telsartan.R;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

/**
 * Receives the push service's broadcasts: the registration answer, handed on to the server through
 * Sendregid, and push messages, shown as notifications that open PushHtmlViewer.
 */
public class GCMReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A registration broadcast without registration_id does nothing here.
		if (ACTION_REGISTRATION.equals(intent.getAction()) && intent.hasExtra("registration_id")) {
			new Sendregid(intent.getStringExtra("registration_id"), new Preferences(context).getInt("register_id"), context).excute();
		}

		if (ACTION_RECEIVE.equals(intent.getAction())) {
			generateNotification(context, intent);
		}
	}

	// The message's extras arrive as text: "message", "htmlType" (a PushHtmlViewer type), "id", "table"
	private void generateNotification(Context ctx, Intent message) {
		int NOTIFICATION_ID = Utils.getUniqueInteger();
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.app_icon, Utils.getAppLable(ctx), System.currentTimeMillis());

		Intent notificationIntent = new Intent(ctx, PushHtmlViewer.class);
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP with
		// SINGLE_TOP reuses a PushHtmlViewer already on top of its task instead of stacking
		// another.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("htmlType", Integer.parseInt(message.getStringExtra("htmlType")));
		notificationIntent.putExtra("id", message.getStringExtra("id"));
		notificationIntent.putExtra("table", message.getStringExtra("table"));
		// FLAG_UPDATE_CURRENT refreshes the extras if a pending intent with the same request code
		// already exists.
		PendingIntent intent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, Utils.getAppLable(ctx), message.getStringExtra("message"), intent);

		// Tapping clears the notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
