package com.android.quxue.model;

/** One skill of a teacher. */
public class AdeptDetailsInfo {
	private String adeptName;

	public String getAdeptName() { return adeptName; }
}
