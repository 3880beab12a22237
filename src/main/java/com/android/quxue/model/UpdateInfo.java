/*
 * Holds the version, download url and about text read from the update XML; unlike the JSON models,
 * each field has a setter so it can be filled value by value.
 */
package com.android.quxue.model;

/** The update XML: <version>, <url>, <about>. */
public class UpdateInfo {
	private int version;
	private String url;
	private String about;

	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getAbout() { return about; }
	public void setAbout(String about) { this.about = about; }
}
