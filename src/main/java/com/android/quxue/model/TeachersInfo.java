/*
 * Describes a teacher in list rows, used by home data, teacher pages, teacher detail and course
 * detail. headUrl must be prefixed with Common.URL, iconUrl is used as given, and teacherGoal
 * carries a number as text.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** A teacher in list rows (headUrl relative, iconUrl absolute; teacherGoal numeric). */
public class TeachersInfo {
	private String teacherId;
	private String teacherName;
	private String teacherGoal;
	private String areaName;
	private String oneWord;
	private String headUrl;
	private String iconUrl;
	private List<AdeptDetailsInfo> adeptDetails;

	public String getTeacherId() { return teacherId; }
	public String getTeacherName() { return teacherName; }
	public String getTeacherGoal() { return teacherGoal; }
	public String getAreaName() { return areaName; }
	public String getOneWord() { return oneWord; }
	public String getHeadUrl() { return headUrl; }
	public String getIconUrl() { return iconUrl; }
	/**
	 * Null skills become a new empty list on each call.
	 */
	public List<AdeptDetailsInfo> getAdeptDetails() { return adeptDetails != null ? adeptDetails : new ArrayList<AdeptDetailsInfo>(); }
}
