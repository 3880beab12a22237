/*
 * Title bar that inflates a layout holding a title, a back image, a right text and a right button,
 * and forwards each of the three clicks to the hosting Context through Callbacks. Setters change
 * the texts, and the show methods switch a view between VISIBLE and GONE. Both constructors store
 * the Context before initView, since initView reads it for the cast and the inflater.
 */
package com.android.quxue.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.quxue.R;

public class TitleView extends FrameLayout {
	/**
	 * Implemented by the Context that creates this view; one method per clickable part of the bar.
	 */
	public interface Callbacks {
		
		public void onBackClick();

		public void onRightTextClick();

		public void onRightBtClick();
	}
	private Context context;
	private TextView 	title;
	private TextView		rightText;
	private Button			rightBt;
	private ImageView 		back;
	private Callbacks 		callbacks;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		initView();
	}

	public TitleView(Context context) {
		super(context);

		this.context = context;

		initView();
	}

	private void initView() {
		// The cast throws ClassCastException when the Context does not implement Callbacks, so
		// every host of this view must implement it.
		callbacks = (Callbacks) context;

		// Inflated without a parent, so it is attached below with explicit match-parent params to
		// fill this frame.
		View view = LayoutInflater.from(context).inflate(R.layout.title_view,
				null);

		title = (TextView) view.findViewById(R.id.title_text);
		rightText = (TextView) view.findViewById(R.id.title_right_text);
		back = (ImageView) view.findViewById(R.id.title_back);
		rightBt = (Button) view.findViewById(R.id.title_right_bt);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		addView(view, lp1);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callbacks != null) {
					callbacks.onBackClick();
				}
			}
		});

		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callbacks != null) {
					callbacks.onRightTextClick();
				}
			}
		});
		
		rightBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callbacks != null) {
					callbacks.onRightBtClick();
				}
			}
		});
		
	}

	/**
	 * Text setters skip a null view, so a layout lacking that id leaves the call with no effect.
	 */
	public void setTitle(String t) {
		if (title != null) {
			title.setText(t);
		}
	}

	public void setRightText(String t) {
		if (rightText != null) {
			rightText.setText(t);
		}
	}
	
	public void setRightBt(String t){
		if (rightBt != null) {
			rightBt.setText(t);
		}
	}

	/**
	 * GONE also drops the view from layout, so neighbouring views can take its space.
	 */
	public void setBackShow(boolean show) {
		if (show) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}
	}
	
	public void setRightBtshow(boolean show){
		if (show) {
			rightBt.setVisibility(View.VISIBLE);
		} else {
			rightBt.setVisibility(View.GONE);
		}
	}

	public void setRightTextShow(boolean show) {
		if (show) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
	}
}
