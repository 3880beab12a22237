package com.zalrotec.listview.head.indicator;

/**
 * The pull position state handed to PtrUIHandler.onUIPositionChange.
 */
public class PtrIndicator {
}
