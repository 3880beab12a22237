/*
 * Maps the whole get_area response directly, with status and msg beside a typed area list that
 * reads as empty when missing.
 */
package com.android.quxue.model.json;

import java.util.ArrayList;
import java.util.List;

/** The whole get_area response. */
public class JsonArea {
	private int status;
	private String msg;
	private List<Area> data;

	public int getStatus() { return status; }
	public String getMsg() { return msg; }
	public List<Area> getData() { return data != null ? data : new ArrayList<Area>(); }
}
