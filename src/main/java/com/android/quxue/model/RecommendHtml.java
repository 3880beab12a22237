package com.android.quxue.model;

import java.io.Serializable;

/** A banner: its page and its (absolute) image. */
public class RecommendHtml implements Serializable {
	private static final long serialVersionUID = 1L;

	private String href;
	private String imgUrl;

	public String getHref() { return href; }
	public String getImgUrl() { return imgUrl; }
}
