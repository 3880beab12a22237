/*
 * Order detail screen. The order number comes from the intent and shows at once. The rest is
 * loaded with one request, parsed with Gson into an OrderInfo and written to the labels by
 * setData. The static setState maps a numeric order status to its label and colour, and the order
 * confirmation screen uses it too. The intent's orderType only changes the quantity text, marking
 * trial orders.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.OrderInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.TitleView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderSubmitActivity extends Activity implements TitleView.Callbacks {
	/** 订单状态 0-6，与 OrderAllListAdapter 相同 */
	private static final String[] STATES = { "未支付", "进行中(课程进行中)", "待评价",
			"已完成", "退款中", "已退款", "已关闭" };
	private TitleView titleView;
	/**
	 * Labels that setData fills when the reply arrives; only orderNo is set before the request.
	 */
	private TextView orderNo, course, teacher, price, num, amount, contact,
			state;
	private BaseHttpClient client;
	private Context context;
	/**
	 * Read once in initView and checked by setData when the reply arrives.
	 */
	private String orderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		((SysApplication) getApplication()).addActivity(this);
		context = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("订单详情");
		titleView.setBackShow(true);
		orderNo = (TextView) findViewById(R.id.order_submit_no);
		course = (TextView) findViewById(R.id.order_submit_course);
		teacher = (TextView) findViewById(R.id.order_submit_teacher);
		price = (TextView) findViewById(R.id.order_submit_price);
		num = (TextView) findViewById(R.id.order_submit_num);
		amount = (TextView) findViewById(R.id.order_submit_amount);
		contact = (TextView) findViewById(R.id.order_submit_contact);
		state = (TextView) findViewById(R.id.order_submit_state);

		String no = getIntent().getStringExtra("orderNo");
		orderType = getIntent().getStringExtra("orderType");
		orderNo.setText("订单号：" + no);
		// Without network only the number is shown and no request is made.
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
		} else {
			getOrderInfo(no);
		}
	}

	/**
	 * 订单状态文字和颜色：0 红色，6 灰色，其他蓝色
	 */
	public static void setState(Context context, TextView view, int status) {
		// A status outside 0-6 leaves the view's text and colour untouched. For example, 4 gives
		// "退款中" in blue, and 0 gives "未支付" in red.
		if (status < 0 || status >= STATES.length) {
			return;
		}
		view.setText(STATES[status]);
		int color = status == 0 ? R.color.red
				: status == 6 ? R.color.gray_text : R.color.blue;
		view.setTextColor(context.getResources().getColor(color));
	}

	private void setData(OrderInfo order) {
		course.setText(order.getCourseName());
		teacher.setText("授课老师：" + order.getTeacherName());
		price.setText("单价：" + order.getCourseAmount() + "元/节");
		// 3002 为试听订单
		num.setText("数量：" + order.getCourseNum() + "节"
				+ ("3002".equals(orderType) ? "（试听）" : ""));
		amount.setText("总价：" + order.getOrderAmount() + "元");
		// Name and phone are joined with two spaces into a single label.
		contact.setText("联系人：" + order.getStuName() + "  "
				+ order.getContactPhone());
		setState(context, state, order.getOrderStatus());
	}

	private void getOrderInfo(String no) {
		RequestParams params = new RequestParams();
		params.add("orderNo", no);
		params.add("fr", "android");
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.get_order_info),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response
										.toString());
								if (jsonModel.getStatus() == 1) {
									// Gson maps the data field straight onto OrderInfo, and
									// setData fills every label from that one object.
									setData(new Gson().fromJson(
											jsonModel.getData(), OrderInfo.class));
								} else if (jsonModel.getStatus() == -1) {
									// Status -1 clears the shared login flag but keeps the page
									// open, with only the order number filled.
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
								} else {
									ToastUtil.showShortToast(context,
											jsonModel.getMsg());
								}
							}
						}

						// Both failure overloads give the same toast, whether or not the error
						// body was JSON.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ToastUtil.showShortToast(context, "加载失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							ToastUtil.showShortToast(context, "加载失败");
						}
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onRightTextClick() {
	}

	@Override
	public void onRightBtClick() {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
