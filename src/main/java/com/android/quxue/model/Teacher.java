/*
 * Describes a teacher in the shorter form used by favourites and organisation lists: id, name,
 * goal, one-line text, relative head image and area, with no skills list, unlike TeachersInfo.
 */
package com.android.quxue.model;

/** A teacher in favourites and in an organisation's list (headUrl relative). */
public class Teacher {
	private String teacherId;
	private String teacherName;
	private String teacherGoal;
	private String oneWord;
	private String headUrl;
	private String areaName;

	public String getTeacherId() { return teacherId; }
	public String getTeacherName() { return teacherName; }
	public String getTeacherGoal() { return teacherGoal; }
	public String getOneWord() { return oneWord; }
	public String getHeadUrl() { return headUrl; }
	public String getAreaName() { return areaName; }
}
