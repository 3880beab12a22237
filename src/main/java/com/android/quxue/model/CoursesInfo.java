/*
 * Describes one course with getters only; price, duration and the comma-separated code lists stay
 * as strings, and listenTest is the one flag. The same type serves course pages, course and
 * teacher detail, the user's courses and course favourites.
 */
package com.android.quxue.model;

import java.io.Serializable;

/** One course (courseIconUrl is relative to Common.URL; courseFocusObj and courseTeachStyle are comma lists of codes). */
public class CoursesInfo implements Serializable {
	/**
	 * Fixed so a course serialized by this class still deserializes after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String courseId;
	private String courseName;
	private String teacherName;
	private String areaName;
	private String courseAmount;
	private String courseIconUrl;
	private String courseTimeTotal;
	private String courseFocusObj;
	private String courseTeachStyle;
	private boolean listenTest;
	private String courseInfo;

	public String getCourseId() { return courseId; }
	public String getCourseName() { return courseName; }
	public String getTeacherName() { return teacherName; }
	public String getAreaName() { return areaName; }
	public String getCourseAmount() { return courseAmount; }
	public String getCourseIconUrl() { return courseIconUrl; }
	public String getCourseTimeTotal() { return courseTimeTotal; }
	public String getCourseFocusObj() { return courseFocusObj; }
	public String getCourseTeachStyle() { return courseTeachStyle; }
	public boolean isListenTest() { return listenTest; }
	public String getCourseInfo() { return courseInfo; }
}
