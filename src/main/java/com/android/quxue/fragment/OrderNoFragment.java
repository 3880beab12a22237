/*
 * Inflates fragment_order_no and returns it without further setup, so this tab shows only that
 * layout, with no list loading or listeners.
 */
package com.android.quxue.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.quxue.R;

/**
 * 
 * 类描述：待付款订单
 */
public class OrderNoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_no, container, false);
	}
}
