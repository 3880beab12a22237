/*
 * Shows a user's saved teachers in a list and lets each row remove its teacher from the saved
 * favorites on the server. getView binds the name, the rounded-up rating, the one-line text and a
 * rounded head image, then wires the row's delete icon. A tap stores the row index in
 * removePosition and calls removeCollectionTeacher, which sends the removal request. On a status 1
 * reply, that teacher is dropped from the list and the list is redrawn. The list kept here is the
 * caller's own object, so these removals change it for the caller too.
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
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.Teacher;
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

public class CollectionTeacherAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<Teacher> list;
	/**
	 * Scratch field overwritten by every getView call, so it only holds the teacher of the row
	 * bound most recently.
	 */
	private Teacher teacher;
	private BaseHttpClient client;
	/**
	 * Set by the delete tap just before removeCollectionTeacher runs, which reads it at once to
	 * pick the teacher to remove.
	 */
	private int removePosition;
	
	public CollectionTeacherAdapter(Context context, List<Teacher> list) {
		super();
		this.list = list;
		this.context = context;
		client= BaseHttpClient.getInstance();
		inflater = LayoutInflater.from(context);
	}
	
	public void refresh(List<Teacher> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position itself as an Integer, not the Teacher at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.list_collection_course_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.list_course_item_head);
			holder.title = (TextView) convertView.findViewById(R.id.list_course_item_name);
			holder.rb = (RatingBar) convertView.findViewById(R.id.list_course_item_rating);
			holder.info = (TextView) convertView.findViewById(R.id.list_course_item_info);
			holder.delete = (ImageView) convertView.findViewById(R.id.list_course_item_delete);
			// The rating bar is switched visible once, when the row is first built, and recycled
			// rows keep that state.
			holder.rb.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		teacher = list.get(position);
		holder.title.setText(teacher.getTeacherName());
		// Rounds the score up to whole stars, e.g. a goal of 3.2 shows 4 stars and 4.0 stays 4.
		holder.rb.setRating((float) Math.ceil(Double.valueOf(teacher.getTeacherGoal())));
		holder.info.setText(teacher.getOneWord());
		
		// Head paths are joined onto Common.URL, and head_defaut shows while loading and if
		// loading fails.
		String imageUrlBg= Common.URL+teacher.getHeadUrl();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10))/*圆角图片*/
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.head_defaut)
                .showImageOnFail(R.drawable.head_defaut)
                .build();
        ImageLoader.getInstance().displayImage(imageUrlBg, holder.img, options);
        
		//删除
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list!=null) {
					removePosition = position;
					// Needs a logged-in user from SysApplication, and sends the teacher's id as
					// the favorite to remove.
					removeCollectionTeacher(SysApplication.getUSER_INFO().getUserId(), list.get(position).getTeacherId());
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Posts the form fields fr, userId, favoriteType and favoriteTypeId to Common.URL joined with
	 * the remove_favorite string resource. The reply is handled asynchronously by the handler, and
	 * only exceptions thrown while starting the post are caught and printed here.
	 */
	private void removeCollectionTeacher(String userId, String favoriteTypeId) {
		// The row tapped for this request, removed when its answer arrives.
		final Teacher removed = list.get(removePosition);
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userId);
		params.add("favoriteType", "2");
		params.add("favoriteTypeId", favoriteTypeId);
		try {
			client.post(context, Common.URL+context.getResources().getString(R.string.remove_favorite), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if(response!=null) {
						System.out.println(response.toString());
						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						// Status 1 removes the tapped teacher and refreshes. Status -1 clears the
						// login state. Any other status leaves the list untouched with no message.
						if(jsonModel.getStatus()==1){
							ToastUtil.showShortToast(context, "取消收藏成功");
							// Removes by object rather than by index, so it hits the tapped
							// teacher even if rows shifted while the request was pending.
							list.remove(removed);
							notifyDataSetChanged();
						} else if(jsonModel.getStatus()==-1) {
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context, "请重新登陆");
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Failures are only printed, and the list and login state stay as they were.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					System.out.println(String.valueOf(errorResponse));
				}
				@Override	
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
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
		TextView title;
		RatingBar rb;
		TextView info;
		ImageView delete;
	}
}
