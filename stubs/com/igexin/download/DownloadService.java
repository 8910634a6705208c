/*
 * Stand-in for the Getui download SDK's service: downloads the queued files of
 * unnamed.DownloadManager (HTTP GET, one thread each) into its download folder and hands each
 * finished file to the manager's task handler.
 */
package com.igexin.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.DownloadManager;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final DownloadManager manager = DownloadManager.getInstance(this);
		for (final Object[] task : manager.takePending()) {
			new Thread() {
				public void run() {
					String path = download((String) task[1], manager.getDownloadDir(), (String) task[2]);
					Handler handler = manager.getTaskHandler();
					if (path != null && handler != null) {
						handler.obtainMessage(DownloadManager.DONE, (Integer) task[0], 0, path).sendToTarget();
					}
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	static String download(String url, File dir, String name) {
		try {
			dir.mkdirs();
			File file = new File(dir, name + ".apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			Log.e("DownloadService", "download failed: " + url, e);
			return null;
		}
	}
}
