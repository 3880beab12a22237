/*
 * Indicator bound to a ViewFlow; receives its view switches and scroll positions.
 */
package com.android.quxue.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	/**
	 * Set the current ViewFlow.
	 */
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
