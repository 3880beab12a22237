/*
 * Lists teachers page by page from the server, ten at a time, with loading, content and error
 * panels that take turns on screen. initView wires the title bar, a retry link, a pull list with
 * load-more enabled and an item click that opens TeacherInfoActivity with the teacher id, then
 * sends the first request. getMyTeacher posts the page, parses the JSON envelope, and either
 * replaces the list or appends the next page, advancing pageIndex only on success. Status -1
 * clears the login state, and request failures show the error view in either mode.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.adapter.TeacherListViewAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.ListTeachersInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.TeachersInfo;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.ProgressView;
import com.android.quxue.widget.TitleView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class MyTeacherActivity extends Activity implements TitleView.Callbacks {

	private TitleView titleView ;
	private AbPullListView abPullListView ;
	private TeacherListViewAdapter  adapter ;
	private List<TeachersInfo> list ;
	/**
	 * Next page to request. It starts at 1 (again on a retry) and rises only after a status-1
	 * response; for example, two successful loads leave it at 3.
	 */
	private int pageIndex = 1 ;
	/**
	 * Ten teachers per request; further pages come from the load-more footer, which is enabled
	 * below.
	 */
	private int pageSize = 10 ;
	private BaseHttpClient client ;
	private Context context ;
	private ProgressView progressView ;
	/**
	 * With progressView these are the content and error panels; the retry click and the response
	 * handlers set their visibility explicitly.
	 */
	private LinearLayout dataView , errorView ;
	private TextView errorLoad ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teacher);
		SysApplication app = (SysApplication)getApplication();
		app.addActivity(this);
		context = this ;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause, so Umeng analytics tracks the time this screen is in
		// front.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.title); 
		titleView.setTitle("我的老师");
		titleView.setBackShow(true);
		client = BaseHttpClient.getInstance();
		progressView = (ProgressView) findViewById(R.id.my_teacher_progressview);
		dataView = (LinearLayout) findViewById(R.id.my_teacher_list);
		errorView = (LinearLayout) findViewById(R.id.my_teacher_loading_error);
		errorLoad = (TextView) findViewById(R.id.re_load_text);
		// Retry: switch to loading, drop straight back to the error view when offline, and
		// otherwise restart at page 1 in refresh mode so the reply replaces the whole list.
		errorLoad.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				errorView.setVisibility(View.GONE);
				dataView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					errorView.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				}else{
					pageIndex = 1;
					getMyTeacher(pageIndex,pageSize,true);
				}
			}
		});
		list = new ArrayList<TeachersInfo>();
		abPullListView = (AbPullListView) findViewById(R.id.teacher_listview);
		abPullListView.setPullRefreshEnable(false);
		// Only pull-to-load is enabled; onRefresh below just ends the header animation.
		abPullListView.setPullLoadEnable(true);
		abPullListView.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				abPullListView.stopRefresh();
			}
			// Offline, the footer has to be stopped here because no request is made. Online, the
			// current pageIndex is fetched in append mode, for example page 2 after the first
			// load.
			@Override
			public void onLoadMore() {
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					abPullListView.stopLoadMore();
				}else{
					getMyTeacher(pageIndex,pageSize,false);
				}
			}
		});
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent intent = new Intent(context,TeacherInfoActivity.class);
				// position counts the list header
				intent.putExtra("teacherId", list.get(position-1).getTeacherId());
				startActivity(intent);
			}
		});
		// The adapter shares the initial empty list; the request below fetches the first page in
		// refresh mode.
		adapter = new TeacherListViewAdapter(MyTeacherActivity.this,list);
		abPullListView.setAdapter(adapter);
		getMyTeacher(pageIndex,pageSize,true);
	}

	/**
	 * Posts pageIndex, pageSize and fr=android to Common.URL plus the my_teacher string resource,
	 * for example pageIndex=2, pageSize=10 for the first load-more. The reply is handled on the
	 * callbacks below after this method returns, and isRef decides whether a good page replaces or
	 * extends list.
	 */
	private void getMyTeacher(final int page , int pageSize,final boolean isRef){
		RequestParams params = new RequestParams();
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		params.add("fr", "android");

		// The catch blocks cover checked exceptions that client.post declares; a request that
		// fails is reported through the onFailure handlers.
		try {
			client.post(context,Common.URL+ context.getResources().getString(R.string.my_teacher),
					params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A null body changes the panels only in refresh mode; the footer is
							// stopped below in both modes.
							if (response != null ) {
								System.out.println(response.toString());
								// The body is parsed into a JsonModel envelope first; its data
								// string is decoded again into ListTeachersInfo by
								// parseTeacherListInfo.
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								if (jsonModel.getStatus() == 1) {
									ListTeachersInfo listTeachersInfo = parseTeacherListInfo(jsonModel.getData());

									// Append mode adds the page's teachers to the end of the
									// current list and leaves the panels alone.
									if (!isRef) {
										for(TeachersInfo t :listTeachersInfo.getTeachers()){
											list.add(t);
										}
										adapter.refresh(list);
									}else{
										// Refresh mode shows the content panel and swaps in the
										// parsed list, which later appends and item clicks then
										// use.
										dataView.setVisibility(View.VISIBLE);
										progressView.setVisibility(View.GONE);
										list =listTeachersInfo.getTeachers();
										adapter.refresh(list);
									}
									// Only a status-1 reply moves to the next page, so a failed
									// load-more asks for the same page again.
									pageIndex ++ ;
								}else if(jsonModel.getStatus() == -1){
									errorView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
								}else{
									if (isRef) {
										errorView.setVisibility(View.VISIBLE);
										dataView.setVisibility(View.GONE);
										progressView.setVisibility(View.GONE);
									}
								}
							}else{
								if (isRef) {
									errorView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
								}
							}
							abPullListView.stopLoadMore();
						}

						// Unlike the success path, both failure overloads show the error view in
						// append mode too. A failed load-more therefore hides the list until the
						// retry link reloads page 1.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							System.out.println(String.valueOf(errorResponse));
							abPullListView.stopLoadMore();
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}

						// Failure with a text body; it is handled the same way as the JSON
						// overload above.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							System.out.println(responseString);
							abPullListView.stopLoadMore();
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back goes through the overridden finish, so the slide-out animation applies here as well.
	 */
	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onRightBtClick() {
		
	}

	@Override
	public void onRightTextClick() {
		
	}

	/**
	 * Decodes the envelope's data string into ListTeachersInfo with a new Gson instance on each
	 * call, matching JSON keys to field names.
	 */
	private ListTeachersInfo parseTeacherListInfo(String data) {
		Gson gson = new Gson();
		ListTeachersInfo detail = gson.fromJson(data, ListTeachersInfo.class);
		return detail ;
	}
	
	/**
	 * overridePendingTransition must follow super.finish() to swap in the slide_left_in and
	 * slide_right_out exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
}
