/*
 * An adapter for side-menu rows built from maps; each bind inflates or reuses a slidingmenu_item
 * row through a Holder tag. A missing or wrongly typed value clears the icon or label instead of
 * throwing. A null list shows no rows.
 */
package com.android.quxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.quxue.R;

import java.util.List;
import java.util.Map;

/**
 * Side menu rows: each map holds "image" (an Integer drawable id) and "text" (the label).
 */
public class SlidingmenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public SlidingmenuAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.slidingmenu_item, parent, false);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.slidingmenu_item_image);
			holder.text = (TextView) convertView.findViewById(R.id.slidingmenu_item_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		Object image = item.get("image");
		// Any value other than an Integer, including a missing key, clears the icon; clearing also
		// stops a recycled row from keeping the previous row's icon.
		if (image instanceof Integer) {
			holder.image.setImageResource((Integer) image);
		} else {
			holder.image.setImageDrawable(null);
		}
		Object text = item.get("text");
		// Any object's toString becomes the label, and null becomes an empty label, so recycled
		// rows never show stale text.
		holder.text.setText(text == null ? "" : text.toString());
		return convertView;
	}

	/**
	 * Caches the icon and label views; created only in getView.
	 */
	private class Holder {
		ImageView image;// 图标
		TextView text;// 文字
	}
}
