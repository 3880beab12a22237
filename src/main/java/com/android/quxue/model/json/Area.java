/*
 * One area from the server, an id paired with its display name.
 */
package com.android.quxue.model.json;

/** One area of get_area. */
public class Area {
	private String areaId;
	private String areaName;

	public String getAreaId() { return areaId; }
	public String getAreaName() { return areaName; }
}
