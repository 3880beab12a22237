/*
 * An adapter that lists an organisation's teachers using the course row layout. Each bind sets the
 * name, an area line, a one-line remark, a star rating rounded up from the text score, and a head
 * image. Rows are recycled through a Holder stored as the view tag. One set of image options,
 * built in the constructor, serves every row, and a null list shows no rows.
 */
package com.android.quxue.adapter;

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
import com.android.quxue.model.Teacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * An organisation's teachers, in the rows of the teacher list: head, name, stars, one-line
 * remark and area. Row position is the list index.
 */
public class OrgTeacherListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Teacher> list;
	private DisplayImageOptions options;

	public OrgTeacherListAdapter(Context context, List<Teacher> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Built once and shared by all rows: memory and disk caching on, corners rounded with a
		// radius of 10, RGB_565 at 2 bytes a pixel, and the default head while loading or on
		// failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.head_defaut).showImageOnFail(R.drawable.head_defaut).build();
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
			// The course row layout is reused, so course_title holds the name, course_mark the
			// one-line remark and course_loc the area.
			convertView = inflater.inflate(R.layout.course_listview_item, parent, false);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.course_img);
			holder.title = (TextView) convertView.findViewById(R.id.course_title);
			holder.rb = (RatingBar) convertView.findViewById(R.id.course_ratingbar);
			holder.mark = (TextView) convertView.findViewById(R.id.course_mark);
			holder.loc = (TextView) convertView.findViewById(R.id.course_loc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Teacher teacher = list.get(position);
		holder.title.setText(teacher.getTeacherName());
		// The score is rounded up, as in the teacher list: "4.2" shows 5 stars.
		holder.rb.setRating((float) Math.ceil(parseGoal(teacher.getTeacherGoal())));
		holder.loc.setText(teacher.getAreaName());
		holder.mark.setText(teacher.getOneWord());
		// The head path is relative to the server.
		ImageLoader.getInstance().displayImage(Common.URL + teacher.getHeadUrl(), holder.img, options);
		return convertView;
	}

	/** A missing or non-numeric score counts as 0. */
	private double parseGoal(String goal) {
		// Values are trimmed first, so " 3.5 " parses as 3.5.
		if (goal == null) {
			return 0;
		}
		try {
			return Double.parseDouble(goal.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Caches the row's five views; created only in getView.
	 */
	private class Holder {
		ImageView img;// 头像
		TextView title;// 姓名
		RatingBar rb;// 评价 星级
		TextView mark;// 一句话简介
		TextView loc;// 地区
	}
}
