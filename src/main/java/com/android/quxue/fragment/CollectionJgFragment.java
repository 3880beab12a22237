/*
 * Lists the organisations the logged-in user has saved as favourites. onCreateView inflates the
 * layout, keeps the activity as context and calls initView. initView attaches an adapter over an
 * empty list, opens OrgInfoActivity with the tapped organisation's id, and sends the favourites
 * request if the network is available. On status 1, the response data is parsed with Gson into
 * FavoriteOrg, and its orgs become both the field list and the adapter's data. The click handler
 * reads that same field, so a tapped position maps to the row the adapter shows.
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
import android.widget.ListView;

import com.android.quxue.R;
import com.android.quxue.activity.OrgInfoActivity;
import com.android.quxue.adapter.CollectionOrgAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.OrgInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.favorite.FavoriteOrg;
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
 * 文件名：CollectionJgFragment.java 描述：用户中心收藏机构列表
 */
public class CollectionJgFragment extends Fragment {

	private View view;
	private ListView listView;
	private CollectionOrgAdapter adapter;
	/**
	 * Starts empty and is replaced wholesale by the server result, not appended to.
	 */
	private List<OrgInfo> list;
	private Context context;
	private BaseHttpClient client;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_collection_jg, container, false);
		// Must be set before initView, which builds the adapter, click handler and request with
		// this context.
		context = getActivity();
		initView();
		return view;
	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		listView = (ListView) view.findViewById(R.id.collection_org_listView);
		list = new ArrayList<OrgInfo>();
		adapter = new CollectionOrgAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(context, OrgInfoActivity.class);
				// Reads the current field list, so after a refresh the position indexes the newly
				// loaded organisations.
				intent.putExtra("orgId", list.get(position).getOrgId());
				startActivity(intent);
			}
		});

		// With no network, only a toast is shown and the list stays empty; nothing retries later.
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
		} else {
			// Needs a logged-in user, since getUserId is called on USER_INFO without a null check.
			getCollectionOrg(SysApplication.getUSER_INFO().getUserId());
		}
	}

	/**
	 * 获取收藏的机构
	 * 
	 * @param userId
	 */
	private void getCollectionOrg(String userId) {
		// Apart from userId, every parameter is a fixed string: favorite type "3", first page,
		// page size 10.
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userId);
		params.add("favoriteType", "3");
		params.add("isPage", "0");
		params.add("pageIndex", "1");
		params.add("pageSize", "10");
		try {
			// The endpoint path comes from a string resource joined to Common.URL; the result
			// arrives later through the handler callbacks.
			client.post(context, Common.URL + context.getResources().getString(R.string.get_favorite), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// A null response is ignored, and a status other than 1 or -1 leaves the list
					// as it was.
					if (response != null) {
						System.out.println(response.toString());
						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						if (jsonModel.getStatus() == 1) {
							list = parseFavoriteOrg(jsonModel.getData()).getOrgs();
							adapter.refresh(list);
						} else if (jsonModel.getStatus() == -1) {
							// 重新登录
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context, "请重新登陆");
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Both failure callbacks only defer to the base class, so no message is shown
					// and the list keeps its previous contents.
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把获取到的收藏机构json数据解析成机构对象
	 * 
	 * @param data
	 * @return
	 */
	private FavoriteOrg parseFavoriteOrg(String data) {
		// The data string must be JSON matching FavoriteOrg's fields; a new Gson instance is
		// created on each call.
		Gson gson = new Gson();
		FavoriteOrg detail = gson.fromJson(data, FavoriteOrg.class);
		return detail;
	}

}
