/*
 * Groups what an organisation detail view needs: the organisation, its teachers as Teacher rows,
 * its address and its pictures. Absent lists read as new empty lists.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The get_org_info data. */
public class OrgDetailsInfo {
	private OrgInfo org;
	private List<Teacher> teachers;
	private AddrInfo addr;
	private List<CourseImgsInfo> orgImgs;

	public OrgInfo getOrg() { return org; }
	public List<Teacher> getTeachers() { return teachers != null ? teachers : new ArrayList<Teacher>(); }
	public AddrInfo getAddr() { return addr; }
	public List<CourseImgsInfo> getOrgImgs() { return orgImgs != null ? orgImgs : new ArrayList<CourseImgsInfo>(); }
}
