/*
 * Builds one untitled, transparent-themed Dialog showing the custom progress layout. Because it is
 * not cancelable, Back leaves it up, so the caller must dismiss it when the call finishes.
 */
package com.selnelix.telsartan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.selnelix.telsartan.R;

/**
 * The progress dialog shown while a server call runs.
 */
public class DialogUtils {
	private Dialog dialog;
	
	public DialogUtils(Context ctx) {
		dialog = new Dialog(ctx, R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCancelable(false);
	}
	
	public void show() { dialog.show(); }
	public boolean isShowing() { return dialog.isShowing(); }
	public void dismiss() { dialog.dismiss(); }
}
