/*
 * Holds the teachers returned as favourites of type 2; a missing list reads as a new empty list.
 */
package com.android.quxue.model.favorite;

import com.android.quxue.model.Teacher;
import java.util.ArrayList;
import java.util.List;

/** The get_favorite data for favoriteType 2. */
public class FavoriteTeacher {
	private List<Teacher> teachers;

	public List<Teacher> getTeachers() { return teachers != null ? teachers : new ArrayList<Teacher>(); }
}
