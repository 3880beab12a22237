/*
 * Checks that an order's detail screen loads the order named by its intent extras and shows its
 * fields, and that a number the server does not know ends in a toast. It also checks that, for
 * each order status, the detail screen's static status setter and the order list adapter's row
 * give the same label and text colour.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.adapter.OrderAllListAdapter;
import com.android.quxue.model.OrderInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An order's detail; the status labels it shares with the order rows. */
public class OrderSubmitActivityTest extends AppTest {

	/**
	 * Builds the activity through its full lifecycle with the order number and type as extras, the
	 * two values the detail request uses.
	 */
	private OrderSubmitActivity open(String orderNo, String orderType) {
		return Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent().putExtra("orderNo", orderNo).putExtra("orderType", orderType)).setup().get();
	}

	@Test
	public void showsTheOrder() throws Exception {
		login();
		OrderSubmitActivity a = open("QX201612240098", "3002");
		View root = a.getWindow().getDecorView();
		// The detail arrives asynchronously, so the test waits for the total-price label before it
		// compares the whole screen's text.
		waitFor(() -> texts(root).contains("总价"));
		assertEquals("订单详情 | 订单号：QX201612240098 | 初一数学衔接 | 授课老师：周杰 | 单价：150元/节 | 数量：1节（试听） | "
				+ "总价：5元 | 联系人：李小趣  13800138000 | 进行中(课程进行中) | ", texts(root));

		// An unknown order number opens no detail; the only sign is the 订单不存在 toast.
		open("QX000", "3001");
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void statusLabelsMatchTheOrderRows() {
		// The activity is built but not set up: it only serves as a Context for the adapter and
		// the views.
		OrderSubmitActivity a = Robolectric.buildActivity(OrderSubmitActivity.class).get();
		List<OrderInfo> orders = new ArrayList<OrderInfo>();
		OrderAllListAdapter adapter = new OrderAllListAdapter(a, orders);
		String[] labels = { "未支付", "进行中(课程进行中)", "待评价", "已完成", "退款中", "已退款", "已关闭" };
		for (int s = 0; s < labels.length; s++) {
			// Each order holds nothing but its status, and it is added before getView(s, …) so
			// that position s exists in the adapter.
			orders.add(new Gson().fromJson("{orderStatus:" + s + "}", OrderInfo.class));
			TextView row = (TextView) adapter.getView(s, null, new ListView(a)).findViewById(R.id.order_all_list_go);
			TextView detail = new TextView(a);
			OrderSubmitActivity.setState(a, detail, s);
			assertEquals(labels[s], row.getText().toString());
			assertEquals(labels[s], detail.getText().toString());
			// Both views must get the same colour as well as the same label, so a change to one
			// status colour has to be made in both places.
			assertEquals(row.getCurrentTextColor(), detail.getCurrentTextColor());
		}
		TextView unknown = new TextView(a);
		// Status 7 is one past the seven labels (0 to 6), and it leaves the text empty rather than
		// failing.
		OrderSubmitActivity.setState(a, unknown, 7);
		assertTrue(unknown.getText().length() == 0);
	}
}
