/*
 * An adapter that binds each CommentInfo to a comment_list_item row showing course name, text and
 * time. Rows are recycled through a Holder kept as the view's tag. refresh swaps in a new list and
 * asks the list view to redraw, and a null list shows no rows.
 */
package com.android.quxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.CommentInfo;

import java.util.List;

/**
 * The user's comments: course name, comment text and time.
 */
public class CommentListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CommentInfo> list;

	public CommentListAdapter(Context context, List<CommentInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the stored reference rather than appending, so the caller passes the full list to
	 * show; null is allowed and gives zero rows.
	 */
	public void refresh(List<CommentInfo> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids are not stable across refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself; the parent is passed
			// only so the layout params resolve.
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
			holder = new Holder();
			holder.course = (TextView) convertView.findViewById(R.id.comment_item_course);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its Holder, so the three findViewById lookups run
			// once per row view.
			holder = (Holder) convertView.getTag();
		}
		CommentInfo commentInfo = list.get(position);
		holder.course.setText(commentInfo.getCourseName());
		holder.content.setText(commentInfo.getCommentContent());
		holder.time.setText(commentInfo.getCommentTime());
		return convertView;
	}

	/**
	 * Caches the row's three text views; created only in getView.
	 */
	private class Holder {
		TextView course;// 课程名
		TextView content;// 评论内容
		TextView time;// 评论时间
	}
}
