/*
 * Frame layout that inflates a progress layout into itself and lets callers set its text and show
 * or hide it.
 */
package com.android.quxue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.quxue.R;

public class ProgressView extends FrameLayout {
	private View view;
	private TextView textView;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passing this as root attaches the layout to this frame and returns this frame, so show
		// and hide toggle the whole widget.
		view = LayoutInflater.from(context).inflate(R.layout.progress, this);
		textView = (TextView) view.findViewById(R.id.textId);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}

}
