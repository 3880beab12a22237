// Stand-in for AndBase's com.ab.view.pullview.AbListViewFooter (the library is not served by any
// registry): the load-more footer row of AbPullListView, a spinner and a line of text.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {
	private final LinearLayout content;
	private final ProgressBar progressBar;
	private final TextView tipsText;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());

		content = new LinearLayout(context);
		content.setOrientation(HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		int size = height * 3 / 5;
		content.addView(progressBar, new LinearLayout.LayoutParams(size, size));
		tipsText = new TextView(context);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipsText.setTextColor(0xff666666);
		tipsText.setPadding(size / 3, 0, 0, 0);
		content.addView(tipsText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		setLoading(false);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	/** A hidden footer takes no room in its list. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getVisibility() == GONE) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		tipsText.setText(loading ? "正在加载..." : "查看更多");
	}

	/** Shows or hides the row's content; the row itself stays in the list. */
	void setContentShown(boolean shown) {
		content.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	boolean isContentShown() {
		return content.getVisibility() == View.VISIBLE;
	}
}
