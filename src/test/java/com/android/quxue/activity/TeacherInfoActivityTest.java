/*
 * Opens the teacher with id 3 and checks the detail and its two course rows. Before login, the
 * favourite and booking buttons lead to the login screen. The all-courses link opens a search
 * limited to this teacher. After login, the favourite succeeds and booking opens an appointment
 * for the tapped course.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.widget.ListView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.CoursesInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's detail with courses, favourite, booking and all courses. */
public class TeacherInfoActivityTest extends AppTest {

	/**
	 * Returns the short class name of the next started activity, relative to the app package, for
	 * example ".activity.LoginActivity".
	 */
	private static String next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void showsTheTeacherAndCoursesThatNeedALoginToBookOrFavourite() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class)
				.putExtra("teacherId", "3");
		TeacherInfoActivity teacher = Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
		ListView courses = (ListView) teacher.findViewById(R.id.teacher_info_course_list);
		// The course rows load asynchronously; the teacher has two.
		waitFor(() -> courses.getChildCount() == 2);
		assertTrue(texts(teacher.getWindow().getDecorView()).contains("张敏 | 朝阳区 | 收藏 | 15年教龄，把难题讲成故事 | "
				+ "老师的课程 | 全部课程 > | 小学奥数提高 | 10课时 | 100元/节 | 预约 | 小学计算能力训练 | "));

		// Without a login, both the favourite and a course's 预约 button start LoginActivity.
		teacher.findViewById(R.id.teacher_info_favorite).performClick();
		assertEquals(".activity.LoginActivity", next(teacher));
		courses.getChildAt(0).findViewById(R.id.item_teacher_course_btn).performClick();
		assertEquals(".activity.LoginActivity", next(teacher));

		teacher.findViewById(R.id.teacher_info_all_course).performClick();
		SearchActivity all = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(teacher).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) all.findViewById(R.id.lv_search);
		// The search started from 全部课程 lists this teacher's courses; its count reaches 4, and its
		// first row is 小学奥数提高 by 张敏.
		waitFor(() -> rows.getCount() == 4);
		assertTrue(texts(rows).startsWith("小学奥数提高 | 张敏 | "));

		login();
		teacher.findViewById(R.id.teacher_info_favorite).performClick();
		// Either toast passes, since the favourite may remain from an earlier run.
		waitFor(() -> ShadowToast.showedToast("已收藏") || ShadowToast.showedToast("收藏成功"));
		courses.getChildAt(0).findViewById(R.id.item_teacher_course_btn).performClick();
		Intent book = shadowOf(teacher).getNextStartedActivity();
		assertEquals(AppointmentsActivity.class.getName(), book.getComponent().getClassName());
		// Booking passes the whole tapped course as the course extra.
		assertEquals("小学奥数提高", ((CoursesInfo) book.getSerializableExtra("course")).getCourseName());
	}
}
