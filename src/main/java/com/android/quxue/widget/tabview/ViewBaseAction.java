/*
 * Contract for views that can be shown and hidden on request.
 */
package com.android.quxue.widget.tabview;

public interface ViewBaseAction {
	public void show();

	public void hide();
}
