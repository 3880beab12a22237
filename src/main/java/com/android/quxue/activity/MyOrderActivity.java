/*
 * Order list screen with six tabs, each backed by its own fragment in one shared container. select
 * creates a tab's fragment on first use, hides every other fragment already added and shows the
 * chosen one, all in a single transaction. A fragment, once created, stays alive and keeps its
 * state when the user switches away. TAB_IDS fixes the tab order and, through newFragment, which
 * fragment each index gets.
 */
package com.android.quxue.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.fragment.OrderAllFragment;
import com.android.quxue.fragment.OrderBackFragemnt;
import com.android.quxue.fragment.OrderDoneFragment;
import com.android.quxue.fragment.OrderNoFragment;
import com.android.quxue.fragment.OrderWaitFragment;
import com.android.quxue.fragment.OrderYesFragment;
import com.android.quxue.model.SysApplication;
import com.android.quxue.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单：全部、待付款、已付款、待评价、已完成、退款六个标签
 */
public class MyOrderActivity extends FragmentActivity implements
		TitleView.Callbacks, View.OnClickListener {
	/**
	 * Order matters: index i here matches case i in newFragment and position i in tabs and
	 * fragments.
	 */
	private static final int[] TAB_IDS = { R.id.my_order_all,
			R.id.my_order_no, R.id.my_order_yes, R.id.my_order_wait,
			R.id.my_order_done, R.id.my_order_back };
	private TitleView titleView;
	private TextView[] tabs = new TextView[TAB_IDS.length];
	private Fragment[] fragments = new Fragment[TAB_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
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
		titleView.setTitle("我的订单");
		titleView.setBackShow(true);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (TextView) findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
		}
		select(0);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view's id with each tab id; an id that matches none does nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				select(i);
			}
		}
	}

	/**
	 * 显示第 idx 个标签，第一次显示时才创建（创建即加载订单）
	 */
	private void select(int idx) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each index is created only once. For example, the first tap on tab 3 adds an
		// OrderWaitFragment, and later taps just show it again.
		if (fragments[idx] == null) {
			fragments[idx] = newFragment(idx);
			ft.add(R.id.my_order_content, fragments[idx]);
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == idx ? R.color.bar_blue : R.color.black_text));
			// Only fragments already added get hidden; tabs never opened are still null and are
			// skipped.
			if (fragments[i] != null && i != idx) {
				ft.hide(fragments[i]);
			}
		}
		ft.show(fragments[idx]);
		ft.commit();
	}

	private Fragment newFragment(int idx) {
		switch (idx) {
		case 1:
			return new OrderNoFragment();
		case 2:
			return new OrderYesFragment();
		case 3:
			return new OrderWaitFragment();
		case 4:
			return new OrderDoneFragment();
		case 5:
			return new OrderBackFragemnt();
		// Index 0, and any index outside 1-5, gives the all-orders fragment.
		default:
			return new OrderAllFragment();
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
