/*
 * Shows a list of courses loaded from the server, with a progress view, a data view and an error
 * view that take turns on screen. initView wires the title bar, a retry link, the pull list and an
 * item click that opens CourseInfoActivity with the course id, then sends the first request.
 * getMyCourses posts the page index and size, parses the JSON envelope, and either replaces the
 * list (refresh mode) or appends to it, moving pageIndex forward only on success. A status of -1
 * clears the login state and asks the user to log in again.
 */
package com.android.quxue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.adapter.CourseListViewAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.MyCourseInfo;
import com.android.quxue.model.SysApplication;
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

@SuppressLint("NewApi")
public class MyCourseActivity extends FragmentActivity implements TitleView.Callbacks {

	private TitleView titleView ;
	private Context context ;
	private AbPullListView abPullListView ;
	/**
	 * This is the 1-based page to request next, 1 again on a retry. It rises only after a status-1
	 * response, so after the first success it is 2.
	 */
	private int pageIndex = 1 ;
	/**
	 * Page size sent with every request, so the first request asks for up to 100 courses at once.
	 */
	private int pageSize = 100;
	private BaseHttpClient client ;
	private ProgressView progressView ;
	/**
	 * With progressView these are the content and error panels; the retry click and the response
	 * handlers set each panel's visibility themselves.
	 */
	private LinearLayout dataView ,errorView;
	private TextView errorLoad;
	private CourseListViewAdapter adapter ;
	/**
	 * Backing list for the adapter and for item clicks. A refresh-mode success replaces this
	 * reference with the parsed list, and load-more appends to whatever list it holds then, so
	 * each path hands the list to adapter.refresh again.
	 */
	private List<CoursesInfo> list ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_info);
		SysApplication app = (SysApplication)getApplication();
		app.addActivity(this);
		context = this ;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the Umeng analytics session covers the time
		// this screen is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("我的课程");
		titleView.setBackShow(true);
		client = BaseHttpClient.getInstance();
		progressView = (ProgressView) findViewById(R.id.my_progressview);
		dataView = (LinearLayout) findViewById(R.id.my_course_listview_lay);
		errorView = (LinearLayout) findViewById(R.id.my_loading_error);
		errorLoad = (TextView) findViewById(R.id.re_load_text);
		// Retry link: it first switches to the loading state, then falls straight back to the
		// error view if there is no network; otherwise it restarts from page 1 in refresh mode so
		// the reply replaces any partial list.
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
					getMyCourses(pageIndex,pageSize,true);
				}
			}
		});
		list = new ArrayList<CoursesInfo>();
		abPullListView = (AbPullListView) findViewById(R.id.my_course_listview);
		// Both pull gestures are switched off and the header is hidden; the progress drawables are
		// still set on the header and the footer.
		abPullListView.setPullRefreshEnable(false);
		abPullListView.setPullLoadEnable(false);
		abPullListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getHeaderView().setVisibility(View.GONE);
		// onRefresh only ends the header animation. When offline, onLoadMore must call
		// stopLoadMore itself because no request runs to do it; otherwise it requests the current
		// pageIndex in append mode.
		abPullListView.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				abPullListView.stopRefresh();
			}
			@Override
			public void onLoadMore() {
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					abPullListView.stopLoadMore();
				}else{
					getMyCourses(pageIndex,pageSize,false);
				}
			}
		});
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent intent = new Intent(context,CourseInfoActivity.class);
				// position counts the list header
				intent.putExtra("courseId", list.get(position-1).getCourseId());
				startActivity(intent);
			}
		});
		// The adapter starts on the empty list, and the call below is the first load in refresh
		// mode, so its handlers decide which panel ends up shown.
		adapter = new CourseListViewAdapter(context,list);
		abPullListView.setAdapter(adapter);
		getMyCourses(pageIndex,pageSize,true);
	}

	/**
	 * Posts pageIndex, pageSize and fr=android to Common.URL plus the my_course string resource;
	 * the first load sends pageIndex=1, pageSize=100, fr=android. isRef selects replace or append
	 * on success, and whether a failure swaps the screen to the error view. The reply arrives
	 * later on the handler, so this method returns before any view changes.
	 */
	private void getMyCourses(final int page , int pageSize,boolean isRef) {
		RequestParams params = new RequestParams();
		System.out.println(page);
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		params.add("fr", "android");

		// The catch blocks cover checked exceptions that client.post declares; a request that
		// fails is reported through the onFailure handlers below.
		try {
			client.post(context,Common.URL+ context.getResources().getString(R.string.my_course),
					params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A null body counts as a failure: only refresh mode shows the error
							// view, and the footer is stopped below either way.
							if (response != null ) {
								System.out.println(response.toString());
								// The response is turned back into a string and parsed into a
								// JsonModel envelope; its data string is decoded a second time by
								// parseCourseInfo.
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								if (jsonModel.getStatus() == 1) {
									MyCourseInfo courseInfo = parseCourseInfo(jsonModel.getData());

									// Append mode adds the new courses to the end of the current
									// list and leaves the panels as they are.
									if (!isRef) {
										for(CoursesInfo c:courseInfo.getMyCourses()){
											list.add(c);
										}
										adapter.refresh(list);
									}else{
										// Refresh mode shows the content panel and replaces the
										// list reference, so later item clicks and appends use the
										// parsed list.
										dataView.setVisibility(View.VISIBLE);
										progressView.setVisibility(View.GONE);
										list =courseInfo.getMyCourses();
										adapter.refresh(list);
									}
									// Advances only here, so a page that failed or was rejected is
									// requested again with the same index.
									pageIndex ++ ;
								}else if(jsonModel.getStatus() == -1){
									errorView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
								}else{
									// Any other status changes the panels only in refresh mode; in
									// append mode the courses already shown stay on screen.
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
							// Reached on every path of this success handler, including null bodies
							// and error statuses, so the footer spinner is ended.
							abPullListView.stopLoadMore();
						}

						// Failure with a JSON error body: it shows the error view only in refresh
						// mode, then ends the footer.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							if (isRef) {
								errorView.setVisibility(View.VISIBLE);
								dataView.setVisibility(View.GONE);
								progressView.setVisibility(View.GONE);
							}
							abPullListView.stopLoadMore();
						}

						// Failure whose body came as text rather than a JSON object; it is handled
						// the same way as the JSON overload above.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							if (isRef) {
								errorView.setVisibility(View.VISIBLE);
								dataView.setVisibility(View.GONE);
								progressView.setVisibility(View.GONE);
							}
							abPullListView.stopLoadMore();
						}});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the envelope's data string into a MyCourseInfo with a new Gson instance on each
	 * call, matching JSON keys to field names.
	 */
	private MyCourseInfo parseCourseInfo(String data) {
		Gson gson = new Gson();
		MyCourseInfo detail = gson.fromJson(data, MyCourseInfo.class);
		return detail ;
	}

	/**
	 * The title-bar back button goes through the overridden finish, so it gets the same slide-out
	 * animation as the system back key.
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
	 * overridePendingTransition must follow super.finish() to replace the default exit animation
	 * with the slide_left_in and slide_right_out pair.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
}
