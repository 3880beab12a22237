/*
 * A launch screen with no layout that routes to the next screen and finishes at once, so Back
 * never returns to it. initVersion reads the app's versionName into the static version, and init
 * compares it with the string saved under "isFirstIn" in "first_pref". A match starts
 * MainFragment, and anything else starts WelcomeActivity. initVersion must run first because init
 * reads version.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.quxue.fragment.MainFragment;

/**
 * 启动页：读取版本号，与引导页保存的版本比较，相同则进入主界面，否则进入引导页
 */
public class SplashActivity extends Activity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * 当前版本名（versionName），WelcomeActivity 保存到 "first_pref"/"isFirstIn"
	 */
	public static String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVersion();
		init();
	}

	/**
	 * 获取当前应用的版本名
	 */
	private void initVersion() {
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (name != null) {
				version = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已看过本版本的引导页则进入主界面，否则进入引导页
	 */
	private void init() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// getString returns null when nothing was ever saved, and version.equals(null) is false,
		// so a first launch always shows the guide; a new versionName after an update also fails
		// the match and shows it again.
		String guided = preferences.getString("isFirstIn", null);
		Intent intent;
		if (version.equals(guided)) {
			intent = new Intent(this, MainFragment.class);
		} else {
			intent = new Intent(this, WelcomeActivity.class);
		}
		startActivity(intent);
		this.finish();
	}
}
