/*
 * Maps the whole get_course_type_details response with data already typed as a list, unlike
 * JsonModel whose data stays raw text; absent data reads as an empty list.
 */
package com.android.quxue.model.json;

import java.util.ArrayList;
import java.util.List;

/** The whole get_course_type_details response. */
public class JsonCourseTypeDetails {
	private int status;
	private String msg;
	private List<CourseTypeDetails> data;

	public int getStatus() { return status; }
	public String getMsg() { return msg; }
	public List<CourseTypeDetails> getData() { return data != null ? data : new ArrayList<CourseTypeDetails>(); }
}
