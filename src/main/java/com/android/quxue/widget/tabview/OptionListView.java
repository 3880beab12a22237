package com.android.quxue.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A drop-down view of ExpandTabView: a list of options, the chosen one marked; a tapped option is
 * handed to onOptionClick.
 */
abstract class OptionListView extends FrameLayout implements ViewBaseAction {

	protected final ExpandTabView.OptionAdapter adapter;
	private final ListView listView;

	OptionListView(Context context) {
		super(context);
		adapter = new ExpandTabView.OptionAdapter(context);
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				onOptionClick(adapter.getId(position), adapter.getText(position));
			}
		});
		addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The option tapped: its value ("0" for 全部) and its text. */
	protected abstract void onOptionClick(String id, String text);

	@Override
	public void show() {
		listView.setSelection(adapter.getSelected());
	}

	@Override
	public void hide() {
	}
}
