/*
 * Holds one page of hall data: banner entries, hall pictures and the page total. Each list getter
 * returns a new empty list when that list was absent.
 */
package com.android.quxue.model.video;

import com.android.quxue.model.RecommendHtml;
import java.util.ArrayList;
import java.util.List;

/** The get_halls data. */
public class PullVidosInfos {
	private List<RecommendHtml> ads;
	private List<HallVideos> hallVideos;
	private int pageTotal;

	public List<RecommendHtml> getAds() { return ads != null ? ads : new ArrayList<RecommendHtml>(); }
	public List<HallVideos> getHallVideos() { return hallVideos != null ? hallVideos : new ArrayList<HallVideos>(); }
	public int getPageTotal() { return pageTotal; }
}
