package com.zalrotec.listview.head;

import com.zalrotec.listview.head.indicator.PtrIndicator;

/**
 * Lets views follow each refresh stage (reset, prepare, begin, complete) and every position
 * change.
 */
public interface PtrUIHandler {

    /**
     * When the content view has redrawn back to the top position
     * <p/>
     * do some reset work
     */
    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * When refresh begin
     */
    void onUIRefreshBegin(final PtrFrameLayout frame);

    /**
     * When refresh complete
     */
    void onUIRefreshComplete(final PtrFrameLayout frame);

    /**
     * When position change
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
