package com.android.quxue.widget.tabview;

import android.content.Context;

import com.android.quxue.model.json.CourseTypeDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories (分类) tab: 全部, then the course types given to setAdapter.
 */
public class CourseTypeDetailsView extends OptionListView {

	/**
	 * Told the chosen option: its value ("0" for 全部) and its text.
	 */
	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	private OnSelectListener onSelectListener;

	public CourseTypeDetailsView(Context context) {
		super(context);
		setAdapter(null);
	}

	/**
	 * Lists 全部 ("0") and then the given course types (the data of get_course_type_details).
	 */
	public void setAdapter(List<CourseTypeDetails> courseTypes) {
		List<String> ids = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		ids.add("0");
		texts.add("全部");
		if (courseTypes != null) {
			for (CourseTypeDetails courseType : courseTypes) {
				ids.add(courseType.getCourseTypeId());
				texts.add(courseType.getCourseTypeName());
			}
		}
		adapter.setOptions(ids, texts);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onOptionClick(String id, String text) {
		if (onSelectListener != null) {
			onSelectListener.getValue(id, text);
		}
	}
}
