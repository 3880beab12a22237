/*
 * Shows a teacher's courses as rows with the course name, price per lesson, lesson count and a
 * booking button. getView reuses recycled rows through a Holder kept in the view tag, fills the
 * texts, and attaches a click listener bound to that row's course. A tap opens
 * AppointmentsActivity with the course as a serializable extra when SysApplication reports a login
 * with user info present; otherwise it opens LoginActivity. refresh swaps in a new list and
 * redraws.
 */
package com.android.quxue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.activity.AppointmentsActivity;
import com.android.quxue.activity.LoginActivity;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.SysApplication;

import java.util.List;

public class TeacherCourseListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<CoursesInfo> list;
	private Context context = null;
	/**
	 * Overwritten on every getView call, so after a scroll it holds only the last bound row.
	 */
	private CoursesInfo courseInfo;

	public TeacherCourseListAdapter(Context context, List<CoursesInfo> list) {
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
		// The list must be non-null, because size() is called on it without a check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CoursesInfo at that position.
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
		// Rows are inflated and their child views looked up only once; later recycled rows take
		// the cached Holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_teacher_course, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.item_teacher_course_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_teacher_course_time);
			holder.price = (TextView) convertView.findViewById(R.id.item_teacher_course_price);
			holder.btn = (Button) convertView.findViewById(R.id.item_teacher_course_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		courseInfo = list.get(position);
		holder.name.setText(courseInfo.getCourseName());
		// For example, an amount of 80 is shown as "80元/节".
		holder.price.setText(courseInfo.getCourseAmount() + "元/节");
		holder.time.setText(courseInfo.getCourseTimeTotal() + "课时");
		// 绑定本行的课程，避免点击时取到最后绑定的那一项
		final CoursesInfo rowCourseInfo = courseInfo;
		// Each bind sets a new listener that replaces the old one, so a recycled button always
		// acts on the row it now shows.
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the login flag and a non-null user are required; if either fails, the user
				// is sent to log in and no course is passed.
				if (SysApplication.getLoginState() && SysApplication.getUSER_INFO() != null) {
					Intent intent = new Intent(context, AppointmentsActivity.class);
					Bundle data = new Bundle();
					data.putSerializable("course", rowCourseInfo);
					intent.putExtras(data);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class Holder {
		TextView name;// 课程名字
		TextView time;// 课程时间
		TextView price;// 课程价格
		Button btn;// 立即预约按钮
	}
}
