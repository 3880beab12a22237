/*
 * Lays out each loaded adapter view at its position times the view's width, and shows one page by
 * setting the horizontal scroll to currentIndex times that width. Page changes come from
 * setSelection, from the snap at the end of a drag and from the auto-flow runnable. Each one goes
 * through loadWindow, which drops children outside the side buffer into a recycle list and asks
 * the adapter for the missing ones, and the indicator is then told of the change. A gesture is
 * claimed once it moves sideways past the touch slop and follows the finger. On release the page
 * is picked by velocity or by the nearest page, and the timer restarts a full period after each
 * gesture.
 */
package com.android.quxue.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Shows its adapter's views side by side, one page at a time: a sideways swipe or the auto-flow
 * timer moves to the neighbour page. Only the pages within the side buffer of the current one are
 * kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Fling threshold in dp per second, turned into pixels in init. At density 2, a release faster
	 * than 1200 px/s moves one page.
	 */
	private static final int SNAP_VELOCITY_DIP = 600;
	/**
	 * Upper bound in ms for a snap animation; snapToScreen derives the actual duration.
	 */
	private static final int MAX_SCROLL_DURATION = 600;

	/**
	 * Told about every page change.
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view the view now shown (null while it is not loaded)
		 * @param position its adapter position
		 */
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private DataSetObserver dataSetObserver;
	/**
	 * Loaded children keyed by adapter position. onLayout uses the key to place each one.
	 */
	private final SparseArray<View> loadedViews = new SparseArray<View>();
	/**
	 * Views dropped from the window. They go back to the adapter as convertView only when it has a
	 * single view type.
	 */
	private final LinkedList<View> recycledViews = new LinkedList<View>();
	private int currentIndex = 0;
	/**
	 * Number of pages kept on each side of the current one. With 2, at most five children exist.
	 */
	private int sideBuffer = 2;
	private long timeSpan = 3000;
	private FlowIndicator indicator;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int maximumVelocity;
	private int snapVelocity;
	private float downX, downY, lastMotionX;
	private boolean dragging = false;

	// The auto-flow timer runs on the main looper while started and attached.
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by startAutoFlowTimer. The runnable reposts itself, and attaching and endTouch restart
	 * it, only while this is true.
	 */
	private boolean autoFlow = false;
	private final Runnable autoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			// The step is skipped while dragging or when there is nothing to page through, but the
			// runnable still reposts so the timer keeps running.
			if (count > 1 && !dragging) {
				int next = currentIndex + 1;
				if (next >= count) {
					// Wraps at the end: straight back to the first page.
					setSelection(0);
				} else {
					// This move is animated, unlike the jump back to the first page at the wrap.
					snapToScreen(next);
				}
			}
			if (autoFlow) {
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Converts the dp-per-second threshold to pixels per second, the unit VelocityTracker
		// reports.
		snapVelocity = (int) (SNAP_VELOCITY_DIP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaches the observer from the previous adapter, so that adapter's changes no longer
		// reset this view.
		if (this.adapter != null && dataSetObserver != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			dataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					// Rebuilds all children but keeps the current page, clamped to the new count.
					resetViews(currentIndex);
				}

				@Override
				public void onInvalidated() {
					resetViews(currentIndex);
				}
			};
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// A new adapter always starts at page 0.
		resetViews(0);
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return loadedViews.get(currentIndex);
	}

	@Override
	public int getSelectedItemPosition() {
		// For a non-empty adapter, the index is kept in 0..count-1 by every method that sets it.
		return getCount() == 0 ? INVALID_POSITION : currentIndex;
	}

	/**
	 * Jumps to the page at position, without animation.
	 */
	@Override
	public void setSelection(int position) {
		int count = getCount();
		if (count == 0) {
			currentIndex = 0;
			return;
		}
		// Clamps into range: with 4 pages, 9 becomes 3 and -1 becomes 0.
		position = Math.max(0, Math.min(position, count - 1));
		// A running snap would otherwise keep moving the scroll away from the page just jumped to.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		currentIndex = position;
		loadWindow();
		scrollTo(currentIndex * getWidth(), 0);
		// Notifies even when the position did not change.
		notifySwitched();
	}

	/**
	 * How many pages on each side of the current one are kept loaded.
	 */
	public void setmSideBuffer(int buffer) {
		// At least one page is always kept on each side.
		sideBuffer = Math.max(1, buffer);
		loadWindow();
	}

	/**
	 * The auto-flow period in milliseconds.
	 */
	public void setTimeSpan(long timeSpan) {
		// Periods below 1 ms are raised to 1.
		this.timeSpan = Math.max(1, timeSpan);
	}

	/**
	 * Moves to the next page every time span, back to the first after the last.
	 */
	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing the callback first leaves at most one pending post when this is called
		// repeatedly.
		handler.removeCallbacks(autoFlowRunnable);
		handler.postDelayed(autoFlowRunnable, timeSpan);
	}

	/**
	 * The indicator is given this view and then every scroll and page change.
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// flowIndicator must be non-null. It gets this view first and then the current page right
		// away.
		indicator.setViewFlow(this);
		indicator.onSwitched(getSelectedView(), currentIndex);
	}

	private void resetViews(int index) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Drops every child and both view caches, so the adapter is asked again for every view in
		// the window.
		removeAllViewsInLayout();
		loadedViews.clear();
		recycledViews.clear();
		int count = getCount();
		currentIndex = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		loadWindow();
		scrollTo(currentIndex * getWidth(), 0);
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), currentIndex);
		}
	}

	/**
	 * Makes the children exactly the pages within the side buffer of the current one.
	 */
	private void loadWindow() {
		int count = getCount();
		// Example: currentIndex 5, sideBuffer 2 and count 7 give from 3 and to 6. With count 0, to
		// is -1, so no view is asked for and a null adapter is never reached.
		int from = Math.max(0, currentIndex - sideBuffer);
		int to = Math.min(count - 1, currentIndex + sideBuffer);
		// Iterates from the end, so removing entry i leaves the indices still to visit unchanged.
		for (int i = loadedViews.size() - 1; i >= 0; i--) {
			int position = loadedViews.keyAt(i);
			if (position < from || position > to) {
				View view = loadedViews.valueAt(i);
				removeViewInLayout(view);
				loadedViews.removeAt(i);
				recycledViews.add(view);
			}
		}
		// Reuse is limited to one view type because a recycled view of another type could
		// otherwise come back as convertView.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int position = from; position <= to; position++) {
			if (loadedViews.get(position) != null) {
				continue;
			}
			View convertView = reuse && !recycledViews.isEmpty() ? recycledViews.removeFirst() : null;
			View view = adapter.getView(position, convertView, this);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Children without layout params fill the view in both directions.
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// addViewInLayout adds no layout request per child; the single requestLayout below
			// covers them all.
			addViewInLayout(view, -1, params, true);
			loadedViews.put(position, view);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		// Every child gets exactly the inner width. Its height is exact under an EXACTLY spec and
		// otherwise follows its own layout height.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding),
				MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec;
			if (heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding),
						MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding,
						child.getLayoutParams().height);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = maxChildHeight + verticalPadding;
			// Wraps to the tallest child plus padding, capped by an AT_MOST size. Example: tallest
			// 300, padding 20 and at most 250 gives 250.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < loadedViews.size(); i++) {
			View child = loadedViews.valueAt(i);
			// Page p starts at p * width, so a scroll of currentIndex * width shows the current
			// page.
			int left = loadedViews.keyAt(i) * width + getPaddingLeft();
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		// Re-aligns the scroll after a size change, but not while a finger or a snap animation is
		// moving it.
		if (!dragging && scroller.isFinished()) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public void computeScroll() {
		// Steps the snap animation once per frame until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Slides to the page; the page counts as current at once.
	 */
	private void snapToScreen(int whichScreen) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
		// currentIndex is set before the animation, so the indicator and getSelectedView already
		// refer to the target page.
		boolean changed = whichScreen != currentIndex;
		currentIndex = whichScreen;
		loadWindow();
		int newX = whichScreen * getWidth();
		int delta = newX - getScrollX();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Duration is 2 ms per pixel plus 1, at most 600. A 200 px move takes 401 ms, and a 720 px
		// page takes 600 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0,
				Math.min(MAX_SCROLL_DURATION, Math.abs(delta) * 2 + 1));
		invalidate();
		if (changed) {
			notifySwitched();
		}
	}

	private void notifySwitched() {
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), currentIndex);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the timer with a full period after reattaching.
		if (autoFlow) {
			handler.removeCallbacks(autoFlowRunnable);
			handler.postDelayed(autoFlowRunnable, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops pending posts while detached; autoFlow stays set, so attaching again resumes the
		// timer.
		handler.removeCallbacks(autoFlowRunnable);
		super.onDetachedFromWindow();
	}

	private boolean isSidewaysDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return dx > touchSlop && dx > dy;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastMotionX = ev.getX();
		if (getParent() != null) {
			// Keeps parents such as a ScrollView from taking the gesture once it is a sideways
			// drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With one page or none, touches are left to the children and the default handling.
		if (getCount() <= 1) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// No page change under the finger.
			handler.removeCallbacks(autoFlowRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && isSidewaysDrag(ev)) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		default:
			break;
		}
		// Returning true once dragging sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() <= 1) {
			return super.onTouchEvent(ev);
		}
		// A fresh gesture starts with an empty velocity history.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && velocityTracker != null) {
			velocityTracker.clear();
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops it where it is, so the finger picks up the page from
			// that position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			dragging = false;
			handler.removeCallbacks(autoFlowRunnable);
			// Claims the gesture so that later moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && isSidewaysDrag(ev)) {
				startDrag(ev);
			}
			if (dragging) {
				int deltaX = (int) (lastMotionX - ev.getX());
				lastMotionX = ev.getX();
				int maxX = (getCount() - 1) * getWidth();
				// Clamps scrolling between the first page and the last.
				int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
				scrollTo(newX, 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, which goes back one page.
				if (velocityX > snapVelocity && currentIndex > 0) {
					snapToScreen(currentIndex - 1);
				} else if (velocityX < -snapVelocity && currentIndex < getCount() - 1) {
					snapToScreen(currentIndex + 1);
				} else {
					// A release too slow for a fling settles on the nearest page.
					snapToDestination();
				}
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				snapToDestination();
			}
			endTouch();
			return true;
		default:
			return true;
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Rounds to the nearest page: width 720 and scrollX 1100 give (1100 + 360) / 720 = 2.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endTouch() {
		// Ends a gesture by releasing the tracker and, when auto-flow is on, restarting the timer
		// for a full period.
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		if (autoFlow) {
			handler.removeCallbacks(autoFlowRunnable);
			handler.postDelayed(autoFlowRunnable, timeSpan);
		}
	}
}
