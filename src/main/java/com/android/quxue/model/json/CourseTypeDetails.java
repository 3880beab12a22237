/*
 * One course type from the server: an id and its name, both kept as strings.
 */
package com.android.quxue.model.json;

/** One course type of get_course_type_details. */
public class CourseTypeDetails {
	private String courseTypeId;
	private String courseTypeName;

	public String getCourseTypeId() { return courseTypeId; }
	public String getCourseTypeName() { return courseTypeName; }
}
