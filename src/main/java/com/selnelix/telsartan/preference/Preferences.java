package com.selnelix.telsartan.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A key never set reads as -1 for numbers and "" for text.
 */
public class Preferences {
	private SharedPreferences sp;
	
	public Preferences(Context ctx) {
		// One private file, named after the package, holds every key.
		sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public int getInt(String key) { return sp.getInt(key, -1); }
	public String getString(String key) { return sp.getString(key, ""); }
	/**
	 * commit writes synchronously, so the value is stored when the call returns.
	 */
	public void setInt(String key, int value) { sp.edit().putInt(key, value).commit(); }
	public void setString(String key, String value) { sp.edit().putString(key, value).commit(); }
}
