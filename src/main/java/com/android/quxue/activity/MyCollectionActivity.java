/*
 * Shows the user's favourites under three tabs: courses, teachers and organisations. Entry needs a
 * login with user info; otherwise the login screen opens and this one closes before any view is
 * set up. On start, two requests fetch the course and the teacher favourites. Each reply replaces
 * its own list and refreshes its adapter. The organisation tab is a fragment created the first
 * time it is selected. select keeps tab colours and page visibility in step by index, so tabs and
 * pages must share the same order.
 */
package com.android.quxue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.adapter.CollectionCourseAdapter;
import com.android.quxue.adapter.CollectionTeacherAdapter;
import com.android.quxue.fragment.CollectionJgFragment;
import com.android.quxue.model.Common;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.Teacher;
import com.android.quxue.model.favorite.FavoriteCourse;
import com.android.quxue.model.favorite.FavoriteTeacher;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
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

/**
 * 我的收藏：课程、老师、机构三个标签
 */
public class MyCollectionActivity extends FragmentActivity implements
		TitleView.Callbacks, View.OnClickListener {
	private TitleView titleView;
	/**
	 * Index 0 is courses, 1 teachers and 2 organisations; tabs and pages are paired by position.
	 */
	private TextView[] tabs = new TextView[3];
	private View[] pages = new View[3];
	private ListView courseListView, teacherListView;
	private CollectionCourseAdapter courseAdapter;
	private CollectionTeacherAdapter teacherAdapter;
	/**
	 * The lists start empty so the adapters have data before the network replies; a successful
	 * reply replaces them whole.
	 */
	private List<CoursesInfo> courseList = new ArrayList<CoursesInfo>();
	private List<Teacher> teacherList = new ArrayList<Teacher>();
	/**
	 * Stays null until the organisation tab is first shown.
	 */
	private CollectionJgFragment orgFragment;
	private BaseHttpClient client;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		((SysApplication) getApplication()).addActivity(this);
		context = this;
		// 收藏需要用户 id，未登录先去登录
		if (!SysApplication.getLoginState() || SysApplication.getUSER_INFO() == null) {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
			// Returning here skips initView, so none of the views, adapters or the client are set
			// up for the finishing activity.
			return;
		}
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
		client = BaseHttpClient.getInstance();
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("我的收藏");
		titleView.setBackShow(true);
		tabs[0] = (TextView) findViewById(R.id.my_collection_course);
		tabs[1] = (TextView) findViewById(R.id.my_collection_teacher);
		tabs[2] = (TextView) findViewById(R.id.my_collection_org);
		courseListView = (ListView) findViewById(R.id.my_collection_course_list);
		teacherListView = (ListView) findViewById(R.id.my_collection_teacher_list);
		pages[0] = courseListView;
		pages[1] = teacherListView;
		pages[2] = findViewById(R.id.my_collection_org_content);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		courseAdapter = new CollectionCourseAdapter(context, courseList);
		courseListView.setAdapter(courseAdapter);
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Reads courseList rather than the adapter, so the field must hold the list the
				// adapter shows. getFavorite keeps them in step by passing each new list to
				// refresh.
				Intent intent = new Intent(context, CourseInfoActivity.class);
				intent.putExtra("courseId", courseList.get(position).getCourseId());
				startActivity(intent);
			}
		});
		teacherAdapter = new CollectionTeacherAdapter(context, teacherList);
		teacherListView.setAdapter(teacherAdapter);
		teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(context, TeacherInfoActivity.class);
				intent.putExtra("teacherId", teacherList.get(position).getTeacherId());
				startActivity(intent);
			}
		});

		// The course tab is shown first, so its list is visible while data loads.
		select(0);
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
		} else {
			// Two independent requests. Their replies may come back in either order, because each
			// one touches only its own list and adapter.
			getFavorite("1");
			getFavorite("2");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_collection_course:
			select(0);
			break;
		case R.id.my_collection_teacher:
			select(1);
			break;
		case R.id.my_collection_org:
			select(2);
			break;
		}
	}

	private void select(int idx) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == idx ? R.color.bar_blue : R.color.black_text));
			pages[i].setVisibility(i == idx ? View.VISIBLE : View.GONE);
		}
		// 机构列表第一次显示时才加载
		if (idx == 2 && orgFragment == null) {
			orgFragment = new CollectionJgFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.my_collection_org_content, orgFragment).commit();
		}
	}

	/**
	 * 获取收藏：favoriteType 1 课程，2 老师
	 */
	private void getFavorite(final String favoriteType) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		// Relies on onCreate having made sure that user info exists before initView runs.
		params.add("userId", SysApplication.getUSER_INFO().getUserId());
		params.add("favoriteType", favoriteType);
		params.add("isPage", "0");
		params.add("pageIndex", "1");
		params.add("pageSize", "10");
		try {
			client.post(context, Common.URL + context.getResources().getString(R.string.get_favorite), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						JsonModel jsonModel = JsonUtil.parseJson(response.toString());
						// Any other status, and any transport failure (no failure handler is set),
						// leaves the lists unchanged and shows no message.
						if (jsonModel.getStatus() == 1) {
							Gson gson = new Gson();
							if ("1".equals(favoriteType)) {
								// favoriteType decides which model the data field is parsed into;
								// any value other than "1" is read as teachers.
								courseList = gson.fromJson(jsonModel.getData(), FavoriteCourse.class).getCourses();
								courseAdapter.refresh(courseList);
							} else {
								teacherList = gson.fromJson(jsonModel.getData(), FavoriteTeacher.class).getTeachers();
								teacherAdapter.refresh(teacherList);
							}
						} else if (jsonModel.getStatus() == -1) {
							// Status -1 only clears the shared login flag and shows a toast; the
							// screen stays open with empty lists.
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context, "请重新登陆");
						}
					}
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onRightTextClick() {
	}

	@Override
	public void onRightBtClick() {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
