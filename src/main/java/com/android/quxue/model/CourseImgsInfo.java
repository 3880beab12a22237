package com.android.quxue.model;

/** One picture of a course or an organisation (relative to Common.URL). */
public class CourseImgsInfo {
	private String imgUrl;

	public String getImgUrl() { return imgUrl; }
}
