package com.android.quxue.widget.tabview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.quxue.R;

import java.util.Arrays;

/**
 * The ranking (排行) tab: the orders of R.array.tab_order_type_*, "0" = 全部.
 */
public class ViewRight extends FrameLayout implements ViewBaseAction {

	/**
	 * Told the chosen option: its value ("0" for 全部) and its text.
	 */
	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}

	private final ExpandTabView.OptionAdapter adapter;
	private final ListView listView;
	private OnSelectListener onSelectListener;

	public ViewRight(Context context) {
		super(context);
		adapter = new ExpandTabView.OptionAdapter(context);
		listView = ExpandTabView.OptionAdapter.createList(context, adapter,
				new ExpandTabView.OnOptionClickListener() {
					@Override
					public void onOptionClick(String id, String text) {
						if (onSelectListener != null) {
							onSelectListener.getValue(id, text);
						}
					}
				});
		addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 全部, 好评优先, 价格最低, 价格最高
		adapter.setOptions(Arrays.asList(getResources().getStringArray(R.array.tab_order_type_values)),
				Arrays.asList(getResources().getStringArray(R.array.tab_order_type_texts)));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	public void show() {
		listView.setSelection(adapter.getSelected());
	}

	@Override
	public void hide() {
	}
}
