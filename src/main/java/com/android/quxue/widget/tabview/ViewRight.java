package com.android.quxue.widget.tabview;

import android.content.Context;

import com.android.quxue.R;

import java.util.Arrays;

/**
 * The ranking (排行) tab: the orders of R.array.tab_order_type_*, "0" = 全部.
 */
public class ViewRight extends OptionListView {

	/**
	 * Told the chosen option: its value ("0" for 全部) and its text.
	 */
	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	private OnSelectListener onSelectListener;

	public ViewRight(Context context) {
		super(context);
		// 全部, 好评优先, 价格最低, 价格最高
		adapter.setOptions(Arrays.asList(getResources().getStringArray(R.array.tab_order_type_values)),
				Arrays.asList(getResources().getStringArray(R.array.tab_order_type_texts)));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onOptionClick(String id, String text) {
		if (onSelectListener != null) {
			onSelectListener.getValue(id, text);
		}
	}
}
