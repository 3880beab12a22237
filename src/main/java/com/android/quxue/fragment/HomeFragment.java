/*
 * Shows the home tab: a pull list whose header row holds a search bar and four image shortcuts,
 * followed by teacher entries fetched page by page from the server. onCreateView inflates the
 * layout and calls initView, which wires the views and listeners and then either shows the error
 * panel when offline or issues the first getHome request. getHome posts pageIndex and pageSize,
 * parses the reply with Gson into HomeListInfo, appends its teachers to the shared list behind the
 * adapter and advances pageIndex. Each outcome switches which of the progress view, the list and
 * the error panel is visible.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.activity.SearchActivity;
import com.android.quxue.activity.TeacherInfoActivity;
import com.android.quxue.adapter.HomeListViewAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.HomeListInfo;
import com.android.quxue.model.TeachersInfo;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.CircleFlowIndicator;
import com.android.quxue.widget.ProgressView;
import com.android.quxue.widget.ViewFlow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private LinearLayout headView=null;

	private LinearLayout searchLay = null;
	private ViewFlow viewFlow = null;

	private TextView searchTitle = null;
	
	private EditText searchText = null;
	
	private ImageView searchButton = null;

	private ImageView tongShu = null;

	private ImageView meiSheng = null;

	private ImageView mingZhu = null;

	private ImageView heChang = null;

	private TextView group1 = null;

	private TextView group2 = null;

	private TextView group3 = null;

	private TextView group4 = null;

	private AbPullListView pullListView = null;
	
	private HomeListViewAdapter adapter = null;

	private CircleFlowIndicator indic = null;
	
	private Context context = null;

	private View view = null;
	
	private ListView listView;
	
	private int[] ids = null;
	
	private LinearLayout errorView;
	
	private TextView errorLoad;
	
	private BaseHttpClient client;
	
	private ProgressView progressView;
	
	/**
	 * Accumulates teachers across pages; the adapter is built over this same list and item clicks
	 * index into it, and the shown code only appends to it.
	 */
	private List<TeachersInfo> list = new ArrayList<TeachersInfo>();
	
	/**
	 * Next page to request, starting at 1; it is incremented only after a status-1 reply, so a
	 * retry after a failure asks for the same page again.
	 */
	private int pageIndex = 1;
	
	private int pageSize = 10;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_home, container, false);
		// Must be set before initView, because the network check and the request in initView both
		// use it.
		context = getActivity();
		initView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_lay:
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void initView() {
		client = BaseHttpClient.getInstance();
		progressView = (ProgressView)view.findViewById(R.id.progressview);
		errorView = (LinearLayout) view.findViewById(R.id.loading_error);
		errorLoad = (TextView) view.findViewById(R.id.re_load_text);
		errorLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the error panel and list and shows progress before checking the network
				// again; if still offline the error panel returns at once, otherwise the current
				// pageIndex is requested.
				errorView.setVisibility(View.GONE);
				pullListView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					errorView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				}else {
					getHome(pageIndex, pageSize,"android");
				}
			}
		});
		pullListView = (AbPullListView)view.findViewById(R.id.home_list);
		// Inflated with no parent so it can be handed to addHeaderView below, where it scrolls
		// together with the teacher rows.
		headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_list_head, null);
		searchLay = (LinearLayout)headView.findViewById(R.id.search_lay);
		tongShu = (ImageView) headView.findViewById(R.id.home_img_tongshu);  
		meiSheng = (ImageView) headView.findViewById(R.id.home_img_meisheng); 
		mingZhu = (ImageView) headView.findViewById(R.id.home_img_mingzhu); 
		heChang = (ImageView) headView.findViewById(R.id.home_img_hechang);
		
		// These clicks reach onClick, whose switch acts only on the search bar id.
		tongShu.setOnClickListener(this);
		meiSheng.setOnClickListener(this);
		mingZhu.setOnClickListener(this);
		heChang.setOnClickListener(this);
		
		adapter = new HomeListViewAdapter(getActivity(), list);
		//设置进度条的样式
	    pullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	    pullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	    pullListView.getHeaderView().setVisibility(View.GONE); 	
	    // Both callbacks only stop the pull animation and issue no request.
	    pullListView.setAbOnListViewListener(new AbOnListViewListener() {
		
		@Override
		public void onRefresh() {
			pullListView.stopRefresh();
		}
		
		@Override
		public void onLoadMore() {
			pullListView.stopLoadMore();
		}
	});
	   pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			Intent intent = new Intent(getActivity(),TeacherInfoActivity.class);
			System.out.println(position);
			// Two rows come before the first teacher, so position 2 maps to list index 0 and
			// position 11 to index 9; positions 0 and 1, or any past the list, fall outside and
			// return early.
			int index = position - 2;
			// 点击列表头或列表尾时没有对应的老师
			if (index < 0 || index >= list.size()) {
				return;
			}
			intent.putExtra("teacherId", list.get(index).getTeacherId());
			startActivity(intent);
		}
	});
	   
	   // addHeaderView runs before setAdapter, which older ListView versions require.
	   pullListView.addHeaderView(headView);
	   pullListView.setAdapter(adapter);
	   
	   searchLay.setOnClickListener(this);
	   if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
			errorView.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}else {
			getHome(pageIndex, pageSize,"android");
		}
		
	}
	
	/**
	 * The request is asynchronous: the callbacks run later and are the only place list, pageIndex
	 * and the three panels change after a request.
	 */
	private void getHome(int page, final int pageSize, String fr) {
		RequestParams params = new RequestParams();
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		params.add("fr", fr);
		try {
			client.post(context,Common.URL+context.getResources().getString(R.string.get_home),params,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response!=null) {
						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						// Status 1 is the only success; any other status, a null body or either
						// onFailure overload shows the error panel and hides the list and
						// progress.
						if (jsonModel.getStatus()==1) {
							pullListView.setVisibility(View.VISIBLE);
							progressView.setVisibility(View.GONE);
							HomeListInfo homeListInfo = parseHomeListInfo(jsonModel.getData());
							
							// A reply without a teacher list still refreshes the adapter and
							// advances pageIndex, so the next request skips to the following page.
							List<TeachersInfo> ls = homeListInfo.getTeachers();
							if (ls!=null) {
								for (TeachersInfo ts:ls) {
									list.add(ts);
								}
							}
							// Passes the same list the adapter was built with, so the adapter sees
							// every page appended so far.
							adapter.refresh(list);
							pageIndex++;
						}else {
							errorView.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}
					}else {
						errorView.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					errorView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					errorView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gson maps the reply's data string onto HomeListInfo by matching JSON keys to field names.
	 */
	private HomeListInfo parseHomeListInfo(String data) {
		Gson gson = new Gson();
		HomeListInfo detail = gson.fromJson(data, HomeListInfo.class);
		return detail;
	}

	private List<CoursesInfo> parseCoursesInfo(String data) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type that erasure would
		// otherwise lose, so Gson builds CoursesInfo objects rather than maps.
		Type listType = new TypeToken<LinkedList<CoursesInfo>>() {
        }.getType();
        LinkedList<CoursesInfo> types = gson.fromJson(
        	data,
            listType);
        return types;
	}
	/**
	 * 转换成map
	 * 
	 * @param data
	 *            Json格式的数据
	 * @return Map<String,Object> Map<String,Object>格式的数据
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> parseToMap(String data) {
		// With an Object value type, Gson turns JSON numbers into Double and nested objects into
		// maps.
		GsonBuilder gb = new GsonBuilder();
		Gson g = gb.create();
		Map<String, Object> map = g.fromJson(data,
				new TypeToken<Map<String, Object>>() {
				}.getType());
		return map;
	}

	private void setPull(int page, int allPage) {
		// Load more stays enabled while allPage is at least page; page 3 of 3 keeps it on, page 4
		// of 3 turns it off.
		if (allPage >= page) {
			pullListView.setPullLoadEnable(true);
		} else {
			pullListView.setPullLoadEnable(false);
		}
	}
	
}
