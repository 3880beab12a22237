/*
 * Holds one page of the user's hall pictures plus the page total; a missing list reads as empty.
 */
package com.android.quxue.model.video;

import java.util.ArrayList;
import java.util.List;

/** The get_videos data. */
public class MyVideos {
	private List<HallVideos> videos;
	private int pageTotal;

	public List<HallVideos> getVideos() { return videos != null ? videos : new ArrayList<HallVideos>(); }
	public int getPageTotal() { return pageTotal; }
}
