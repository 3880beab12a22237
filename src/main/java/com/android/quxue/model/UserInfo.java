/*
 * Holds the logged-in user's id, nickname and head image as received from login or registration;
 * SysApplication keeps one as the current user, and the setters let it be changed in place.
 */
package com.android.quxue.model;

/** The logged-in user: login data.user, register data. */
public class UserInfo {
	private String userId;
	private String userNickName;
	private String headImg;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserNickName() { return userNickName; }
	public void setUserNickName(String userNickName) { this.userNickName = userNickName; }
	public String getHeadImg() { return headImg; }
	public void setHeadImg(String headImg) { this.headImg = headImg; }
}
