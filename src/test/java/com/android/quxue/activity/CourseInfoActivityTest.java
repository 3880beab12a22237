/*
 * Tests the course detail screen for course "3" in two cases: with its details loaded and with
 * their request failed. Each test builds the activity through Robolectric, waits for the
 * asynchronous answers, taps the favourite, booking and map controls, and checks the intents these
 * start and the toasts they show. The first test stays logged out until its last tap, and the
 * second logs in before building the screen.
 */
package com.android.quxue.activity;

import android.content.Intent;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.CoursesInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A course's detail: favourite, booking and the map. */
public class CourseInfoActivityTest extends AppTest {

	@Test
	public void showsTheCourseAndOpensLoginBookingAndMap() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity.class)
				.putExtra("courseId", "3");
		CourseInfoActivity course = Robolectric.buildActivity(CourseInfoActivity.class, intent).setup().get();
		// The details arrive asynchronously, so the text is read only after the teacher's name
		// appears; the expected strings end each text with " | ".
		waitFor(() -> texts(course.getWindow().getDecorView()).contains("朱琳 | "));
		String shown = texts(course.getWindow().getDecorView());
		assertTrue(shown, shown.contains("成人钢琴速成 | 80元/节 | 课程类型：钢琴 | ")
				&& shown.contains("上课地点 | 北京市西城区 | "));

		// Still logged out at this point, so the favourite tap must start LoginActivity instead of
		// saving anything.
		course.findViewById(R.id.course_info_seard).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(course).getNextStartedActivity().getComponent().getClassName());
		course.findViewById(R.id.course_yuyue_button).performClick();
		Intent book = shadowOf(course).getNextStartedActivity();
		assertEquals(AppointmentsActivity.class.getName(), book.getComponent().getClassName());
		// Booking hands the loaded CoursesInfo to AppointmentsActivity as a Serializable extra,
		// whose id must match the "3" the screen was opened with.
		assertEquals("3", ((CoursesInfo) book.getSerializableExtra("course")).getCourseId());
		course.findViewById(R.id.course_map_img).performClick();
		Intent map = shadowOf(course).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		// A delta of 0 demands exact float equality, and the 0 default of getFloatExtra makes the
		// check fail if the extra is missing.
		assertEquals(39.912f, map.getFloatExtra("lat", 0), 0);
		assertEquals(116.366f, map.getFloatExtra("log", 0), 0);
		assertEquals("北京市西城区", map.getStringExtra("loc"));

		login();
		course.findViewById(R.id.course_info_seard).performClick();
		// Either toast passes, so the test holds whether or not this account already had the
		// course as a favourite.
		waitFor(() -> ShadowToast.showedToast("已收藏") || ShadowToast.showedToast("收藏成功"));
	}

	/** Without the details (their request failed), booking waits and the favourite goes by the course's id. */
	@Test
	public void tapsWithoutTheDetails() throws Exception {
		login();
		// Requests fail only while the screen loads; waitForFailure lets that failure land, and
		// switching failures off lets the favourite tap's own request succeed.
		failRequests(true);
		CourseInfoActivity course = Robolectric.buildActivity(CourseInfoActivity.class,
				new Intent().putExtra("courseId", "3")).setup().get();
		waitForFailure();
		failRequests(false);
		course.findViewById(R.id.course_yuyue_button).performClick();
		course.findViewById(R.id.course_info_seard).performClick();
		// One null check covers both taps: booking without details starts nothing, and the
		// logged-in favourite tap starts no activity.
		assertNull(shadowOf(course).getNextStartedActivity());
		waitFor(() -> ShadowToast.showedToast("已收藏") || ShadowToast.showedToast("收藏成功"));
	}
}
