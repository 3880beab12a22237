/*
 * A FrameLayout whose three constructors only pass their arguments on, so it measures and lays out
 * children exactly as FrameLayout does.
 */
package com.zalrotec.listview.head;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-to-refresh container named by PtrHandler and PtrUIHandler.
 */
public class PtrFrameLayout extends FrameLayout {

	public PtrFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this form when the view is declared in XML.
	 */
	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
