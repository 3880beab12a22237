/*
 * Callback that builds the contents of the SwipeMenu it is given.
 */
package com.android.quxue.widget.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
