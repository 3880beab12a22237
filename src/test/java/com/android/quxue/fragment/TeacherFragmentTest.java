/*
 * Hosts TeacherFragment in the test's own Host activity and checks its list and filter tabs.
 * Choosing a district and then a way of teaching narrows the list, and a row starts
 * TeacherInfoActivity with that teacher's id. A retry after a failed load reloads page one, driven
 * by CourseFragmentTest's shared helpers.
 */
package com.android.quxue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ab.view.pullview.AbPullListView;
import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.activity.TeacherInfoActivity;
import com.android.quxue.widget.tabview.ExpandTabView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher list with filters (no screen of the app hosts it: the test does). */
public class TeacherFragmentTest extends AppTest {

	/** Test helper: a plain host for the fragment. */
	public static class Host extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// The container gets the id the fragment is added to; commitNow makes the fragment's
			// views present before onCreate returns.
			content.setId(R.id.fragment_content);
			setContentView(content);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_content, new TeacherFragment()).commitNow();
		}
	}

	@Test
	public void filtersTheTeachersAndARowOpensItsTeacher() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.teacher_listview);
		ExpandTabView tabs = (ExpandTabView) host.findViewById(R.id.expandtab_view);
		// 12 rows are the pull list's refresh header and load-more footer plus 10 teachers;
		// likewise 7 means five teachers and 5 means three.
		waitFor(() -> list.getCount() == 12);
		CourseFragmentTest.pick(tabs, 1, 1); // 东城区: five teachers
		waitFor(() -> list.getCount() == 7);
		CourseFragmentTest.pick(tabs, 3, 6); // 学生上门: three of them
		waitFor(() -> list.getCount() == 5);
		assertEquals("分类 | 东城区 | 排行 | 学生上门 | ", texts(tabs));
		assertTrue(texts(list).startsWith("王丽 | "));

		// Position 0 is the refresh header, so position 1 is the first teacher, 王丽, with id 1.
		list.performItemClick(null, 1, 0);
		Intent teacher = shadowOf(host).getNextStartedActivity();
		assertEquals(TeacherInfoActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("1", teacher.getStringExtra("teacherId"));
	}

	@Test
	public void retryAfterAFailureLoadsPageOne() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		AbPullListView list = (AbPullListView) host.findViewById(R.id.teacher_listview);
		waitFor(() -> list.getCount() == 12);
		// The shared helper is given the text the list should start with and the row count 7, the
		// count seen above for the district filter.
		CourseFragmentTest.retriesLoadPageOne((ExpandTabView) host.findViewById(R.id.expandtab_view), list,
				"王丽 | ", 7);
	}
}
