/*
 * Searches teachers or courses on the server and shows the results page by page in a pull-to-load
 * list. A search button, or an intent extra at start-up, picks the result type and the filter.
 * Each request method posts to the same endpoint with searchType 1 for teachers or 2 for courses.
 * Its success handler parses the data with Gson, replaces or extends the shared result list, and
 * advances pageIndex. Load-more reuses the typed keyword and the current pageIndex, and row taps
 * open the teacher or course page for that entry.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.adapter.CourseListViewAdapter;
import com.android.quxue.adapter.TeacherListViewAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.CourseInfo;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.ListTeachersInfo;
import com.android.quxue.model.TeachersInfo;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements
		View.OnClickListener{

	private EditText searchText;
	/**
	 * Result type shown: 1 for teachers, 2 for courses. It selects the load-more request and which
	 * list row taps read from.
	 */
	private int SEARCH_TYPE=1;
	/**
	 * Set only by the search buttons. While false, load-more stops at once without a request, and
	 * that includes lists opened from the teacherId or orgId extras.
	 */
	private boolean SEARCH_STATE=false;
	private TextView searchTeacher;
	private TextView searchCourse;
	private ImageView back;
	private AbPullListView abPullListView;
	private TeacherListViewAdapter teacherListViewAdapter;
	private CourseListViewAdapter courseListViewAdapter;
	/**
	 * Current teacher results. The first page of a teacher search assigns it, later pages append
	 * to it, and row taps read it.
	 */
	private List<TeachersInfo> teachersInfos;
	private List<CoursesInfo> coursesInfos;
	private Context context;
	/**
	 * Next page to request, starting at 1. It is reset to 1 before each new search and incremented
	 * only after a page with status 1 arrives, so a failed page is asked for again on the next
	 * load-more.
	 */
	private int pageIndex=1;
	/**
	 * Page size sent with every request.
	 */
	private int pageSize=10;
	private BaseHttpClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		client=BaseHttpClient.getInstance();
		context=this;
		back= (ImageView) findViewById(R.id.search_iv_back);
		searchText= (EditText) findViewById(R.id.search_ed_search);
		searchTeacher= (TextView) findViewById(R.id.search_tv_search);

		searchCourse= (TextView) findViewById(R.id.search_tv_search_course);
		abPullListView= (AbPullListView) findViewById(R.id.lv_search);
		// Only pull-up loading is used, and the header is hidden below because refresh is off.
		abPullListView.setPullRefreshEnable(false);
		abPullListView.setPullLoadEnable(true);
		abPullListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getHeaderView().setVisibility(View.GONE);
		abPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Without a network the footer spinner is stopped so the list doesn't stay in the
				// loading state.
				if(!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					abPullListView.stopLoadMore();
				}else {
					// Load-more repeats the current keyword search. The next page is appended to
					// the current list, or replaces it while no page of this search has arrived.
					if (SEARCH_STATE) {
						if (SEARCH_TYPE==1) {
							search(searchText.getText().toString(), pageIndex, pageSize, 1,pageIndex==1);
						}else if (SEARCH_TYPE==2)
							search(searchText.getText().toString(), pageIndex, pageSize, 2,pageIndex==1);
					} else {
						abPullListView.stopLoadMore();
					}
				}

			}
		});

		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are read at position - 1, taking position 0 as the list header. Tapping
				// position 3, for example, opens the entry at index 2 of the list for the current
				// SEARCH_TYPE.
				if (SEARCH_TYPE==1) {
					Intent intent = new Intent(context, TeacherInfoActivity.class);
					intent.putExtra("teacherId", teachersInfos.get(position - 1).getTeacherId());
					startActivity(intent);
				}else if (SEARCH_TYPE==2){
					Intent intent = new Intent(context, CourseInfoActivity.class);
					intent.putExtra("courseId", coursesInfos.get(position - 1).getCourseId());
					startActivity(intent);
				}
			}
		});
		// The adapters are built once and reused, and each response hands them the current list
		// through refresh.
		teacherListViewAdapter = new TeacherListViewAdapter(context,teachersInfos);
		courseListViewAdapter = new CourseListViewAdapter(context,coursesInfos);
		searchTeacher.setOnClickListener(this);
		searchCourse.setOnClickListener(this);
		back.setOnClickListener(this);

		// A teacherId extra opens that teacher's courses (type 2); otherwise an orgId extra opens
		// that organisation's teachers (type 1). Both start at page 1 and replace the list.
		String teacherId=getIntent().getStringExtra("teacherId");
		String orgId=getIntent().getStringExtra("orgId");
		if(teacherId!=null){
			pageIndex=1;
			SEARCH_TYPE=2;
			searchByTeacher(teacherId,pageIndex,pageSize,2,true);
		}else if(orgId!=null){
			pageIndex=1;
			SEARCH_TYPE=1;
			searchTeacherByOrg(orgId,pageIndex,pageSize,1,true);
		}

	}

	/**
	 * Requests one page of teachers or courses filtered by orgId. With isRef true the page
	 * replaces the list and the adapter is reattached; with false it is appended. Its handler
	 * matches the one in search and searchByTeacher.
	 */
	private void searchTeacherByOrg(String orgId,int page,int pageSize,int searchType,final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("fr","android");
		params.add("orgId", orgId);
		params.add("searchType", String.valueOf(searchType));
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		try {
			// Posts form parameters to Common.URL plus the get_teachers path. The response arrives
			// later through the handler, so pageIndex and the lists change only there.
			client.post(context, Common.URL + context.getResources().getString(R.string.get_teachers), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {

						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						// Only status 1 changes the lists or pageIndex; any other status just
						// stops the footer.
						if (jsonModel.getStatus() == 1) {
							if(searchType==1) {
								if(!isRef) {
									for(TeachersInfo teachersInfo : parseTeacherListInfo(jsonModel.getData()).getTeachers()) {
										teachersInfos.add(teachersInfo);
									}
									teacherListViewAdapter.refresh(teachersInfos);
								}else{
									teachersInfos = parseTeacherListInfo(jsonModel.getData()).getTeachers();
									teacherListViewAdapter.refresh(teachersInfos);
									abPullListView.setAdapter(teacherListViewAdapter);
								}
							}else if(searchType==2){
								if(!isRef) {
									for(CoursesInfo coursesInfo:parseCourseInfo(jsonModel.getData()).getCourses()){
										coursesInfos.add(coursesInfo);
									}
									courseListViewAdapter.refresh(coursesInfos);
								}else{
									coursesInfos = parseCourseInfo(jsonModel.getData()).getCourses();
									courseListViewAdapter.refresh(coursesInfos);
									abPullListView.setAdapter(courseListViewAdapter);
								}
							}
							pageIndex++;
						}
					}
					// Runs for every non-null or null response alike, so the footer spinner stops
					// even when the page was rejected.
					abPullListView.stopLoadMore();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					abPullListView.stopLoadMore();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					abPullListView.stopLoadMore();
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one page matching keyword. searchType picks teachers (1) or courses (2), and isRef
	 * decides whether the page replaces the current list (true) or is appended (false). For
	 * example, page 1 from a button replaces the list and pageIndex becomes 2; the next load-more
	 * then sends page 2 with isRef false and appends its rows.
	 */
	private void search(String keyword,int page,int pageSize,int searchType,final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("fr","android");
		params.add("keyword", keyword);
		params.add("searchType", String.valueOf(searchType));
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		try {
			// Same endpoint as the other two request methods; only the filter parameter differs.
			client.post(context, Common.URL + context.getResources().getString(R.string.get_teachers), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						
						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						if (jsonModel.getStatus() == 1) {
							if(searchType==1) {
								// Appending adds to the existing list in place and refreshes the
								// adapter with it, keeping earlier pages above the new rows.
								if(!isRef) {
									for(TeachersInfo teachersInfo : parseTeacherListInfo(jsonModel.getData()).getTeachers()) {
										teachersInfos.add(teachersInfo);
									}
									teacherListViewAdapter.refresh(teachersInfos);
								}else{
									// On a first page the parsed list becomes the result list, and
									// the adapter is reattached so the view shows the new
									// contents.
									teachersInfos = parseTeacherListInfo(jsonModel.getData()).getTeachers();
									teacherListViewAdapter.refresh(teachersInfos);
									abPullListView.setAdapter(teacherListViewAdapter);
								}
							}else if(searchType==2){
								if(!isRef) {
									for(CoursesInfo coursesInfo:parseCourseInfo(jsonModel.getData()).getCourses()){
										coursesInfos.add(coursesInfo);
									}
									courseListViewAdapter.refresh(coursesInfos);
								}else{
									coursesInfos = parseCourseInfo(jsonModel.getData()).getCourses();
									courseListViewAdapter.refresh(coursesInfos);
									abPullListView.setAdapter(courseListViewAdapter);
								}
							}
							// Advances only after a successful page, so the next load-more asks
							// for the following page.
							pageIndex++;
						}
					}
					abPullListView.stopLoadMore();

				}

				// Both failure overloads only stop the footer; the lists and pageIndex stay as
				// they were.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					abPullListView.stopLoadMore();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					abPullListView.stopLoadMore();
				}
			});
		} catch (ClientProtocolException e) {
			// Errors raised while sending are only printed.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Requests one page of results for teacherId; the start-up call passes type 2 for courses.
	 * Paging and the handler are the same as in search.
	 */
	private void searchByTeacher(String teacherId,int page,int pageSize,int searchType,final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("fr","android");
		params.add("teacherId", teacherId);
		params.add("searchType", String.valueOf(searchType));
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		try {
			client.post(context, Common.URL + context.getResources().getString(R.string.get_teachers), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {

						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						if (jsonModel.getStatus() == 1) {
							if(searchType==1) {
								if(!isRef) {
									for(TeachersInfo teachersInfo : parseTeacherListInfo(jsonModel.getData()).getTeachers()) {
										teachersInfos.add(teachersInfo);
									}
									teacherListViewAdapter.refresh(teachersInfos);
								}else{
									teachersInfos = parseTeacherListInfo(jsonModel.getData()).getTeachers();
									teacherListViewAdapter.refresh(teachersInfos);
									abPullListView.setAdapter(teacherListViewAdapter);
								}
							}else if(searchType==2){
								if(!isRef) {
									for(CoursesInfo coursesInfo:parseCourseInfo(jsonModel.getData()).getCourses()){
										coursesInfos.add(coursesInfo);
									}
									courseListViewAdapter.refresh(coursesInfos);
								}else{
									coursesInfos = parseCourseInfo(jsonModel.getData()).getCourses();
									courseListViewAdapter.refresh(coursesInfos);
									abPullListView.setAdapter(courseListViewAdapter);
								}
							}
							pageIndex++;
						}
					}
					abPullListView.stopLoadMore();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					abPullListView.stopLoadMore();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					abPullListView.stopLoadMore();
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson maps the data JSON string onto CourseInfo, whose course list feeds the handlers.
	 */
	private CourseInfo parseCourseInfo(String data) {
		Gson gson = new Gson();
		CourseInfo detail = gson.fromJson(data, CourseInfo.class);
		return detail;
	}

	/**
	 * Same mapping for teacher results, into ListTeachersInfo.
	 */
	private ListTeachersInfo parseTeacherListInfo(String data) {
		Gson gson=new Gson();
		ListTeachersInfo detail=gson.fromJson(data,ListTeachersInfo.class);
		return detail;
	}

	/**
	 * Each search button sets the type, switches the list to that type's adapter (so a row tapped
	 * meanwhile is read from the list it shows), restarts at page 1 and enables load-more before
	 * requesting. The first page then replaces the previous results.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.search_iv_back:
				finish();
				break;
			case R.id.search_tv_search:
				SEARCH_TYPE=1;
				abPullListView.setAdapter(teacherListViewAdapter);
				pageIndex=1;
				SEARCH_STATE=true;
				search(searchText.getText().toString(),pageIndex,pageSize,1,true);
				break;
			case R.id.search_tv_search_course:
				SEARCH_TYPE=2;
				abPullListView.setAdapter(courseListViewAdapter);
				pageIndex=1;
				SEARCH_STATE=true;
				search(searchText.getText().toString(),pageIndex,pageSize,2,true);
				break;
			default:
				break;
		}
		}
}
