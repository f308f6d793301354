/*
 * Loads images by URL into ImageViews. A URL found in the in-memory map is shown at once;
 * otherwise the placeholder is set, and a pool thread downloads and decodes the image, stores it
 * and posts it to the main thread to set on the view. A failed download or undecodable data leaves
 * the placeholder and caches nothing, so the next call for that URL tries again.
 */
package com.selnelix.telsartan.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder, fetches the image off the main thread, then sets it on the view. A fetched
 * image is kept, so a row shown again gets it at once.
 */
public class ImageLoader {
	
	private ExecutorService executorService;
	private Handler handler;
	/**
	 * Written by pool threads and read on the caller's thread, hence the concurrent map; nothing
	 * here removes entries.
	 */
	private Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	Context ctx;
	
	public ImageLoader(Context ctx) {
		this.ctx = ctx;
		executorService = Executors.newFixedThreadPool(5);
		// Views may only be changed on the main thread, so results are posted through a handler on
		// its looper.
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void DisplayImage(final String url, int placeholderResId, final ImageView imageView) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholderResId);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// 60000 ms is one minute each to connect and to read.
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(60000);
					InputStream is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null) {
						cache.put(url, bitmap);
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.e("ImageLoader", "Can't load " + url, e);
				}
			}
		});
	}
}
