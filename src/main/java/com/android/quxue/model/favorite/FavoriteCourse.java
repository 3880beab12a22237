/*
 * Holds the courses returned as favourites of type 1; a missing list reads as a new empty list.
 */
package com.android.quxue.model.favorite;

import com.android.quxue.model.CoursesInfo;
import java.util.ArrayList;
import java.util.List;

/** The get_favorite data for favoriteType 1. */
public class FavoriteCourse {
	private List<CoursesInfo> courses;

	public List<CoursesInfo> getCourses() { return courses != null ? courses : new ArrayList<CoursesInfo>(); }
}
