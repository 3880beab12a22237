package com.android.quxue.model;

/** Constants shared by every screen. */
public class Common {
	/**
	 * Base URL of the server, ending with "/". Request paths (R.string) and relative image paths
	 * are appended to it. Runs and tests point it elsewhere with -Dquxue.url=...
	 */
	public static String URL = System.getProperty("quxue.url", "http://api.appvendor.example/");
}
