// Stand-in for AndBase's com.ab.view.pullview.AbListViewHeader (the library is not served by any
// registry): the refresh header row of AbPullListView, a spinner and a line of text whose visible
// height follows the pull.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private final LinearLayout content;
	private final ProgressBar progressBar;
	private final TextView tipsText;
	private final int contentHeight;
	private int state = STATE_NORMAL;

	public AbListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());

		content = new LinearLayout(context);
		content.setOrientation(HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		int size = contentHeight * 3 / 5;
		content.addView(progressBar, new LinearLayout.LayoutParams(size, size));
		tipsText = new TextView(context);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipsText.setTextColor(0xff666666);
		tipsText.setPadding(size / 3, 0, 0, 0);
		content.addView(tipsText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Collapsed until pulled.
		addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setState(STATE_NORMAL);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	/** A hidden header takes no room in its list. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getVisibility() == GONE) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	int getContentHeight() {
		return contentHeight;
	}

	int getVisibleHeight() {
		return content.getLayoutParams().height;
	}

	void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		lp.height = Math.max(0, height);
		content.setLayoutParams(lp);
	}

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
		switch (state) {
		case STATE_READY:
			progressBar.setVisibility(View.GONE);
			tipsText.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			tipsText.setText("正在刷新...");
			break;
		default:
			progressBar.setVisibility(View.GONE);
			tipsText.setText("下拉刷新");
			break;
		}
	}
}
