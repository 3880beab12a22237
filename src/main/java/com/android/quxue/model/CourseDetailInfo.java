/*
 * Bundles what a course detail view reads: the teacher, the course, its type name, address,
 * organisation and pictures.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The get_course_info data. */
public class CourseDetailInfo {
	private TeachersInfo teacher;
	private CoursesInfo course;
	private String courseTypeName;
	private AddrInfo addr;
	private OrgInfo org;
	private List<CourseImgsInfo> courseImgs;

	public TeachersInfo getTeacher() { return teacher; }
	public CoursesInfo getCourse() { return course; }
	public String getCourseTypeName() { return courseTypeName; }
	public AddrInfo getAddr() { return addr; }
	public OrgInfo getOrg() { return org; }
	/**
	 * When no picture list arrived, each call returns a fresh empty list, so callers need no null
	 * check but additions to it are lost.
	 */
	public List<CourseImgsInfo> getCourseImgs() { return courseImgs != null ? courseImgs : new ArrayList<CourseImgsInfo>(); }
}
