package com.android.quxue.model;

/** The login data: {user}. */
public class MineInfo {
	private UserInfo user;

	public UserInfo getUser() { return user; }
}
