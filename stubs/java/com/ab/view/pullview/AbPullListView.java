// Stand-in for AndBase's com.ab.view.pullview.AbPullListView (the library is not served by any
// registry): a ListView whose first header row is a pull-down refresh header and whose last row is
// a load-more footer. Only the members the app calls are offered.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView implements AbsListView.OnScrollListener {
	// The header follows the finger at this fraction of the pull.
	private static final float PULL_RATIO = 1.8f;

	private AbListViewHeader headerView;
	private AbListViewFooter footerView;
	private AbOnListViewListener listViewListener;
	private OnScrollListener outerScrollListener;

	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean pullRefreshing = false;
	private boolean pullLoading = false;
	private float lastY = -1;
	// Row count when the last load started, and whether the user scrolled since: a load only
	// starts again at the end when new rows came or the user moved the list.
	private int totalAtLoad = -1;
	private boolean scrolledSinceLoad = false;

	public AbPullListView(Context context) {
		super(context);
		init(context);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbPullListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		headerView = new AbListViewHeader(context);
		// Not selectable: taps on these rows reach no OnItemClickListener. The header is row 0,
		// so the first data row is at position 1.
		addHeaderView(headerView, null, false);
		footerView = new AbListViewFooter(context);
		addFooterView(footerView, null, false);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enablePullLoad && !pullLoading && listViewListener != null) {
					startLoadMore();
				}
			}
		});
		super.setOnScrollListener(this);
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		this.listViewListener = listener;
	}

	/** Allows or forbids the pull-down refresh; the header row stays in place either way. */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			pullRefreshing = false;
			headerView.setState(AbListViewHeader.STATE_NORMAL);
			headerView.setVisibleHeight(0);
		}
	}

	/** Shows or hides the load-more footer's content; the footer row stays in place. */
	public void setPullLoadEnable(boolean enable) {
		if (enable && !enablePullLoad) {
			totalAtLoad = -1;
		}
		enablePullLoad = enable;
		if (!enable) {
			pullLoading = false;
			footerView.setLoading(false);
		}
		footerView.setContentShown(enable);
	}

	public void stopRefresh() {
		pullRefreshing = false;
		headerView.setState(AbListViewHeader.STATE_NORMAL);
		headerView.setVisibleHeight(0);
	}

	/** Ends a load; the next one starts when the end of the list comes into view again. */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerView.setLoading(false);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (scrollState != SCROLL_STATE_IDLE) {
			scrolledSinceLoad = true;
		} else {
			checkLoadMore(getFirstVisiblePosition(), getChildCount(), getCount());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/** Starts a load when the footer row is in view below at least one data row. */
	private void checkLoadMore(int first, int visible, int total) {
		if (!enablePullLoad || pullLoading || listViewListener == null) {
			return;
		}
		int dataRows = total - getHeaderViewsCount() - getFooterViewsCount();
		if (dataRows <= 0 || visible <= 0 || first + visible < total) {
			return;
		}
		if (total == totalAtLoad && !scrolledSinceLoad) {
			return;
		}
		startLoadMore();
	}

	private void startLoadMore() {
		pullLoading = true;
		totalAtLoad = getCount();
		scrolledSinceLoad = false;
		footerView.setLoading(true);
		// Called after the current layout pass, so the listener may change the adapter freely.
		post(new Runnable() {
			@Override
			public void run() {
				if (pullLoading && listViewListener != null) {
					listViewListener.onLoadMore();
				}
			}
		});
	}

	private boolean canPull() {
		return enablePullRefresh && headerView.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (canPull() && getFirstVisiblePosition() == 0
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				int height = headerView.getVisibleHeight() + (int) (deltaY / PULL_RATIO);
				headerView.setVisibleHeight(height);
				if (!pullRefreshing) {
					headerView.setState(height > headerView.getContentHeight()
							? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
				}
				setSelection(0);
			}
			break;
		default:
			lastY = -1;
			if (canPull() && getFirstVisiblePosition() == 0) {
				if (!pullRefreshing
						&& headerView.getVisibleHeight() > headerView.getContentHeight()) {
					pullRefreshing = true;
					headerView.setState(AbListViewHeader.STATE_REFRESHING);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				headerView.setVisibleHeight(pullRefreshing ? headerView.getContentHeight() : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
