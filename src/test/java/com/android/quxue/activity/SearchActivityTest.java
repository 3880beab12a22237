/*
 * Tests the keyword search screen on its list: course search with no keyword and a load-more page,
 * teacher search by keyword, and a row tap that opens the matching detail with its id. A second
 * test switches search type while the first page of the new type fails, then loads that page
 * through the footer.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ab.view.pullview.AbPullListView;
import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keyword search for courses (with pages) and for teachers. */
public class SearchActivityTest extends AppTest {

	@Test
	public void searchesCoursesWithANextPageAndTeachers() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AbPullListView list = (AbPullListView) search.findViewById(R.id.lv_search);
		EditText keyword = (EditText) search.findViewById(R.id.search_ed_search);
		// no keyword: every course, four pages
		search.findViewById(R.id.search_tv_search_course).performClick();
		// As on the courses tab, the count includes the refresh header and the footer, so 12 is
		// the ten courses of page 1.
		waitFor(() -> list.getCount() == 12);
		// The footer tap loads page 2; 22 is twenty courses plus the header and footer.
		list.getFooterView().performClick();
		waitFor(() -> list.getCount() == 22);
		// Position 11 opens courseId "11".
		list.performItemClick(null, 11, 0);
		Intent course = shadowOf(search).getNextStartedActivity();
		assertEquals(CourseInfoActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("11", course.getStringExtra("courseId"));

		keyword.setText("王");
		search.findViewById(R.id.search_tv_search).performClick();
		// The teacher search for 王 reaches a count of 3, and its first row is 王丽.
		waitFor(() -> list.getCount() == 3);
		assertTrue(texts(list).startsWith("王丽 | "));
		// Position 1 is the first teacher below the header, 王丽, whose id is "1".
		list.performItemClick(null, 1, 0);
		Intent teacher = shadowOf(search).getNextStartedActivity();
		assertEquals(TeacherInfoActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("1", teacher.getStringExtra("teacherId"));
	}

	/** A new search shows its own type's rows at once; a load-more after its first page failed loads that page. */
	@Test
	public void switchedSearchWhoseFirstPageFailed() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AbPullListView list = (AbPullListView) search.findViewById(R.id.lv_search);
		// The teacher search with no keyword loads its first page before the switch.
		search.findViewById(R.id.search_tv_search).performClick();
		waitFor(() -> list.getCount() == 12);
		failRequests(true);
		search.findViewById(R.id.search_tv_search_course).performClick();
		// Switching to courses clears the teacher rows at once, leaving only the header and footer
		// (count 2) while the failing request is pending.
		assertEquals(2, list.getCount());
		waitForFailure();
		failRequests(false);
		// After the failed first page, the footer loads page 1 of courses rather than page 2, so
		// row 1 opens course "1".
		list.getFooterView().performClick();
		waitFor(() -> list.getCount() == 12);
		list.performItemClick(null, 1, 0);
		assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("courseId"));
	}
}
