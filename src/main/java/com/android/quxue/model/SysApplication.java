package com.android.quxue.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/** The application: image loader set-up, the open activities and the login state. */
public class SysApplication extends Application {
	/** Whether a user is logged in (kept for this process only). */
	private static boolean loginState = false;
	/** The logged-in user, or null. */
	private static UserInfo USER_INFO;

	/** Activities that exit() finishes. */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// A new process starts logged out.
		loginState = false;
		USER_INFO = null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		// Finished activities are dropped so the list does not keep them.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Finishes every activity given to addActivity. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public static boolean getLoginState() {
		return loginState;
	}

	public static void setLoginState(boolean state) {
		loginState = state;
	}

	public static UserInfo getUSER_INFO() {
		return USER_INFO;
	}

	public static void setUSER_INFO(UserInfo userInfo) {
		USER_INFO = userInfo;
	}

	/** The name of the process this code runs in, or null when it is not listed. */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null || manager.getRunningAppProcesses() == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}
}
