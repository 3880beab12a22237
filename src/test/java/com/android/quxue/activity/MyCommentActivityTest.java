/*
 * Tests the my-comments screen's load, retry and paging. Opened logged out, the first load is
 * refused with the error view and a toast. After login, a retry with failing requests shows the
 * error view again, and a working retry shows the first page of 10 rows. The footer then loads the
 * last 5 rows and clears its text, and tapping a row opens its course.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.view.View;

import com.ab.view.pullview.AbPullListView;
import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.android.quxue.activity.MyOrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My comments: the retry link after a failed load, the next page, a row opens its course. */
public class MyCommentActivityTest extends AppTest {

	@Test
	public void retryThenNextPageUntilTheLast() throws Exception {
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		View error = a.findViewById(R.id.my_loading_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		// The refusal while logged out comes with this toast, ahead of the retry steps.
		assertEquals("请重新登陆", ShadowToast.getTextOfLatestToast());

		login();
		failRequests(true);
		a.findViewById(R.id.re_load_text).performClick();
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		failRequests(false);
		a.findViewById(R.id.re_load_text).performClick();
		AbPullListView list = (AbPullListView) a.findViewById(R.id.my_comment_listview);
		// The first page holds 10 comments; the list becomes visible and the error view is hidden.
		waitFor(() -> rows(list).size() == 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_comment_listview_lay).getVisibility());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("英语自然拼读 | 老师很耐心，孩子进步很快 | 2016-12-27 09:00 | ", rows(list).get(0));

		list.getFooterView().performClick();
		// The second page adds 5 to reach 15 and is the last, so the footer's text is cleared.
		waitFor(() -> rows(list).size() == 15);
		assertEquals("", texts(list.getFooterView()));
		// Position 2 must start CourseInfoActivity for course "1".
		list.performItemClick(null, 2, 2);
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseInfoActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("1", course.getStringExtra("courseId"));
	}
}
