/*
 * Downloads files over HTTP into local storage in the background and skips any whose target file
 * already exists. downloadFile checks the path, queueFile wraps the three strings in a FileToLoad
 * and submits a FilesLoader to the shared pool, and each FilesLoader calls getFile, which streams
 * the response body into the file. The target path is plain string concatenation, so localpath
 * must end with a separator.
 */
package com.selnelix.telsartan.downloader;

import android.content.Context;

import com.selnelix.telsartan.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader{

	ExecutorService executorService;
	Context ctx;
	public Downloader(Context ctx) {
		this.ctx = ctx;
		// With a fixed pool of five threads, at most five downloads run at once and later
		// submissions wait in the pool's queue.
		executorService = Executors.newFixedThreadPool(5);
	}

	public void downloadFile(String url, String localpath, String filename) {
		// The existence check runs when the call is made, not when the download starts, so two
		// calls for the same file made before the first download creates it both get queued.
		File f = new File(localpath + filename);
		if (!f.exists()) {
			queueFile(url, localpath, filename);
		}
	}

	private void queueFile(String url, String localpath, String filename) {
		FileToLoad fileToLoad = new FileToLoad(url, localpath, filename);
		executorService.submit(new FilesLoader(fileToLoad));
	}

	/**
	 * Runs on a pool thread; any failure is only printed, so callers learn nothing, and a partly
	 * written file is removed so that a later call fetches it again.
	 */
	private void getFile(String url, String localpath, String filename) {
		try {
			URL newurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) newurl
					.openConnection();
			conn.setConnectTimeout(Utils.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Utils.SOCKET_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(localpath + filename);
			// The finally block closes the file before the catch below deletes it, and it also
			// runs when the copy fails part way.
			try {
				Utils.CopyStream(is, os);
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new File(localpath + filename).delete();
		}
	}

	class FilesLoader implements Runnable {
		FileToLoad fileToLoad;

		FilesLoader(FileToLoad fileToLoad) {
			this.fileToLoad = fileToLoad;
		}

		@Override
		public void run() {
			getFile(fileToLoad.url, fileToLoad.localpath, fileToLoad.filename);
		}
	}

	private class FileToLoad {
		public String url;
		public String localpath;
		public String filename;

		public FileToLoad(String url, String localpath, String filename) {
			this.url = url;
			this.localpath = localpath;
			this.filename = filename;
		}
	}
 
}
