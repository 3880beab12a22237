package com.android.quxue.widget.tabview;

import android.content.Context;

import com.android.quxue.model.json.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas (地区) tab: 全部, then the areas given to setAdapter.
 */
public class ViewLeft extends OptionListView {

	/**
	 * Told the chosen option: its value ("0" for 全部) and its text.
	 */
	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	private OnSelectListener onSelectListener;

	public ViewLeft(Context context) {
		super(context);
		setAdapter(null);
	}

	/**
	 * Lists 全部 ("0") and then the given areas (the data of get_area).
	 */
	public void setAdapter(List<Area> areas) {
		List<String> ids = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		ids.add("0");
		texts.add("全部");
		if (areas != null) {
			for (Area area : areas) {
				ids.add(area.getAreaId());
				texts.add(area.getAreaName());
			}
		}
		adapter.setOptions(ids, texts);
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
