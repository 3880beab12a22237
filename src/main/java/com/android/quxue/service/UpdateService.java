/*
 * Downloads an installation package in the background and opens the system installer for it.
 * onStartCommand reads the url and title resource from the intent, posts an ongoing progress
 * notification and starts a worker thread. download streams the file into private storage,
 * updating that same notification. finishDownload then runs on the main thread through handler to
 * clear the notification, launch the installer or show a failure toast, and stop the service. The
 * downloading flag keeps a second start from overlapping a running download.
 */
package com.android.quxue.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.quxue.R;
import com.android.quxue.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：下载时显示通知，完成后打开安装界面并停止服务
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 1001;
	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	/**
	 * Changed only on the main thread, in onStartCommand and finishDownload, so the worker thread
	 * never touches it.
	 */
	private boolean downloading = false;
	/**
	 * Bound to the main looper so the worker can hand its result to finishDownload on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 正在下载时忽略重复的请求
		if (intent == null || downloading) {
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		// Without a titleId extra, the app name becomes both the notification title and the
		// channel name.
		String title = getString(intent.getIntExtra("titleId", R.string.app_name));
		if (url == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Set before the thread starts, so any start arriving mid-download returns early; only
		// finishDownload clears it.
		downloading = true;
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later require a channel for notifications; creating one that already
			// exists only updates its name, so calling this on every start does no harm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					title, NotificationManager.IMPORTANCE_LOW));
		}
		// The bar starts indeterminate because the size is unknown until the response arrives;
		// ongoing keeps the user from dismissing it.
		builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title).setContentText("正在下载")
				.setOngoing(true).setProgress(100, 0, true);
		manager.notify(NOTIFY_ID, builder.build());

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the network read blocks; the file, or null on
				// failure, goes back through handler.
				final File file = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishDownload(file);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到 getFilesDir()，失败返回 null
	 */
	private File download(String path) {
		HttpURLConnection conn = null;
		try {
			// The file is named after the last path segment: a url ending in /app/q.apk gives
			// q.apk, and a url ending in a slash gives update.apk.
			String name = path.substring(path.lastIndexOf('/') + 1);
			File file = new File(getFilesDir(), name.length() == 0 ? "update.apk" : name);
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, which makes finishDownload show the failure
			// toast.
			if (conn.getResponseCode() != 200) {
				Log.e(TAG, "下载失败 " + conn.getResponseCode());
				return null;
			}
			// This is -1 when the server sends no length, and the total > 0 test then leaves the
			// bar indeterminate.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len, done = 0, percent = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				// 每增加 5% 更新一次通知
				if (total > 0 && done * 100L / total >= percent + 5) {
					// With total 1000, after 60 bytes the percentage jumps from 0 to 6, and the
					// next update waits for 110 bytes (11 percent). The long arithmetic keeps done
					// * 100 from overflowing an int past about 21 MB.
					percent = (int) (done * 100L / total);
					builder.setProgress(100, percent, false);
					manager.notify(NOTIFY_ID, builder.build());
				}
			}
			out.close();
			in.close();
			// 安装程序需要能读取这个文件
			file.setReadable(true, false);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Runs on the main thread after every attempt, success or failure, so the notification is
	 * always removed and the service stops.
	 */
	private void finishDownload(File file) {
		manager.cancel(NOTIFY_ID);
		downloading = false;
		if (file != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			// The package MIME type lets the system route the intent to its installer.
			install.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// Required because the installer is started from a service rather than from an
			// activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(install);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShortToast(this, "下载失败");
		}
		// Stops the service whatever the outcome; a later start begins a fresh download.
		stopSelf();
	}
}
