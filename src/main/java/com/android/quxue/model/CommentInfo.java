/*
 * Holds one of the user's comments as read-only string fields: the course it belongs to, the text
 * and the time.
 */
package com.android.quxue.model;

/** One comment of the user. */
public class CommentInfo {
	private String courseId;
	private String courseName;
	private String commentContent;
	private String commentTime;

	public String getCourseId() { return courseId; }
	public String getCourseName() { return courseName; }
	public String getCommentContent() { return commentContent; }
	public String getCommentTime() { return commentTime; }
}
