// Stand-in for AndBase's com.ab.view.listener.AbOnListViewListener (the library is not served by any
// registry): the refresh / load-more callbacks of AbPullListView.
package com.ab.view.listener;

public interface AbOnListViewListener {

	/** The refresh header was pulled down and released. */
	void onRefresh();

	/** The list reached its end while loading more is enabled. */
	void onLoadMore();
}
