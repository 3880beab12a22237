/*
 * Opens the main screen, switches to the teachers tab and waits for the server's list. It then
 * checks that the search row starts SearchActivity. It also checks that only teacher rows start
 * TeacherInfoActivity, passing that row's teacher id.
 */
package com.android.quxue.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.activity.SearchActivity;
import com.android.quxue.activity.TeacherInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teachers tab. */
public class HomeFragmentTest extends AppTest {

	@Test
	public void listsTeachersAndOpensSearchAndTeacher() throws Exception {
		MainFragment main = Robolectric.buildActivity(MainFragment.class).setup().get();
		// The tab handler is called with the tab's view; idling the main looper then runs whatever
		// the switch left queued before the list is looked up.
		main.LayoutOnclick(main.findViewById(R.id.lay2));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.home_list);
		// refresh header, search/category head, 10 teachers (best rated first), footer
		waitFor(() -> list.getCount() == 13);
		assertTrue(texts(list).contains("搜索老师、课程 | 童声 | 美声 | 民族 | 合唱 | 张敏 | "));

		main.findViewById(R.id.search_lay).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the head row (position 1) is no teacher; the first teacher row is position 2
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		Intent teacher = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherInfoActivity.class.getName(), teacher.getComponent().getClassName());
		// The best-rated teacher, first in the list, has id 3.
		assertEquals("3", teacher.getStringExtra("teacherId"));
	}
}
