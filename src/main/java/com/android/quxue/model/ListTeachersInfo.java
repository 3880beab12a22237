package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** A page of teachers: get_teachers data with searchType 1, my_teacher data. */
public class ListTeachersInfo {
	private List<TeachersInfo> teachers;
	private int pageTotal;

	public List<TeachersInfo> getTeachers() { return teachers != null ? teachers : new ArrayList<TeachersInfo>(); }
	public int getPageTotal() { return pageTotal; }
}
