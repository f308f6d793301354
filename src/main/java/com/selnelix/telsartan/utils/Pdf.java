/*
 * Copies the named asset into the folder from Utils.getLocalPath, then asks any app that views
 * application/pdf to open that file by its file URI. The copy is needed because other apps cannot
 * read this app's packaged assets.
 */
package com.selnelix.telsartan.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a guideline PDF from the assets in a PDF viewer, through a copy in the app's folder.
 */
public class Pdf {
	private Context ctx;
	
	public Pdf(Context ctx) {
		this.ctx = ctx;
	}
	
	public void openPdf(String name) {
		File file = new File(Utils.getLocalPath(), name);
		try {
			InputStream is = ctx.getAssets().open(name);
			// Overwrites any earlier copy of the same name.
			OutputStream os = new FileOutputStream(file);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ctx, "No application available to view PDF", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.e("Pdf", "Can't open " + name, e);
		}
	}
}
