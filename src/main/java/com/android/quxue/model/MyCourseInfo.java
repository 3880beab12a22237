/*
 * Holds the user's courses; getMyCourses gives an empty list instead of null when none arrived.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The my_course data. */
public class MyCourseInfo {
	private List<CoursesInfo> myCourses;

	public List<CoursesInfo> getMyCourses() { return myCourses != null ? myCourses : new ArrayList<CoursesInfo>(); }
}
