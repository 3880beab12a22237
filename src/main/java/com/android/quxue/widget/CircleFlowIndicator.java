/*
 * Draws a centred row of dots for the pages of a ViewFlow, reading the page count from that
 * ViewFlow's adapter each time it measures and draws. setViewFlow and onSwitched store the
 * selected position and then request both a new layout and a redraw, so the row's width follows a
 * changing page count. Scrolling changes nothing here. onMeasure asks for the row width plus the
 * ring stroke and the padding on both sides, and onDraw centres the row in whatever size it was
 * given.
 */
package com.android.quxue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of its ViewFlow, laid out in a centred row; the current page's dot is filled,
 * the others are rings.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private static final int DOT_COLOR = 0xFFFF6600;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float spacing;
	private ViewFlow viewFlow;
	private int currentPosition = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 6 * density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(DOT_COLOR);
		inactivePaint.setStyle(Paint.Style.STROKE);
		// The ring stroke is at least one pixel wide and grows with the density.
		inactivePaint.setStrokeWidth(Math.max(1, density));
		inactivePaint.setColor(DOT_COLOR);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// A ViewFlow with no pages reports INVALID_POSITION, and clamping to 0 keeps the stored
		// position non-negative.
		currentPosition = Math.max(0, view.getSelectedItemPosition());
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		// The page count may have changed with the adapter, and with it the width.
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// The dots change on page switches only.
	}

	private int getCount() {
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return 0;
		}
		return viewFlow.getAdapter().getCount();
	}

	private float getRowWidth(int count) {
		// Example: three dots at density 2 (radius 8, spacing 12) give 3 * 16 + 2 * 12 = 72 px.
		return count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stroke width is rounded up to whole pixels and added on each side, on top of the row
		// size.
		int strokePad = (int) Math.ceil(inactivePaint.getStrokeWidth());
		int wantedWidth = (int) Math.ceil(getRowWidth(getCount())) + 2 * strokePad
				+ getPaddingLeft() + getPaddingRight();
		int wantedHeight = (int) Math.ceil(2 * radius) + 2 * strokePad
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// x is the centre of the first dot: the left edge of the centred row plus one radius. Each
		// later dot is a diameter plus the spacing further right.
		float x = getPaddingLeft() + (contentWidth - getRowWidth(count)) / 2 + radius;
		float y = getPaddingTop() + contentHeight / 2f;
		for (int i = 0; i < count; i++) {
			if (i == currentPosition) {
				canvas.drawCircle(x, y, radius, activePaint);
			} else {
				// The ring's radius is pulled in by half the stroke, so its outer edge lines up
				// with a filled dot's edge. At density 2 this gives 8 - 1 = 7.
				canvas.drawCircle(x, y, radius - inactivePaint.getStrokeWidth() / 2, inactivePaint);
			}
			x += 2 * radius + spacing;
		}
	}
}
