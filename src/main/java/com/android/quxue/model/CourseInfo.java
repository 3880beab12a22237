package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** A page of courses: get_teachers data with searchType 2. */
public class CourseInfo {
	private List<CoursesInfo> courses;
	private int pageTotal;

	public List<CoursesInfo> getCourses() { return courses != null ? courses : new ArrayList<CoursesInfo>(); }
	public int getPageTotal() { return pageTotal; }
}
