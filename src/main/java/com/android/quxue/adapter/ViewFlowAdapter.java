/*
 * An adapter for banner pages whose image views are built in code rather than inflated. Each bind
 * loads the ad's absolute image URL into a full-size centre-cropped ImageView and sets a click
 * listener. A tap passes the ad as the Serializable extra "recommendHtml" to RecommendActivity. A
 * null list shows no pages.
 */
package com.android.quxue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.quxue.R;
import com.android.quxue.activity.RecommendActivity;
import com.android.quxue.model.RecommendHtml;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Banner pages: one image per ad; a tap opens the ad's page in RecommendActivity. A null list
 * shows no page.
 */
public class ViewFlowAdapter extends BaseAdapter {
	/**
	 * Used both to build views and to start RecommendActivity.
	 */
	private Context context;
	private List<RecommendHtml> list;
	private DisplayImageOptions options;

	/**
	 * Image options are built once per adapter, with memory and disk caching on and a default
	 * background while loading or on failure.
	 */
	public ViewFlowAdapter(Context context, List<RecommendHtml> list) {
		this.context = context;
		this.list = list;
		// The image URLs are absolute.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_max_bg)
				.showImageOnFail(R.drawable.default_max_bg).build();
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView made by this adapter is reused; any other or null convertView gets a
		// new full-size, centre-cropped one.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Final so the listener captures this position's ad; the listener is set on every bind, so
		// a recycled view opens the ad it currently shows.
		final RecommendHtml recommendHtml = list.get(position);
		ImageLoader.getInstance().displayImage(recommendHtml.getImgUrl(), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecommendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recommendHtml", recommendHtml);
				intent.putExtras(bundle);
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK; from an Activity the new screen opens in that activity's
				// task.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
