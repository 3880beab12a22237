/*
 * Shows every order of the user in a pull-to-refresh list loaded page by page, and opens
 * OrderSubmitActivity for a tapped order. initView builds the adapter over the shared list, wires
 * the pull listeners and the item click, then asks for page 1. getOrderList posts the page request
 * to Common.URL plus the get_order_list string. Its response handler either replaces list
 * (refresh) or appends to it (load more), hands it to the adapter, turns load-more off once the
 * server's page total is reached and advances pageIndex. The listeners and the response handler
 * share list, pageIndex and the list view.
 */
package com.android.quxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.activity.OrderSubmitActivity;
import com.android.quxue.adapter.OrderAllListAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.OrderInfo;
import com.android.quxue.model.OrderListInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 
 * 类描述：全部订单
 */
public class OrderAllFragment extends Fragment {
	private View view;
	private Context context;
	private BaseHttpClient client;
	private OrderAllListAdapter orderAllListAdapter;
	private AbPullListView abPullListView;
	/**
	 * Backs the adapter and the item click; a refresh swaps in a new list object, and later
	 * appends go to that current reference.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_all, container, false);
		context = getActivity();
		initView();
		return view;
	}

	private void initView() {
		this.client = BaseHttpClient.getInstance();
		this.context = getActivity();
		abPullListView = (AbPullListView) view
				.findViewById(R.id.order_all_listview);

		this.orderAllListAdapter = new OrderAllListAdapter(context, list);

		abPullListView.setPullRefreshEnable(true);
		abPullListView.setPullLoadEnable(true);

		abPullListView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		abPullListView
				.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));

		// 设置监听器
		abPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Restarting at page 1 makes the response handler replace the list, and the page
				// counter starts over.
				pageIndex = 1;
				getOrderList(-1, pageIndex, pageSize, true);
				// The header is stopped right after the request is issued, not when its response
				// arrives.
				abPullListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Only load-more checks the network first; refresh sends its request regardless.
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
				} else {					
					getOrderList(-1, pageIndex, pageSize, false);
				}
			}
		});
		
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context, OrderSubmitActivity.class);
				// The pull header takes position 0, so the first order arrives as position 1 and
				// maps to list.get(0).
				intent.putExtra("orderNo", list.get(position-1).getOrderNo());
				intent.putExtra("orderType", list.get(position-1).getOrderType());
				startActivity(intent);		
			}
			
		});

		// 使用适配器
		abPullListView.setAdapter(orderAllListAdapter);

		pageIndex = 1;
		getOrderList(-1, pageIndex, pageSize, true);
	}
	
	/**
	 * Next page to request; reset to 1 by refresh and bumped only after a successful page.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	/**
	 * 获取订单列表
	 * @param orderStatus 订单状态
	 * @param index 页码
	 * @param size 页容量
	 * @param isRef 是否为刷新
	 */
	private void getOrderList(int orderStatus, int index, int size,
			final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("orderStatus", "");
		params.add("pageIndex", String.valueOf(index));
		params.add("pageSize", String.valueOf(size));
		params.add("fr", "android");
		try {
			client.post(
					context,
					Common.URL
							+ context.getResources()
									.getString(R.string.get_order_list), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// Status 1 means data came back; -1 clears the login state and
								// asks for a new login; any other status changes nothing but still
								// stops the footer.
								if (jsonModel.getStatus() == 1) {
									if (!isRef) {
										for(OrderInfo order: parseOrderListInfo(jsonModel.getData()).getOrders()){
											list.add(order);
										}
										orderAllListAdapter.refresh(list);
									}else{
										list = parseOrderListInfo(jsonModel.getData()).getOrders();
										orderAllListAdapter.refresh(list);
										// 刷新时恢复加载更多（同 TeacherFragment）
										abPullListView.setPullLoadEnable(true);
									}
									// Worked example with a page total of 3: refresh loads page 1
									// (3 <= 1 is false, pageIndex becomes 2), and two load-mores
									// fetch pages 2 and 3. After page 3 the check 3 <= 3 disables
									// load-more and pageIndex becomes 4.
									if (parseOrderListInfo(jsonModel.getData())
											.getPageTotal() <= pageIndex) {
										abPullListView.setPullLoadEnable(false);
									}
									pageIndex++;
								} else if (jsonModel.getStatus() == -1) {
									// 未登陆
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
								}
							}
							abPullListView.stopLoadMore();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// On failure pageIndex is left as is, so the next load-more asks for
							// the same page again.
							abPullListView.stopLoadMore();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							abPullListView.stopLoadMore();
						}
					});
		} catch (ClientProtocolException e) {
			// Exceptions from post are only printed; list and pageIndex stay unchanged.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析订单列表数据
	 * 
	 * @param data
	 * @return
	 */
	private OrderListInfo parseOrderListInfo(String data) {
		Gson gson = new Gson();
		OrderListInfo detail = gson.fromJson(data, OrderListInfo.class);
		return detail;
	}
}
