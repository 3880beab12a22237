/*
 * Lists a user's favourite courses and lets each row's delete icon remove that course from the
 * favourites on the server. getView fills a recycled row from the CoursesInfo at its position,
 * turning the comma-separated focus codes into age-group labels and loading the icon through the
 * shared ImageLoader. A delete tap stores the row index in removePosition and calls
 * removeCollectionCourse, which captures that row and posts the removal. Only a response with
 * status 1 takes the row out of the list and redraws; status -1 clears the login state instead.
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
import com.android.quxue.model.CoursesInfo;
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

public class CollectionCourseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<CoursesInfo> list;
	/**
	 * Scratch field overwritten by every getView call; it holds the item of the row being bound,
	 * not a selection.
	 */
	private CoursesInfo coursesInfo;
	private BaseHttpClient client;
	private int removePosition;

	public CollectionCourseAdapter(Context context, List<CoursesInfo> list) {
		this.list = list;
		this.context = context;
		// The HTTP client comes from a shared instance rather than being created per adapter.
		client = BaseHttpClient.getInstance();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference, not its contents, and redraws; later removals act on the new
	 * list.
	 */
	public void refresh(List<CoursesInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the position itself, not the CoursesInfo; getItemId does the same.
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
		// A row is inflated only when none is recycled; the Holder kept in the tag spares repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.list_collection_course_1_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.list_course_item_head);
			holder.title = (TextView) convertView.findViewById(R.id.list_course_item_name);
			holder.name1 = (TextView) convertView.findViewById(R.id.list_course_item_name_1);
			holder.rb = (RatingBar) convertView.findViewById(R.id.list_course_item_rating);
			holder.info = (TextView) convertView.findViewById(R.id.list_course_item_info);
			holder.delete = (ImageView) convertView.findViewById(R.id.list_course_item_delete);
			// The teacher line is shown and the rating hidden once per new row, and recycled rows
			// keep these settings.
			holder.name1.setVisibility(View.VISIBLE);
			holder.rb.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		coursesInfo = list.get(position);
		holder.title.setText(coursesInfo.getCourseName());

		holder.name1.setText(coursesInfo.getTeacherName());

		// Each code from 1 to 4 adds one label followed by two spaces, and other codes are
		// skipped. For example, "1,3" gives the labels for codes 1 and 3 in that order, and an
		// empty string gives empty text.
		String[] temp = coursesInfo.getCourseFocusObj().split(",");
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < temp.length; i++) {
			if (temp[i].equals("1")) {
				stringBuffer.append("幼儿  ");
			} else if (temp[i].equals("2")) {
				stringBuffer.append("小学  ");
			} else if (temp[i].equals("3")) {
				stringBuffer.append("中学  ");
			} else if (temp[i].equals("4")) {
				stringBuffer.append("成人  ");
			}
		}
		holder.info.setText(stringBuffer);

		String imageUrlBg = Common.URL + coursesInfo.getCourseIconUrl();
		// Options are rebuilt on every bind: memory and disk caching, corners rounded with radius
		// 10, RGB_565 bitmaps, and head_defaut shown while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.head_defaut).showImageOnFail(R.drawable.head_defaut).build();
		ImageLoader.getInstance().displayImage(imageUrlBg, holder.img, options);

		// A new listener is set on every bind, so a recycled row's icon always deletes the row it
		// now shows; position is final so the listener can capture it.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list != null) {
					// The index goes into a single shared field, read at once by the request.
					removePosition = position;
					removeCollectionCourse(SysApplication.getUSER_INFO()
							.getUserId(), list.get(position).getCourseId());
				}
			}
		});

		return convertView;
	}
	

	/**
	 * Posts the removal for the item at removePosition, so the caller must set that field first;
	 * userid and id are sent as userId and favoriteTypeId, along with fixed fr and favoriteType
	 * values.
	 */
	private void removeCollectionCourse(String userid, String id) {
		// The row tapped for this request, removed when its answer arrives.
		final CoursesInfo removed = list.get(removePosition);
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userid);
		params.add("favoriteType", "1");
		params.add("favoriteTypeId", id);
		try {
			// The request is asynchronous: this method returns at once, and the list changes only
			// later, in onSuccess.
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.remove_favorite), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						JsonModel jsonModel = JsonUtil.parseJson(response
								.toString());
						// The captured object is removed rather than an index, so positions
						// shifted by earlier removals do not drop the wrong row. Any status other
						// than 1 or -1 changes nothing.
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

				// Both failure overloads only print the error body; the row stays in the list.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					System.out.println(errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					System.out.println(responseString);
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
		TextView title, name1, info;
		RatingBar rb;
		ImageView delete;
	}
}
