/*
 * A PagerAdapter over a fixed list of views built beforehand. Each page's key object is the view
 * itself, added to the container when the page is created and removed when it is destroyed. A null
 * list gives zero pages.
 */
package com.android.quxue.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Pages the given views, one view a page. */
public class BasePagerAdapter extends PagerAdapter {
	private final ArrayList<View> views;

	public BasePagerAdapter(ArrayList<View> views) {
		// A null argument becomes an empty list, so getCount never dereferences null.
		this.views = views != null ? views : new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view as the page's key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
