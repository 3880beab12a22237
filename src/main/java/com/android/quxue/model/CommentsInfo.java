/*
 * Holds one page of the user's comments with the page count; getComments returns an empty list
 * instead of null.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The my_comments data. */
public class CommentsInfo {
	private List<CommentInfo> comments;
	private int pageTotal;

	public List<CommentInfo> getComments() { return comments != null ? comments : new ArrayList<CommentInfo>(); }
	public int getPageTotal() { return pageTotal; }
}
