/*
 * Describes an organisation by id, name, address text, contact phone and description, with icon
 * and licence image paths that need Common.URL in front; the same type appears in course detail
 * and organisation favourites.
 */
package com.android.quxue.model;

/** An organisation (image paths relative to Common.URL). */
public class OrgInfo {
	private String orgId;
	private String orgName;
	private String addr;
	private String orgIconUrl;
	private String orgContactPersonTel;
	private String orgBusLicenseUrl;
	private String orgInfo;

	public String getOrgId() { return orgId; }
	public String getOrgName() { return orgName; }
	public String getAddr() { return addr; }
	public String getOrgIconUrl() { return orgIconUrl; }
	public String getOrgContactPersonTel() { return orgContactPersonTel; }
	public String getOrgBusLicenseUrl() { return orgBusLicenseUrl; }
	public String getOrgInfo() { return orgInfo; }
}
