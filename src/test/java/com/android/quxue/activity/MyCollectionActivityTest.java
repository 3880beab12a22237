/*
 * Tests the favourites screen against favourites added from the course, teacher and organisation
 * detail screens. favourite opens a detail screen with an id extra, waits until its name text is
 * filled, clears the toasts and taps the favourite control. The test then waits for the success
 * toast before the next step. openThenRemove locates a row by its leading name, checks that
 * tapping it starts the matching detail screen with the same id, and deletes it through the row's
 * delete button. The tab buttons switch the favourites screen between the three lists; the course
 * list is shown without a click.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.android.quxue.activity.MyOrderActivityTest.loaded;
import static com.android.quxue.activity.MyOrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites of each type added on the detail screens, listed in their tab, opened and removed. */
public class MyCollectionActivityTest extends AppTest {

	/** Opens the detail screen, waits for its data and taps its favourite control. */
	private <T extends Activity> T favourite(Class<T> screen, String key, String id, int loadedText, int control)
			throws Exception {
		T a = Robolectric.buildActivity(screen, new Intent().putExtra(key, id)).setup().get();
		// The name text stays empty until the detail request answers, and the favourite tap before
		// that point would have nothing to act on.
		waitFor(() -> ((TextView) a.findViewById(loadedText)).getText().length() > 0);
		// Clearing the toasts makes the next toast wait see only the answer to this tap.
		ShadowToast.reset();
		a.findViewById(control).performClick();
		return a;
	}

	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Finds the row naming it, checks that the row opens the detail screen, deletes it. */
	private static void openThenRemove(Activity a, int listId, String name, Class<?> detail, String key, String id)
			throws Exception {
		ListView list = loaded(a, listId);
		int i = 0;
		// Rows are matched on the text before the first " | "; if no row matches, get(i) runs past
		// the end and throws, which fails the test.
		while (!rows(list).get(i).startsWith(name + " | ")) {
			i++;
		}
		list.performItemClick(null, i, i);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(detail.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra(key));
		ShadowToast.reset();
		// getView builds a new view for row i with its delete button bound, so the click reaches
		// the adapter's delete handling for that row.
		list.getAdapter().getView(i, null, list).findViewById(R.id.list_course_item_delete).performClick();
		toast("取消收藏成功");
		// Success means no row with that name is left, not only that the toast appeared.
		assertTrue(rows(list).stream().noneMatch(r -> r.startsWith(name + " | ")));
	}

	@Test
	public void addListOpenAndRemoveEachType() throws Exception {
		login();
		favourite(CourseInfoActivity.class, "courseId", "40", R.id.course_info_name, R.id.course_info_seard);
		toast("收藏成功");
		favourite(TeacherInfoActivity.class, "teacherId", "25", R.id.teacher_info_name, R.id.teacher_info_favorite);
		toast("收藏成功");
		favourite(OrgInfoActivity.class, "orgId", "4", R.id.org_info_name, R.id.org_info_seard);
		toast("收藏成功");

		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// The course list is the one shown when the screen opens, so no tab click comes first.
		openThenRemove(a, R.id.my_collection_course_list, "硬笔行楷速成", CourseInfoActivity.class, "courseId", "40");
		a.findViewById(R.id.my_collection_teacher).performClick();
		openThenRemove(a, R.id.my_collection_teacher_list, "韩冰", TeacherInfoActivity.class, "teacherId", "25");
		a.findViewById(R.id.my_collection_org).performClick();
		openThenRemove(a, R.id.collection_org_listView, "墨香书法院", OrgInfoActivity.class, "orgId", "4");
	}

	/** Two rows deleted before the first answer arrives: each answer removes its own row. */
	@Test
	public void twoQuickDeletesInEachTab() throws Exception {
		login("13900001111", "123456");
		for (String id : new String[] { "1", "2" }) {
			favourite(CourseInfoActivity.class, "courseId", id, R.id.course_info_name, R.id.course_info_seard);
			toast("收藏成功");
			favourite(TeacherInfoActivity.class, "teacherId", id, R.id.teacher_info_name, R.id.teacher_info_favorite);
			toast("收藏成功");
			favourite(OrgInfoActivity.class, "orgId", id, R.id.org_info_name, R.id.org_info_seard);
			toast("收藏成功");
		}
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// A 0 in the first slot marks the course tab, which is already shown and needs no click.
		int[][] tabs = { { 0, R.id.my_collection_course_list }, { R.id.my_collection_teacher, R.id.my_collection_teacher_list },
				{ R.id.my_collection_org, R.id.collection_org_listView } };
		for (int[] tab : tabs) {
			if (tab[0] != 0) {
				a.findViewById(tab[0]).performClick();
			}
			ListView list = loaded(a, tab[1]);
			// Both deletes are tapped back to back with no wait, so the second request goes out
			// before the first answer arrives.
			for (int i = 0; i < 2; i++) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.list_course_item_delete).performClick();
			}
			// An empty list shows that each answer removed its own row, so together they removed
			// both.
			waitFor(() -> rows(list).isEmpty());
		}
	}

	/** Logged out, the favourite controls and the favourites screen open the login screen. */
	@Test
	public void loggedOutGoesToLogin() throws Exception {
		// Logged out, the detail screens still load their data, but each favourite tap and the
		// favourites screen itself start LoginActivity.
		SysApplication.setLoginState(false);
		Activity course = favourite(CourseInfoActivity.class, "courseId", "40", R.id.course_info_name,
				R.id.course_info_seard);
		Activity teacher = favourite(TeacherInfoActivity.class, "teacherId", "25", R.id.teacher_info_name,
				R.id.teacher_info_favorite);
		Activity org = favourite(OrgInfoActivity.class, "orgId", "4", R.id.org_info_name, R.id.org_info_seard);
		Activity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		for (Activity a : new Activity[] { course, teacher, org, mine }) {
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The favourites screen also finishes itself after sending the user to login.
		assertTrue(mine.isFinishing());
	}
}
