package com.selnelix.telsartan.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.util.Patterns;

import com.selnelix.magstat.AnalyticalUtilities;
import com.selnelix.telsartan.R;
import com.selnelix.telsartan.receiver.AlarmReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * The app's helpers; the date, version and device helpers come from magstat's AnalyticalUtilities.
 */
public class Utils extends AnalyticalUtilities {
	
	private static final int[] LOGOS = { R.drawable.logo1, R.drawable.logo2, R.drawable.logo3, R.drawable.logo4, R.drawable.logo5 };
	private static final int[] NEW_ICONS = { R.drawable.new1, R.drawable.new2, R.drawable.new3, R.drawable.new4, R.drawable.new5, R.drawable.new6 };
	private static final int[] STAR_ICONS = { R.drawable.star_0, R.drawable.star_1, R.drawable.star_2, R.drawable.star_3, R.drawable.star_4, R.drawable.star_5, R.drawable.star_6 };
	private static final Random random = new Random();
	
	public Utils(Context ctx) {
		super(ctx);
	}
	
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// The buffer holds 8 KB per read.
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end of the stream. A read may fill less than the buffer, so only
		// count bytes are written.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}
	
	// The server sends article content, authors and live update content base64-encoded
	public static String base64ToString(String data) {
		// Base64.DEFAULT accepts line breaks in the input. Text that is not valid base64 throws
		// IllegalArgumentException.
		return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
	
	public static boolean checkPattern(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	public static String getAppLable(Context ctx) {
		return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
	}
	
	public static String getJournalHeading(int jid) {
		// For example, 3 gives "Journal 3", while 0 or 11 gives "".
		return jid >= 1 && jid <= 10 ? "Journal " + jid : "";
	}
	
	// month runs from 1 (January) to 12 (December)
	public static String getMonthName(int month) {
		// For example, 3 gives "March". getMonths has a thirteenth, empty entry, so 13 gives "",
		// and 0 or 14 throws.
		return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
	}
	
	// The app's folder on external storage, made when missing
	public static String getLocalPath() {
		File folder = new File(Environment.getExternalStorageDirectory(), "Telsartan");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
	
	// Each call picks one of the drawn variants
	public static int getLogo() { return LOGOS[random.nextInt(LOGOS.length)]; }
	public static int getNewIcon() { return NEW_ICONS[random.nextInt(NEW_ICONS.length)]; }
	public static int getStarIcon() { return STAR_ICONS[random.nextInt(STAR_ICONS.length)]; }
	
	// 1 when the clock has reached hour:minute today, else 0
	public static int isRightTime(int hour, int minute) {
		Calendar now = Calendar.getInstance();
		// Both sides are compared as minutes since midnight. For isRightTime(10, 0), 9:59 is 599 <
		// 600 and gives 0; 10:00 gives 1.
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= hour * 60 + minute ? 1 : 0;
	}
	
	public void setDaily10AMNotification() {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 10);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		// If today's 10:00 has already come, the first alarm goes to tomorrow so it does not fire
		// at once.
		if (time.getTimeInMillis() <= System.currentTimeMillis()) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent intent = new Intent(ctx, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_NOTIFICATION);
		// A fixed request code with no flags yields an equal PendingIntent on every call, so
		// rescheduling replaces the alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, AlarmReceiver.REQUEST_CODE, intent, 0);
		// The alarm wakes the device and repeats every 24 hours.
		getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
	
	// ndate is "dd/MM/yyyy" and ntime "HH:mm"
	public void setLiveNotification(String ndate, String ntime, String id) {
		long when = convertDateInToTimestamp(ndate + " " + ntime, "dd/MM/yyyy HH:mm");
		// A time that has passed would fire at once, and again after every hourly sync
		if (when <= System.currentTimeMillis()) {
			return;
		}
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, when, getLivePendingIntent(id));
	}
	
	public void cancelLiveNotification(String id) {
		// Cancelling works because getLivePendingIntent rebuilds an equal PendingIntent; the id
		// extra plays no part in matching.
		getAlarmManager().cancel(getLivePendingIntent(id));
	}
	
	// The update's id is the request code, so each update keeps its own alarm
	private PendingIntent getLivePendingIntent(String id) {
		Intent intent = new Intent(ctx, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_LIVE_NOTIFICATION);
		intent.putExtra("id", id);
		// id must be a decimal integer, or parseInt throws.
		return PendingIntent.getBroadcast(ctx, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private AlarmManager getAlarmManager() {
		return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}
}
