// Stand-in for the old SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served by any
// registry): the menu layout lies behind the activity's content; toggle() slides the content aside
// by the menu's width to show it, or back to hide it. Only the members the app calls are offered.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** The menu is on the left of the content. */
	public static final int LEFT = 0;
	/** A sideways swipe anywhere on the content opens or closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** attachToActivity: slide the activity's content view (below the title bar). */
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behindView;
	private final AboveView aboveView;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindWidth;
	private float fadeDegree;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		behindView = new FrameLayout(context);
		behindView.setVisibility(View.INVISIBLE);
		behindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 5;
		addView(behindView, new FrameLayout.LayoutParams(behindWidth,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		aboveView = new AboveView(context);
		addView(aboveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) behindView.getLayoutParams();
		lp.width = width;
		behindView.setLayoutParams(lp);
		if (menuShowing) {
			aboveView.setTranslationX(width);
		}
	}

	/** How much the menu darkens while it slides; the menu here shows at once, so it is kept only. */
	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0f, Math.min(1f, degree));
	}

	/**
	 * Moves the activity's content (SLIDING_CONTENT) or the whole window content (any other value)
	 * into this view and puts this view in its place, so the activity's findViewById also finds
	 * the menu's views.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		ViewGroup host;
		if (slideStyle == SLIDING_CONTENT) {
			host = (ViewGroup) activity.findViewById(android.R.id.content);
		} else {
			host = (ViewGroup) activity.getWindow().getDecorView();
		}
		View content = host.getChildAt(0);
		if (content != null) {
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			host.removeView(content);
			if (lp instanceof FrameLayout.LayoutParams) {
				aboveView.addView(content, lp);
			} else {
				aboveView.addView(content, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		host.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout behind the content. */
	public void setMenu(int res) {
		behindView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behindView, true);
	}

	/** Shows the menu if it is hidden, hides it if it is shown. */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		menuShowing = true;
		behindView.setVisibility(View.VISIBLE);
		aboveView.setTranslationX(mode == LEFT ? behindWidth : -behindWidth);
	}

	private void showContent() {
		menuShowing = false;
		aboveView.setTranslationX(0);
		behindView.setVisibility(View.INVISIBLE);
	}

	/** Holds the content; while the menu is shown a tap on it closes the menu. */
	private class AboveView extends FrameLayout {
		private final int swipeSlop;
		private float downX, downY;
		private boolean swiped;

		AboveView(Context context) {
			super(context);
			// Larger than the touch slop, so a child that scrolls sideways claims the gesture first.
			swipeSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiped = false;
				return menuShowing;
			case MotionEvent.ACTION_MOVE:
				if (menuShowing) {
					return true;
				}
				return touchModeAbove == TOUCHMODE_FULLSCREEN && isOpeningSwipe(ev);
			default:
				return false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiped = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!swiped && !menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN
						&& isOpeningSwipe(ev)) {
					swiped = true;
					showMenu();
				} else if (!swiped && menuShowing && downX - ev.getX() > swipeSlop) {
					swiped = true;
					showContent();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!swiped && menuShowing) {
					showContent();
				}
				return true;
			default:
				return true;
			}
		}

		private boolean isOpeningSwipe(MotionEvent ev) {
			float dx = ev.getX() - downX;
			float dy = Math.abs(ev.getY() - downY);
			if (mode != LEFT) {
				dx = -dx;
			}
			return dx > swipeSlop && dx > dy * 2;
		}
	}
}
