package com.android.quxue.model;

/** An address with its map position. */
public class AddrInfo {
	private String addr;
	private Float longitude;
	private Float latitude;

	public String getAddr() { return addr; }
	public Float getLongitude() { return longitude; }
	public Float getLatitude() { return latitude; }
}
