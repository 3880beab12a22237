/*
 * Lists a user's favourite organisations, showing each one's name, address and icon, with a delete
 * icon that asks the server to drop it from the favourites. A tap stores the row index in
 * removePosition, and removeCollectionOrg captures that OrgInfo and posts the request. Only an
 * answer with status 1 removes the item locally and redraws; status -1 clears the login state.
 */
package com.android.quxue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.OrgInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class CollectionOrgAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<OrgInfo> list;
	/**
	 * Overwritten on every getView call with the row being bound, and used only within that call.
	 */
	private OrgInfo orgInfo;
	private BaseHttpClient client;
	/**
	 * Written by the delete listener just before removeCollectionOrg reads it.
	 */
	private int removePosition;

	public CollectionOrgAdapter(Context context, List<OrgInfo> list) {
		this.list = list;
		this.context = context;
		client = BaseHttpClient.getInstance();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in a new list reference and redraws; later removals then act on this list.
	 */
	public void refresh(List<OrgInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the position, not the OrgInfo; getItemId does the same.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		// Reuses a recycled row when one is given, with the Holder in its tag keeping the views.
		// No visibility is changed here, so the layout's own settings apply.
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.list_collection_course_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.list_course_item_head);
			holder.title = (TextView) convertView.findViewById(R.id.list_course_item_name);
			holder.rb = (RatingBar) convertView.findViewById(R.id.list_course_item_rating);
			holder.info = (TextView) convertView.findViewById(R.id.list_course_item_info);
			holder.delete = (ImageView) convertView.findViewById(R.id.list_course_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		orgInfo = list.get(position);
		holder.title.setText(orgInfo.getOrgName());
		holder.info.setText(orgInfo.getAddr());

		String imageUrlBg = Common.URL + orgInfo.getOrgIconUrl();
		// Rebuilt on every bind: cached in memory and on disk, corners rounded at radius 10,
		// RGB_565, and head_defaut shown while loading or on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.head_defaut).showImageOnFail(R.drawable.head_defaut).build();
		ImageLoader.getInstance().displayImage(imageUrlBg, holder.img, options);

		// Set on every bind, so a recycled row deletes the OrgInfo it currently shows.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list != null) {
					// The index goes into a single shared field, read at once by the request.
					removePosition = position;
					removeCollectionOrg(SysApplication.getUSER_INFO()
							.getUserId(), list.get(position).getOrgId());
				}
			}
		});

		return convertView;
	}

	/**
	 * The caller must set removePosition first. The request is asynchronous, so this method
	 * returns before the server answers, and the list changes only in onSuccess.
	 */
	private void removeCollectionOrg(String userid, String id) {
		// The row tapped for this request, removed when its answer arrives.
		final OrgInfo removed = list.get(removePosition);
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userid);
		params.add("favoriteType", "3");
		params.add("favoriteTypeId", id);
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.remove_favorite), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						JsonModel jsonModel = JsonUtil.parseJson(response
								.toString());
						// The captured object is removed rather than an index, so positions
						// shifted by earlier removals do not matter; statuses other than 1 and -1
						// change nothing.
						if (jsonModel.getStatus() == 1) {
							ToastUtil.showShortToast(context, "取消收藏成功");
							list.remove(removed);
							notifyDataSetChanged();
						} else if (jsonModel.getStatus() == -1) {
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context, "请重新登陆");
						}
					}
				}

				// Both failure handlers only call the base class, so the row stays and no message
				// is shown.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			});
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private class Holder {
		ImageView img;
		TextView title, info;
		RatingBar rb;
		ImageView delete;
	}
}
