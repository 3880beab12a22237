/*
 * Describes one picture in the hall: the poster's id, nickname and head image, the picture URL and
 * its pixel height, the uerMind text, and the praise and comment counts kept as strings. Both
 * image URLs are used as given, without Common.URL, and Serializable lets an entry be passed
 * whole.
 */
package com.android.quxue.model.video;

import java.io.Serializable;

/** One picture of the hall (headImg and imgUrl absolute, imgHeight in px). */
public class HallVideos implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userNickName;
	private String headImg;
	private String imgUrl;
	private int imgHeight;
	private String uerMind;
	private String praiseTimes;
	private String commentTimes;

	public String getUserId() { return userId; }
	public String getUserNickName() { return userNickName; }
	public String getHeadImg() { return headImg; }
	public String getImgUrl() { return imgUrl; }
	public int getImgHeight() { return imgHeight; }
	public String getUerMind() { return uerMind; }
	public String getPraiseTimes() { return praiseTimes; }
	public String getCommentTimes() { return commentTimes; }
}
