/*
 * Tests the order screen's tabs and its paging. rows and loaded are shared with the other screen
 * tests: rows renders every data row of a list to text, and loaded waits until a list of a given
 * id exists and has at least one row. The tests cover the rows and status labels each tab shows,
 * load more after a first page refused while logged out, and refresh after the last page, which
 * runs against a local fake server. They also check that load more stops at pageTotal. The
 * footer's text being empty serves as the sign that the last page has been reached.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ab.view.pullview.AbPullListView;
import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.OrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six order tabs. */
public class MyOrderActivityTest extends AppTest {

	/** The texts of each data row the list shows. */
	static List<String> rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		// Lists with header or footer views hand back a wrapping adapter; unwrapping it keeps
		// those views out of the rows.
		if (ad instanceof HeaderViewListAdapter) {
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			// A null convertView makes the adapter build each row anew, so rows outside the
			// visible area are rendered too.
			rows.add(texts(ad.getView(i, null, list)));
		}
		return rows;
	}

	/** Waits until the list of that id shows rows, then gives the list. */
	static ListView loaded(android.app.Activity a, int id) throws Exception {
		// The id is looked up on each poll because a tab's list may not exist until that tab is
		// shown.
		waitFor(() -> a.findViewById(id) != null && rows((ListView) a.findViewById(id)).size() > 0);
		return (ListView) a.findViewById(id);
	}

	@Test
	public void tabsShowOrdersByStatus() throws Exception {
		OrderInfo order = (OrderInfo) AppointmentsActivityTest.bookTwo().getSerializableExtra("order");
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView all = loaded(a, R.id.order_all_listview);
		// The first row is the unpaid order just booked: 2 lessons at 120元 make 240元.
		assertEquals("钢琴启蒙班 | 王丽 | 120元/节 | 240元 | 未支付 | ", rows(all).get(0));
		all.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), detail.getComponent().getClassName());
		// The detail tap must carry the booked order's number to OrderSubmitActivity.
		assertEquals(order.getOrderNo(), detail.getStringExtra("orderNo"));

		a.findViewById(R.id.my_order_no).performClick();
		// The unpaid tab's empty message appears only after the main looper runs the posted work.
		shadowOf(a.getMainLooper()).idle();
		assertTrue(texts(a.findViewById(R.id.my_order_content)).contains("暂无待付款订单"));

		int[][] tabs = { { R.id.my_order_yes, R.id.order_yes_listview }, { R.id.my_order_wait, R.id.order_pj_listview },
				{ R.id.my_order_done, R.id.order_done_listview }, { R.id.my_order_back, R.id.order_back_listview } };
		String[] labels = { "进行中(课程进行中)", "待评价", "已完成", "已退款" };
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i][0]).performClick();
			for (String row : rows(loaded(a, tabs[i][1]))) {
				// Every row of a tab must end with that tab's status label, the last text of the
				// row.
				assertTrue(row, row.endsWith(" | " + labels[i] + " | "));
			}
		}
	}

	/** The tabs that load orders, and their lists. */
	private static final int[][] LISTS = { { R.id.my_order_all, R.id.order_all_listview },
			{ R.id.my_order_yes, R.id.order_yes_listview }, { R.id.my_order_wait, R.id.order_pj_listview },
			{ R.id.my_order_done, R.id.order_done_listview }, { R.id.my_order_back, R.id.order_back_listview } };

	/** Each tab whose first page was refused (logged out) shows its orders on load more after login. */
	@Test
	public void loadMoreAfterARefusedFirstPageShowsTheOrders() throws Exception {
		// Logged out, each of the five tabs is refused once, and five toasts mark that all five
		// answers arrived.
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		for (int[] tab : LISTS) {
			a.findViewById(tab[0]).performClick();
			shadowOf(a.getMainLooper()).idle();
		}
		waitFor(() -> ShadowToast.shownToastCount() == LISTS.length); // 请重新登陆
		login();
		for (int[] tab : LISTS) {
			a.findViewById(tab[0]).performClick();
			((AbPullListView) a.findViewById(tab[1])).getFooterView().performClick();
			loaded(a, tab[1]);
		}
	}

	/** On a server with two pages of one order, a refresh after the last page lets each tab load more. */
	@Test
	public void refreshAfterTheLastPageLoadsMoreAgain() throws Exception {
		// Common.URL is static, so it is restored in finally so that other tests keep the usual
		// server.
		String url = Common.URL;
		try (FakeServer twoPages = new FakeServer(
				"{\"status\":1,\"data\":{\"orders\":[{\"orderNo\":\"1\"}],\"pageTotal\":2}}")) {
			Common.URL = twoPages.url;
			MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
			for (int[] tab : LISTS) {
				a.findViewById(tab[0]).performClick();
				AbPullListView list = (AbPullListView) loaded(a, tab[1]);
				list.getFooterView().performClick();
				waitFor(() -> rows(list).size() == 2);
				// Two rows and an empty footer mean page 2 was loaded and load more has stopped.
				assertEquals("", texts(list.getFooterView()));
				int asked = twoPages.hits.get();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
					// A drag from y 0 down to y 300 is the pull that starts a refresh.
					list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 300, 0));
				}
				// the refresh shows page 1, then load more, on again, asks for page 2 by itself
				waitFor(() -> twoPages.hits.get() == asked + 2 && rows(list).size() == 2);
			}
		} finally {
			Common.URL = url;
		}
	}

	/** Load more appends the next page until pageTotal, then stops asking. */
	@Test
	public void loadMoreStopsAtLastPage() throws Exception {
		login();
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		AbPullListView all = (AbPullListView) loaded(a, R.id.order_all_listview);
		int shown = rows(all).size();
		assertEquals(10, shown);
		// Each footer tap must add rows, so a tap that only clears the footer fails the check that
		// follows.
		while (texts(all.getFooterView()).length() > 0) {
			all.getFooterView().performClick();
			int before = shown;
			waitFor(() -> rows(all).size() > before || texts(all.getFooterView()).isEmpty());
			assertTrue(rows(all).size() > shown);
			shown = rows(all).size();
		}
		assertTrue(shown > 10);
		all.getFooterView().performClick();
		shadowOf(a.getMainLooper()).idle();
		// After the last page a further tap must ask for nothing; the idle, the sleep and the
		// second idle let any late answer arrive before the count is compared.
		Thread.sleep(300);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(shown, rows(all).size());

		a.findViewById(R.id.my_order_yes).performClick();
		AbPullListView yes = (AbPullListView) loaded(a, R.id.order_yes_listview);
		// The in-progress tab fits on one page, so its footer is empty from the first load.
		assertEquals("", texts(yes.getFooterView()));
	}
}
