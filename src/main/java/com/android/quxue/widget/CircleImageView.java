/*
 * Forwards the plain and the XML constructors to the library class and adds no behaviour of its
 * own.
 */
package com.android.quxue.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for de.hdodenhof's round ImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
