package com.android.quxue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A header shown above the first row of a RecyclerView that scrolls away with the list.
 * <p>
 * attachTo puts the RecyclerView and this header into one frame in the RecyclerView's place. The
 * first row's items are pushed down by the header's height (an item decoration), and the header
 * follows the top of that row. Vertical drags that start on the header scroll the list.
 */
public class RecyclerViewHeader extends FrameLayout {
	private RecyclerView recyclerView;
	private final int touchSlop;
	private float downX, downY;
	private boolean forwarding = false;
	private boolean downForwarded = false;

	public RecyclerViewHeader(Context context) {
		this(context, null);
	}

	public RecyclerViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * A header holding the given layout.
	 */
	public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
		RecyclerViewHeader header = new RecyclerViewHeader(context);
		LayoutInflater.from(context).inflate(layoutRes, header, true);
		return header;
	}

	/**
	 * Shows this header above the list's first row. The list must already be in a layout; call this
	 * once, after setLayoutManager.
	 */
	public void attachTo(RecyclerView recycler) {
		if (recyclerView != null) {
			throw new IllegalStateException("RecyclerViewHeader is already attached");
		}
		ViewGroup parent = (ViewGroup) recycler.getParent();
		if (parent == null) {
			throw new IllegalStateException("The RecyclerView must have a parent");
		}
		recyclerView = recycler;
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}

		// The frame takes the list's place, size and visibility.
		int index = parent.indexOfChild(recycler);
		ViewGroup.LayoutParams params = recycler.getLayoutParams();
		parent.removeView(recycler);
		HeaderFrame frame = new HeaderFrame(getContext());
		frame.setId(View.generateViewId());
		frame.setVisibility(recycler.getVisibility());
		if (parent instanceof RelativeLayout && recycler.getId() != View.NO_ID) {
			// Siblings placed relative to the list are placed relative to the frame.
			for (int i = 0; i < parent.getChildCount(); i++) {
				ViewGroup.LayoutParams lp = parent.getChildAt(i).getLayoutParams();
				if (lp instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
					int[] rules = rlp.getRules();
					for (int verb = 0; verb < rules.length; verb++) {
						if (rules[verb] == recycler.getId()) {
							rlp.addRule(verb, frame.getId());
						}
					}
				}
			}
		}
		frame.addView(recycler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		if (params != null) {
			parent.addView(frame, index, params);
		} else {
			parent.addView(frame, index);
		}

		recycler.addItemDecoration(new HeaderDecoration());
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				updatePosition();
			}
		});
		updatePosition();
	}

	/** The items that share the first row: one per span. */
	private int getFirstRowCount() {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof StaggeredGridLayoutManager) {
			return ((StaggeredGridLayoutManager) manager).getSpanCount();
		}
		if (manager instanceof GridLayoutManager) {
			return ((GridLayoutManager) manager).getSpanCount();
		}
		return 1;
	}

	private int getHeaderHeight() {
		return getVisibility() == GONE ? 0 : getMeasuredHeight();
	}

	/** Puts the header just above the first row, or out of sight once that row scrolled away. */
	private void updatePosition() {
		if (recyclerView == null) {
			return;
		}
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		float y;
		if (manager == null || adapter == null || adapter.getItemCount() == 0
				|| recyclerView.getChildCount() == 0) {
			y = recyclerView.getPaddingTop();
		} else {
			int firstRow = getFirstRowCount();
			boolean found = false;
			int top = Integer.MAX_VALUE;
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				View child = recyclerView.getChildAt(i);
				int position = recyclerView.getChildLayoutPosition(child);
				if (position != RecyclerView.NO_POSITION && position < firstRow) {
					found = true;
					int margin = child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
							? ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin : 0;
					top = Math.min(top, manager.getDecoratedTop(child) - margin
							+ (int) child.getTranslationY());
				}
			}
			y = found ? top : -getHeight();
		}
		y += recyclerView.getTop() + recyclerView.getTranslationY();
		if (getTranslationY() != y) {
			setTranslationY(y);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (recyclerView != null && h != oldh) {
			// The first row's offset is the header's height.
			post(new Runnable() {
				@Override
				public void run() {
					if (!recyclerView.isComputingLayout()) {
						recyclerView.invalidateItemDecorations();
					}
				}
			});
		}
	}

	private boolean isVerticalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return dy > touchSlop && dy > dx;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (recyclerView == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			forwarding = false;
			downForwarded = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!forwarding && isVerticalDrag(ev)) {
				forwarding = true;
				downForwarded = false;
			}
			return forwarding;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (recyclerView == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			forwarding = false;
			downForwarded = false;
			// Keep the gesture, in case it turns into a vertical drag.
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && !forwarding && isVerticalDrag(ev)) {
			forwarding = true;
			downForwarded = false;
		}
		if (forwarding) {
			if (!downForwarded) {
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				down.setLocation(downX, downY);
				forwardToList(down);
				down.recycle();
				downForwarded = true;
			}
			forwardToList(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			forwarding = false;
			downForwarded = false;
		}
		return true;
	}

	/** Hands the event to the list in the list's own coordinates. */
	private void forwardToList(MotionEvent ev) {
		MotionEvent event = MotionEvent.obtain(ev);
		event.offsetLocation(getLeft() + getTranslationX() - recyclerView.getLeft()
				- recyclerView.getTranslationX(), getTop() + getTranslationY() - recyclerView.getTop()
				- recyclerView.getTranslationY());
		recyclerView.onTouchEvent(event);
		event.recycle();
	}

	/** Pushes the first row down by the header's height, and keeps the header on that row. */
	private class HeaderDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			int position = parent.getChildLayoutPosition(view);
			if (position != RecyclerView.NO_POSITION && position < getFirstRowCount()) {
				outRect.set(0, getHeaderHeight(), 0, 0);
			} else {
				outRect.set(0, 0, 0, 0);
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			updatePosition();
		}
	}

	/** Holds the list and the header; it is shown or hidden with the list. */
	private class HeaderFrame extends FrameLayout {
		HeaderFrame(Context context) {
			super(context);
		}

		@Override
		protected void onChildVisibilityChanged(View child, int oldVisibility, int newVisibility) {
			super.onChildVisibilityChanged(child, oldVisibility, newVisibility);
			if (child == recyclerView && getVisibility() != newVisibility) {
				setVisibility(newVisibility);
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			updatePosition();
		}
	}
}
