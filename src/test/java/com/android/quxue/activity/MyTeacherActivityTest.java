/*
 * Tests the my-teachers screen after login. The first page holds 10 teachers. A failed next page
 * shows the retry link, and the retry reloads the first page rather than adding to it. The next
 * page then adds the last teacher, and tapping a row opens TeacherInfoActivity with that teacher's
 * id.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.view.View;

import com.ab.view.pullview.AbPullListView;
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

/** My teachers are those of my paid courses, ten a page; a row opens the teacher. */
public class MyTeacherActivityTest extends AppTest {

	@Test
	public void listsTeachersOfPaidOrdersPageByPage() throws Exception {
		login();
		MyTeacherActivity a = Robolectric.buildActivity(MyTeacherActivity.class).setup().get();
		AbPullListView list = (AbPullListView) loaded(a, R.id.teacher_listview);
		assertEquals(10, rows(list).size());
		// a failed next page shows the retry, which loads the first page again
		failRequests(true);
		list.getFooterView().performClick();
		waitFor(() -> a.findViewById(R.id.my_teacher_loading_error).getVisibility() == View.VISIBLE);
		failRequests(false);
		a.findViewById(R.id.re_load_text).performClick();
		waitFor(() -> a.findViewById(R.id.my_teacher_list).getVisibility() == View.VISIBLE);
		// Still 10 rows after the retry, so the retry replaced the first page instead of appending
		// it again.
		assertEquals(10, rows(list).size());
		list.getFooterView().performClick();
		// Page 2 adds one teacher, making 11.
		waitFor(() -> rows(list).size() == 11);
		List<String> names = rows(list).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
		assertEquals("[黄蕾, 周杰, 王丽, 胡斌, 刘洋, 徐明, 朱琳, 罗军, 何平, 孙悦, 李强]", names.toString());
		// Position 1 must start teacher "8".
		list.performItemClick(null, 1, 1);
		Intent teacher = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherInfoActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("8", teacher.getStringExtra("teacherId"));
	}
}
