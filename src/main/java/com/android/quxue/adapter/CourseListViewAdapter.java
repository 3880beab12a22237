/*
 * Renders a list of courses, one row per CoursesInfo, showing the course name, teacher, area,
 * per-session price and a rounded course icon. Rows reuse their child views through a Holder
 * stored in the row's tag. refresh swaps in a new list and redraws.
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
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.CoursesInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CourseListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<CoursesInfo> list;
	/**
	 * Scratch field overwritten by each getView call, so it holds only the course bound last.
	 */
	private CoursesInfo courseInfo;

	public CourseListViewAdapter(Context context, List<CoursesInfo> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void refresh(List<CoursesInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the CoursesInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up only on first inflation, and recycled rows get them back from
		// the tag, which avoids repeated lookups.
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.course_fragment_list, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.course_img_1);
			holder.title = (TextView) convertView.findViewById(R.id.course_title_1);
			// Despite the id's name, this is a TextView that shows the teacher's name.
			holder.teacher = (TextView) convertView.findViewById(R.id.course_ratingbar_1);
			holder.mark = (TextView) convertView.findViewById(R.id.course_mark_1);
			holder.loc = (TextView) convertView.findViewById(R.id.course_loc_1);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		courseInfo = list.get(position);
		holder.title.setText(courseInfo.getCourseName());
		holder.teacher.setText(courseInfo.getTeacherName());
		holder.loc.setText(courseInfo.getAreaName());
		// Appends the per-session suffix, e.g. an amount of 80 reads "80元/节".
		holder.mark.setText(courseInfo.getCourseAmount()+"元/节");
		
		// The icon path is joined onto Common.URL, and head_defaut shows while loading or on
		// failure, with corners rounded by 10 pixels.
		String imageUrlBg= Common.URL+courseInfo.getCourseIconUrl();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10))/*圆角图片*/
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.head_defaut)
                .showImageOnFail(R.drawable.head_defaut)
                .build();
        ImageLoader.getInstance().displayImage(imageUrlBg, holder.img, options);
		return convertView;
	}
	
	private class Holder {
		ImageView img;
		TextView title;
		TextView teacher;
		TextView mark;
		TextView loc;
	}
}
