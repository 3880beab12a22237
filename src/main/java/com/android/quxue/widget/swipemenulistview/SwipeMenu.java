package com.android.quxue.widget.swipemenulistview;

/**
 * The menu that SwipeMenuCreator.create receives.
 */
public class SwipeMenu {
}
