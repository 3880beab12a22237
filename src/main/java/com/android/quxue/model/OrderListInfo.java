/*
 * Holds one page of orders plus the total page count; a missing order list reads as empty.
 */
package com.android.quxue.model;

import java.util.ArrayList;
import java.util.List;

/** The get_order_list data. */
public class OrderListInfo {
	private List<OrderInfo> orders;
	private int pageTotal;

	public List<OrderInfo> getOrders() { return orders != null ? orders : new ArrayList<OrderInfo>(); }
	public int getPageTotal() { return pageTotal; }
}
