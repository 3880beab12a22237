/*
 * Tests the my-courses screen after login: the course names in order, a row tap opening
 * CourseInfoActivity, and recovery through the retry link after a failed load.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import static com.android.quxue.activity.MyOrderActivityTest.loaded;
import static com.android.quxue.activity.MyOrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My courses are those of my orders with status 1 to 5, newest first; a row opens the course. */
public class MyCourseActivityTest extends AppTest {

	@Test
	public void listsCoursesOfPaidOrders() throws Exception {
		login();
		MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
		ListView list = loaded(a, R.id.my_course_listview);
		// The course name is the part of each row before the first " | ".
		List<String> names = rows(list).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
		assertEquals("[英语自然拼读, 初一数学衔接, 钢琴启蒙班, 小学英语同步, 国画花鸟, 民族舞基础, 成人钢琴速成, 中考数学冲刺, "
				+ "成人爵士舞, 隶书基础, 少儿英语口语]", names.toString());
		// Position 1 must start course "12".
		list.performItemClick(null, 1, 1);
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseInfoActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("12", course.getStringExtra("courseId"));
	}

	@Test
	public void aFailedLoadShowsTheRetry() throws Exception {
		login();
		failRequests(true);
		MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
		// With requests failing, the load ends in the error view; once they succeed again, the
		// retry fills the list.
		waitFor(() -> a.findViewById(R.id.my_loading_error).getVisibility() == View.VISIBLE);
		failRequests(false);
		a.findViewById(R.id.re_load_text).performClick();
		loaded(a, R.id.my_course_listview);
	}
}
