/*
 * Tests the courses tab of the main screen. The four filter tabs open their options in a popup,
 * and a picked option reloads the list from page 1. The tests also cover load-more paging that
 * stops at the last page, and the error view whose retry reloads page 1 after a failed load-more
 * or a filter picked offline. The fields are filled by open(), so each test calls it first; pick
 * and retriesLoadPageOne are static so that other tests can use them.
 */
package com.android.quxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.ab.view.pullview.AbPullListView;
import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.activity.CourseInfoActivity;
import com.android.quxue.widget.tabview.ExpandTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The courses tab, its four filter tabs and its pages. */
public class CourseFragmentTest extends AppTest {

	/**
	 * Set by open(); every test here calls open() before using these fields.
	 */
	private MainFragment main;
	private AbPullListView list;
	private ExpandTabView tabs;

	private void open() throws Exception {
		main = Robolectric.buildActivity(MainFragment.class).setup().get();
		// LayoutOnclick on lay3 switches to the courses tab; idling the main looper runs the
		// switch's posted work before the list is looked up.
		main.LayoutOnclick(main.findViewById(R.id.lay3));
		shadowOf(Looper.getMainLooper()).idle();
		list = (AbPullListView) main.findViewById(R.id.course_listview);
		tabs = (ExpandTabView) main.findViewById(R.id.expandtab_view);
		// refresh header, 10 courses, footer
		waitFor(() -> list.getCount() == 12);
	}

	/**
	 * The latest popup the application has shown; the filter tabs show their options in one.
	 */
	private static PopupWindow dropDown() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Depth-first search that returns the first ListView in the view tree, or null if there is
	 * none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		ListView found = null;
		// The loop stops once a list is found, so the first ListView in child order wins.
		for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
			found = listIn(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	/** Opens the filter tab and taps its option; returns the option count. */
	static int pick(ExpandTabView tabs, int tab, int option) throws Exception {
		// Tapping tab n opens its drop-down. The options may load asynchronously, so the method
		// waits until the option index exists and records the count before the tap closes the
		// popup.
		tabs.getChildAt(tab).performClick();
		ListView options = listIn(dropDown().getContentView());
		waitFor(() -> options.getCount() > option);
		int count = options.getCount();
		options.performItemClick(null, option, option);
		return count;
	}

	/**
	 * A load-more the server fails, then a filter (地区: 东城区) picked offline: each shows the error
	 * view, whose retry loads page 1 (its first row given) of the filters chosen (then rows long).
	 */
	static void retriesLoadPageOne(ExpandTabView tabs, AbPullListView list, String first, int rows)
			throws Exception {
		// The error view's retry control is found next to the tab bar, in the tabs' parent.
		View retry = ((View) tabs.getParent()).findViewById(R.id.re_load_text);
		ConnectivityManager cm = (ConnectivityManager) tabs.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = shadowOf(cm);
		// The real network state is saved so that the finally block can restore it even when an
		// assertion fails, since later tests need a network.
		NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			failRequests(true);
			// A load-more that the server fails shows the error view instead of the list.
			list.getFooterView().performClick();
			waitFor(() -> retry.isShown());
			failRequests(false);
			// The retry reloads page 1, not the failed page, so the list starts again with the
			// given first row.
			retry.performClick();
			waitFor(() -> list.isShown() && texts(list).startsWith(first));
			// A null active network makes the app offline. Picking tab 1 option 1 (东城区) then shows
			// the error view at once, before any request.
			net.setActiveNetworkInfo(null);
			pick(tabs, 1, 1);
			assertTrue(retry.isShown());
			net.setActiveNetworkInfo(online);
			retry.performClick();
			// With the network back, the retry loads page 1 under the filter just picked, so the
			// count is that filtered list's length.
			waitFor(() -> list.isShown() && list.getCount() == rows);
		} finally {
			net.setActiveNetworkInfo(online);
		}
	}

