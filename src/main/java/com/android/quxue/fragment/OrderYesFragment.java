/*
 * Lists the orders the server returns for order status 1 in pages, with pull-to-refresh and
 * pull-up loading, and opens OrderSubmitActivity for a tapped order. initView, called from
 * onCreateView, sets up the list view, the adapter and the listeners, then fetches page 1.
 * getOrderList sends the request and, in its asynchronous handler, either replaces the list
 * (refresh) or appends to it (load-more), updating the adapter. The pageIndex field ties these
 * together: a refresh resets it to 1, each successful page increments it, and reaching pageTotal
 * disables further loading.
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
 * 已付款的订单
 *
 */
public class OrderYesFragment extends Fragment {
     
	private View view;
	private Context context;
	private AbPullListView abPullListView;
    //加载界面的Adapter
	private OrderAllListAdapter orderAllListAdapter;
	/**
	 * Holds the rows shown by the adapter and read by the click listener; a refresh swaps in the
	 * parsed list object, so later appends go to that new list.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	private BaseHttpClient client;
	
	/**
	 * Page number the next request sends; it only grows in the status-1 branch of the response
	 * handler.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.fragment_order_yes, container, false);
		 context = getActivity();
		 
		 initView();
		return view;
	}

	//初始化View
	private void initView() {
		client = BaseHttpClient.getInstance();
		context = getActivity();
		
		abPullListView = (AbPullListView) view.findViewById(R.id.order_yes_listview);
		orderAllListAdapter = new OrderAllListAdapter(context,list);
        //设置可以下拉刷新和上拉加载
		abPullListView.setPullRefreshEnable(true);
		// Enabled here, disabled by getOrderList when the last page is reached, and re-enabled on
		// each refresh.
		abPullListView.setPullLoadEnable(true);
		
		//设置进度条的样式
		abPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
				
		//用于更新下拉刷新和上拉更多适配器
		abPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			//下拉刷新
			@Override
			public void onRefresh() {
				// A refresh always starts again from page 1, and pageIndex becomes 2 once that
				// page succeeds.
				pageIndex = 1;
				getOrderList(1,pageIndex,pageSize,true);
				
				// Called right after the request is queued, before any response has been handled.
				abPullListView.stopRefresh();
			}
			//上拉加载更多数据
			@Override
			public void onLoadMore() {
				// With no network, only a short toast is shown and nothing is fetched.
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
				}else{
					// Uses the current pageIndex, for example 3 after two pages have loaded.
					getOrderList(1,pageIndex,pageSize,false);
				}
			}
		});
		
		// 设置item被点击
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    //item被点击
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Intent intent = new Intent(context, OrderSubmitActivity.class);
				// List indices are one less than row positions here, so position 2 maps to list
				// element 1.
				intent.putExtra("orderNo", list.get(position-1).getOrderNo());
				intent.putExtra("orderType", list.get(position-1).getOrderType());
				startActivity(intent);
			}
		});
		
		abPullListView.setAdapter(orderAllListAdapter);
		pageIndex =1;
		// 开始下载
		getOrderList(1,pageIndex,pageSize,true);
	}

	
	/**
	 * Sends orderStatus, pageIndex, pageSize and fr=android to Common.URL plus the get_order_list
	 * resource string. On a status-1 reply, isRef true replaces the list and isRef false appends
	 * the new orders; either way the adapter is refreshed. The index argument is only sent, while
	 * paging decisions use the pageIndex field.
	 */
	private void getOrderList(int orderStatus,int index,int size,final boolean isRef){
		
		RequestParams requestParams = new RequestParams();
		requestParams.add("orderStatus", String.valueOf(orderStatus));
		requestParams.add("pageIndex",String.valueOf(index));
		requestParams.add("pageSize",String.valueOf(size));
		requestParams.add("fr", "android");
		try {
			client.post(context,
					Common.URL+ context.getResources().getString(R.string.get_order_list),
					requestParams,new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response!=null) {
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// Only status 1 changes the data; status -1 marks the user as
								// logged out and shows a re-login toast, and any other status
								// changes nothing.
								if (jsonModel.getStatus()==1) {
									if (!isRef) {
										List<OrderInfo> newlist = parseOrderListInfo(jsonModel.getData()).getOrders();
										for (OrderInfo orderInfo : newlist) {
											list.add(orderInfo);
										}
										orderAllListAdapter.refresh(list);
									}else{
										list = parseOrderListInfo(jsonModel.getData()).getOrders();
										orderAllListAdapter.refresh(list);
										// 刷新时恢复加载更多（同 TeacherFragment）
										abPullListView.setPullLoadEnable(true);
									}
									
									// pageTotal is read from a fresh parse of the same data.
									// Example: with pageTotal 1, a refresh leaves pageIndex at 1
									// here, 1 <= 1 turns load-more off, and pageIndex then becomes
									// 2.
									int pageTotal = parseOrderListInfo(jsonModel.getData()).getPageTotal();
									if ( pageTotal <= pageIndex) {
										abPullListView.setPullLoadEnable(false);
									}
									// Incremented on both refresh and append, so the next pull-up
									// fetches the following page.
									pageIndex ++;
								} else if (jsonModel.getStatus()==-1) {
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
								}
							}
							
							//用来停止加载更多
							abPullListView.stopLoadMore();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
							// On failure only the footer is stopped; pageIndex is not advanced, so
							// the same page is requested on the next load-more.
							abPullListView.stopLoadMore();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,throwable);
							abPullListView.stopLoadMore();
						}
						
					});
		} catch (ClientProtocolException e) {
			
			// Exceptions the post call declares are printed and otherwise ignored; the list and
			// pageIndex keep their values.
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析订单列表数据
	 * @param data Json类型字符串
	 * @return 订单列表信息对象
	 */
	private OrderListInfo parseOrderListInfo(String data) {
		// Builds a Gson per call to map the data string onto OrderListInfo, the source of both the
		// orders and pageTotal.
		Gson gson = new Gson();
		OrderListInfo detail = gson.fromJson(data, OrderListInfo.class);
		return detail;
	}
}
