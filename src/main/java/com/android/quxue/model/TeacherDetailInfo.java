/*
 * Pairs one teacher with that teacher's courses; a missing course list reads as a new empty list.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The get_teacher_info data. */
public class TeacherDetailInfo {
	private TeachersInfo teacher;
	private List<CoursesInfo> courses;

	public TeachersInfo getTeacher() { return teacher; }
	public List<CoursesInfo> getCourses() { return courses != null ? courses : new ArrayList<CoursesInfo>(); }
}