	@Test
	public void retryAfterAFailureLoadsPageOne() throws Exception {
		open();
		// 10 is the count with the 东城区 filter from the offline pick, header and footer included.
		retriesLoadPageOne(tabs, list, "钢琴启蒙班 | ", 10);
	}

	private String rows() {
		return texts(list);
	}

	@Test
	public void filtersReloadTheListAndARowOpensItsCourse() throws Exception {
		open();
		// The type tab has 7 options. 钢琴 leaves a count of 8, six courses plus the header and
		// footer.
		assertEquals(7, pick(tabs, 0, 1)); // 全部 and six course types: 钢琴
		waitFor(() -> list.getCount() == 8);
		// Filters add up: 钢琴 in 东城区 leaves a count of 5, three courses.
		assertEquals(6, pick(tabs, 1, 1)); // 全部 and five areas: 东城区
		waitFor(() -> list.getCount() == 5);
		// Option 3 of the sort tab sorts by highest price, so the dearest course, 钢琴即兴伴奏, comes
		// first.
		assertEquals(4, pick(tabs, 2, 3)); // 价格最高
		waitFor(() -> rows().startsWith("钢琴即兴伴奏 | "));
		// 一对一 narrows the list to a count of 4, two courses.
		assertEquals(7, pick(tabs, 3, 2)); // 一对一
		waitFor(() -> list.getCount() == 4);
		// Each tab now shows its chosen option as its title.
		assertEquals("钢琴 | 东城区 | 价格最高 | 一对一 | ", texts(tabs));
		assertTrue(rows(), rows().startsWith("钢琴即兴伴奏 | 宋佳 | 东城区 | 260元/节 | 钢琴启蒙班 | "));

		// the refresh header is row 0: row 1 is the first course
		list.performItemClick(null, 1, 0);
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseInfoActivity.class.getName(), course.getComponent().getClassName());
		// The first row, 钢琴即兴伴奏, opens with courseId "5".
		assertEquals("5", course.getStringExtra("courseId"));
	}

	@Test
	public void tabBarOpensOneDropDownAtATimeAndShowsTheChoice() throws Exception {
		open();
		// The tabs are ToggleButtons: checking the second unchecks the first, and one drop-down is
		// shown at a time.
		ToggleButton first = (ToggleButton) tabs.getChildAt(0);
		ToggleButton second = (ToggleButton) tabs.getChildAt(1);
		first.performClick();
		assertTrue(first.isChecked() && dropDown().isShowing());
		second.performClick();
		assertTrue(second.isChecked() && dropDown().isShowing());
		assertFalse(first.isChecked());
		// onPressBack returns true while it closes an open drop-down, and false when none is open.
		assertTrue(tabs.onPressBack());
		assertFalse(second.isChecked() || dropDown().isShowing());
		assertFalse(tabs.onPressBack());

		pick(tabs, 0, 1);
		assertEquals("钢琴", tabs.getTitle(0));
		assertFalse(dropDown().isShowing());
		// Option 0, 全部, puts back the tab's default title 分类.
		pick(tabs, 0, 0);
		assertEquals("分类", tabs.getTitle(0));
	}

	@Test
	public void filterReloadsFromPageOneAndLoadMoreStopsAtTheLastPage() throws Exception {
		open();
		list.getFooterView().performClick();
		waitFor(() -> list.getCount() == 22);
		pick(tabs, 0, 1); // 钢琴: one page of six
		waitFor(() -> list.getCount() == 8);
		// The 钢琴 list fits on one page, so the footer shows no text and offers no more pages.
		assertEquals("", texts(list.getFooterView()));
		pick(tabs, 0, 0); // 全部 again: page 1, and more pages to load
		waitFor(() -> list.getCount() == 12);
		assertTrue(rows().startsWith("钢琴启蒙班 | "));
		// Back to 全部, the list starts again from page 1 and the footer reads 查看更多, so load-more
		// works again.
		assertEquals("查看更多 | ", texts(list.getFooterView()));
		list.getFooterView().performClick();
		waitFor(() -> list.getCount() == 22);
	}
}
