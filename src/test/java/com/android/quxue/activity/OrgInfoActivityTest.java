/*
 * Drives an organisation's detail screen from its orgId extra: its teacher list, the tap on a
 * teacher, the all-teachers search, the call and map buttons, and the favourite that needs a
 * login. A second test fails the detail request and checks that the taps still work from the id
 * alone.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.widget.ListView;

import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An organisation's detail: its teachers, all teachers, call, favourite and map. */
public class OrgInfoActivityTest extends AppTest {

	@Test
	public void showsTheOrganisationAndItsTeachers() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgInfoActivity.class)
				.putExtra("orgId", "1");
		OrgInfoActivity org = Robolectric.buildActivity(OrgInfoActivity.class, intent).setup().get();
		ListView teachers = (ListView) org.findViewById(R.id.org_teacher_list);
		// The teacher rows load asynchronously; the test waits until four are laid out before it
		// reads the screen.
		waitFor(() -> teachers.getChildCount() == 4);
		String shown = texts(org.getWindow().getDecorView());
		assertTrue(shown, shown.contains("阳光艺术培训中心 | ") && shown.contains("北京市东城区东直门南大街8号 | ")
				&& texts(teachers).startsWith("王丽 | 12年教龄，让孩子爱上弹琴 | 东城区 | 刘洋 | "));
		// Row 1 is the second teacher, 刘洋, whose detail opens with teacherId "4".
		teachers.performItemClick(teachers.getChildAt(1), 1, 1);
		assertEquals("4", shadowOf(org).getNextStartedActivity().getStringExtra("teacherId"));

		// The all-teachers button starts a SearchActivity; building it from that intent shows the
		// organisation's six counted rows.
		org.findViewById(R.id.org_all_teacher).performClick();
		SearchActivity all = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(org).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) all.findViewById(R.id.lv_search);
		waitFor(() -> rows.getCount() == 6);
		assertTrue(texts(rows).startsWith("王丽 | "));

		// The booking button dials the organisation's phone with ACTION_CALL and a tel: URI.
		org.findViewById(R.id.course_yuyue_button).performClick();
		Intent call = shadowOf(org).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911112222", call.getDataString());
		org.findViewById(R.id.org_loc_img).performClick();
		assertEquals("北京市东城区东直门南大街8号", shadowOf(org).getNextStartedActivity().getStringExtra("loc"));
		// Without a login, the favourite opens the login screen instead of sending a request.
		org.findViewById(R.id.org_info_seard).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(org).getNextStartedActivity().getComponent().getClassName());
		login();
		org.findViewById(R.id.org_info_seard).performClick();
		// Either toast is accepted because an earlier run may already have saved this favourite.
		waitFor(() -> ShadowToast.showedToast("已收藏") || ShadowToast.showedToast("收藏成功"));
	}

	/** Without the details (their request failed): no number to call; all teachers and the favourite go by the id. */
	@Test
	public void tapsWithoutTheDetails() throws Exception {
		login();
		// Requests fail while the activity is created, so the detail never arrives; they work
		// again before the taps, so that any request a tap sends can succeed.
		failRequests(true);
		OrgInfoActivity org = Robolectric.buildActivity(OrgInfoActivity.class, new Intent().putExtra("orgId", "1"))
				.setup().get();
		waitForFailure();
		failRequests(false);
		org.findViewById(R.id.course_yuyue_button).performClick();
		// With no detail there is no phone number, so the call button shows a toast instead of
		// dialling.
		assertEquals("没有电话号码！", ShadowToast.getTextOfLatestToast());
		org.findViewById(R.id.org_all_teacher).performClick();
		// The all-teachers search still receives the orgId, which comes from the intent and not
		// from the missing detail.
		assertEquals("1", shadowOf(org).getNextStartedActivity().getStringExtra("orgId"));
		org.findViewById(R.id.org_info_seard).performClick();
		waitFor(() -> ShadowToast.showedToast("已收藏") || ShadowToast.showedToast("收藏成功"));
	}
}
