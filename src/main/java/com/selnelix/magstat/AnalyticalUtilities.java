/*
 * Static helpers for the tracker: English-locale date formatting and parsing, the app's version
 * code, a random positive integer, the telephony device id, and values read from Build and system
 * properties. Most of them catch any exception and return an empty string or 0, so only the log
 * records a failure; getUniqueInteger, getDeviceId and getUnknown catch nothing. AnalyticalService
 * reads the two timeout constants.
 */
package com.selnelix.magstat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AnalyticalUtilities {
	
	/**
	 * Set only by the one-argument constructor; every method here is static and takes its Context
	 * as an argument.
	 */
	public Context ctx;
	
	/**
	 * Milliseconds: 60 * 1000 is 60 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 60 * 1000;
	public static final int SOCKET_TIMEOUT = 60 * 1000;
	public static final String ROOT_URL = "https://analytics.example/tracker/";
	public static final String WEB_API = "api/v1/";
	
	public AnalyticalUtilities() {
		
	}
	
	public AnalyticalUtilities(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Returns epoch milliseconds in the device's default time zone, or 0 when the text or the
	 * pattern cannot be parsed.
	 */
	public static long convertDateInToTimestamp(String date, String format) {
		long timestamp = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			Date _date = sdf.parse(date);
			timestamp = _date.getTime();
		} catch (Exception e) {
			Log.e("AnalyticalUtilities.Java", String.valueOf(e.getMessage()));
		}
		return timestamp;
	}
	
	/**
	 * With yyyyMMdd this gives the eight-digit day key stored in every analytics row; a bad
	 * pattern gives an empty string.
	 */
	public static String getCurrentDate(String format) {
		String cdate = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

			cdate = sdf.format(new java.util.Date());
		} catch (Exception e) {
			Log.e("AnalyticalUtilities.Java", String.valueOf(e.getMessage()));
		}
		
		return cdate;
	}
	
	/**
	 * Two-digit month, 01 to 12; getCurrentDay and getCurrentYear work the same way with dd and
	 * yyyy.
	 */
	public static String getCurrentMonth() {
		String cmonth = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.ENGLISH);

			cmonth = sdf.format(new java.util.Date());
		} catch (Exception e) {
			Log.e("AnalyticalUtilities.Java", String.valueOf(e.getMessage()));
		}
		
		return cmonth;
	}
	
	public static String getCurrentDay() {
		String cday = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.ENGLISH);

			cday = sdf.format(new java.util.Date());
		} catch (Exception e) {
			Log.e("AnalyticalUtilities.Java", String.valueOf(e.getMessage()));
		}
		
		return cday;
	}
	
	public static String getCurrentYear() {
		String cyear = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.ENGLISH);

			cyear = sdf.format(new java.util.Date());
		} catch (Exception e) {
			Log.e("AnalyticalUtilities.Java", String.valueOf(e.getMessage()));
		}
		
		return cyear;
	}
	
	public static String getVersionCode(Context ctx) {
		String versionCode = "";
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionCode = String.valueOf(pInfo.versionCode);
		} catch (Exception e) {
			Log.e("AnalyticalUtilities.Java", String.valueOf(e.getMessage()));
		}
		return versionCode;
	}
	
	/**
	 * nextInt(Integer.MAX_VALUE - 3) yields 0 to MAX_VALUE - 4, and the +1 shifts this to 1
	 * through MAX_VALUE - 3, never zero or negative.
	 */
	public static int getUniqueInteger() {
		Random random = new Random(); 
		return random.nextInt(Integer.MAX_VALUE - 3) + 1;
	}
	
	/**
	 * Returns what TelephonyManager reports, which can be null; any exception from the lookup
	 * reaches the caller.
	 */
	public static String getDeviceId(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * On Android os.version holds the kernel version; each getter below copies one Build field and
	 * returns an empty string if reading it throws.
	 */
	public static String getOSVersion() {
		String strVal = "";
		try{
			strVal = System.getProperty("os.version");
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getVersionRelease() {
		String strVal = "";
		try{
			strVal = Build.VERSION.RELEASE;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getDevice() {
		String strVal = "";
		try{
			strVal = Build.DEVICE;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getModel() {
		String strVal = "";
		try{
			strVal = Build.MODEL;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getProduct() {
		String strVal = "";
		try{
			strVal = Build.PRODUCT;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getBrand() {
		String strVal = "";
		try{
			strVal = Build.BRAND;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getDisplay() {
		String strVal = "";
		try{
			strVal = Build.DISPLAY;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getCPUABI() {
		String strVal = "";
		try{
			strVal = Build.CPU_ABI;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getCPUABI2() {
		String strVal = "";
		try{
			strVal = Build.CPU_ABI2;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getUnknown() {
		return Build.UNKNOWN;
	}
	
	public static String getHardware() {
		String strVal = "";
		try{
			strVal = Build.HARDWARE;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getBuildId() {
		String strVal = "";
		try{
			strVal = Build.ID;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getManufacturer() {
		String strVal = "";
		try{
			strVal = Build.MANUFACTURER;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getSerial() {
		String strVal = "";
		try{
			strVal = Build.SERIAL;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getBuildUser() {
		String strVal = "";
		try{
			strVal = Build.USER;
		} catch(Exception e) {
		}
		return strVal;
	}
	
	public static String getHost() {
		String strVal = "";
		try{
			strVal = Build.HOST;
		} catch(Exception e) {
		}
		return strVal;
	}
}
