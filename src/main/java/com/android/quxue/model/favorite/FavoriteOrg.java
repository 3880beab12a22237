/*
 * Holds the organisations returned as favourites of type 3; a missing list reads as empty.
 */
package com.android.quxue.model.favorite;

import com.android.quxue.model.OrgInfo;
import java.util.ArrayList;
import java.util.List;

/** The get_favorite data for favoriteType 3. */
public class FavoriteOrg {
	private List<OrgInfo> orgs;

	public List<OrgInfo> getOrgs() { return orgs != null ? orgs : new ArrayList<OrgInfo>(); }
}
