/*
 * Shows teachers as rows with a rounded head image, name, star rating, area and a one-line remark.
 * getView reuses rows through a Holder kept in the view tag. It fills the texts, then loads the
 * head image with the Universal Image Loader singleton from Common.URL plus the teacher's relative
 * head path. refresh swaps in a new list and redraws.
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
import com.android.quxue.model.TeachersInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class TeacherListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<TeachersInfo> list;
	private Context context = null;
	/**
	 * Overwritten on each getView call, so it only ever holds the most recently bound teacher.
	 */
	private TeachersInfo teachersInfo;

	public TeacherListViewAdapter(Context context, List<TeachersInfo> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void refresh(List<TeachersInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty view rather than an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the TeachersInfo object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated and their child views looked up only on first use; recycled rows take
		// the cached Holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_listview_item, null);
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

		teachersInfo = list.get(position);
		holder.title.setText(teachersInfo.getTeacherName());
		// The score is turned into a double and rounded up to a whole star, so a score of 3.2
		// shows 4 stars and 4.0 stays at 4.
		holder.rb.setRating((float) Math.ceil(Double.valueOf(teachersInfo.getTeacherGoal())));
		holder.loc.setText(teachersInfo.getAreaName());
		holder.mark.setText(teachersInfo.getOneWord());
		
		// The stored head path is relative and is joined to the base URL. The options cache images
		// in memory and on disk, round the corners with a radius of 10, decode as RGB_565, and
		// show the default head while loading and when loading fails.
		String imageUrlBg = Common.URL + teachersInfo.getHeadUrl();
		// 直接创建要给配置类为imageLoader使用
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.head_defaut)
				.showImageOnFail(R.drawable.head_defaut).build();
		// 直接使用imageLoader加载图片
		ImageLoader.getInstance().displayImage(imageUrlBg, holder.img, options);

		return convertView;
	}

	private class Holder {
		ImageView img;// 缩略图
		TextView title;// 标题
		RatingBar rb;// 评价 星级
		TextView mark;// 文字评价
		TextView loc;// 地点
	}
}
