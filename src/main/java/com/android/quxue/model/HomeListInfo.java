/*
 * Holds the teachers of the home data; a missing list reads as a new empty one.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The get_home data. */
public class HomeListInfo {
	private List<TeachersInfo> teachers;

	public List<TeachersInfo> getTeachers() { return teachers != null ? teachers : new ArrayList<TeachersInfo>(); }
}
