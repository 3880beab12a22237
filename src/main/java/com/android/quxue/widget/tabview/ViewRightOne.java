package com.android.quxue.widget.tabview;

import android.content.Context;

import com.android.quxue.R;

import java.util.Arrays;

/**
 * The filter (筛选) tab: the teaching styles of R.array.tab_teach_style_*, "0" = 全部.
 */
public class ViewRightOne extends OptionListView {

	/**
	 * Told the chosen option: its value ("0" for 全部) and its text.
	 */
	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	private OnSelectListener onSelectListener;

	public ViewRightOne(Context context) {
		super(context);
		// 全部, then the teaching style codes 1..6
		adapter.setOptions(Arrays.asList(getResources().getStringArray(R.array.tab_teach_style_values)),
				Arrays.asList(getResources().getStringArray(R.array.tab_teach_style_texts)));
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
