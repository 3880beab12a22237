/*
 * Confirmation page for a newly created order, filled from the serialized "order" and "course"
 * extras. Either extra may be missing, and then its fields keep their layout defaults. The OK
 * button first closes the appointment screen through its static instance, then closes this page.
 * The back button closes only this page.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.OrderInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单确认：显示刚生成的订单，确定后关闭本页和预约页
 */
public class OrderConfirmActivity extends Activity implements
		TitleView.Callbacks, View.OnClickListener {
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		((SysApplication) getApplication()).addActivity(this);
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
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("订单确认");
		titleView.setBackShow(true);
		findViewById(R.id.order_confirm_ok).setOnClickListener(this);

		OrderInfo order = (OrderInfo) getIntent().getSerializableExtra("order");
		CoursesInfo course = (CoursesInfo) getIntent().getSerializableExtra(
				"course");
		// The course supplies the name, teacher and unit price. When the order has its own course
		// name, that name replaces the one from the course.
		if (course != null) {
			((TextView) findViewById(R.id.order_confirm_course)).setText(course
					.getCourseName());
			((TextView) findViewById(R.id.order_confirm_teacher))
					.setText("授课老师：" + course.getTeacherName());
			((TextView) findViewById(R.id.order_confirm_price)).setText("单价："
					+ course.getCourseAmount() + "元/节");
		}
		if (order != null) {
			((TextView) findViewById(R.id.order_confirm_no)).setText("订单号："
					+ order.getOrderNo());
			if (order.getCourseName() != null) {
				((TextView) findViewById(R.id.order_confirm_course))
						.setText(order.getCourseName());
			}
			((TextView) findViewById(R.id.order_confirm_num)).setText("数量："
					+ order.getCourseNum() + "节");
			((TextView) findViewById(R.id.order_confirm_amount)).setText("总价："
					+ order.getOrderAmount() + "元");
			// Reuses the order detail screen's mapping from status to text and colour; a status
			// outside 0-6 leaves the view unchanged.
			OrderSubmitActivity.setState(this,
					(TextView) findViewById(R.id.order_confirm_state),
					order.getOrderStatus());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_confirm_ok:
			// 同时关闭预约页面
			if (AppointmentsActivity.instance != null) {
				AppointmentsActivity.instance.finish();
				AppointmentsActivity.instance = null;
			}
			finish();
			break;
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
