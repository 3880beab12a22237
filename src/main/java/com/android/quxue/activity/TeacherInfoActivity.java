/*
 * Shows one teacher's page. The "teacherId" intent extra is posted to the teacher-info endpoint,
 * and a status-1 reply's data is parsed with Gson into TeacherDetailInfo and written into the
 * header views and the embedded course list. Without network only a toast appears and the page
 * stays as laid out. The favourite control posts a favourite of type 2 for the logged-in user or
 * opens LoginActivity, and "all courses" hands the same teacherId to SearchActivity. Failed
 * requests show no message.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.adapter.TeacherCourseListAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.TeacherDetailInfo;
import com.android.quxue.model.TeachersInfo;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.CircleImageView;
import com.android.quxue.widget.ListViewForScrollView;
import com.android.quxue.widget.TitleView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 老师详情页面：由 "teacherId" 加载老师信息和课程，可收藏老师、查看全部课程
 */
public class TeacherInfoActivity extends Activity implements TitleView.Callbacks,
		View.OnClickListener {
	/**
	 * This activity, used for toasts, intents and resources inside callbacks.
	 */
	private Context context;
	private BaseHttpClient client;

	private TitleView titleView;
	private CircleImageView head;
	private TextView name, area, oneWord, favorite, allCourse;
	private RatingBar rating;
	private ListViewForScrollView courseList;
	/**
	 * Rebuilt on each successful load in setData.
	 */
	private TeacherCourseListAdapter courseListAdapter;

	/**
	 * Read once in initView and reused by the load, the favourite post and the all-courses intent.
	 */
	private String teacherId;
	/**
	 * Result of the last successful load; only passed on to setData.
	 */
	private TeacherDetailInfo teacherDetailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_info);
		((SysApplication) getApplication()).addActivity(this);
		context = this;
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
		titleView.setTitle("老师详情");
		titleView.setBackShow(true);

		head = (CircleImageView) findViewById(R.id.teacher_info_head);
		name = (TextView) findViewById(R.id.teacher_info_name);
		rating = (RatingBar) findViewById(R.id.teacher_info_rating);
		area = (TextView) findViewById(R.id.teacher_info_area);
		oneWord = (TextView) findViewById(R.id.teacher_info_oneword);
		favorite = (TextView) findViewById(R.id.teacher_info_favorite);
		allCourse = (TextView) findViewById(R.id.teacher_info_all_course);
		courseList = (ListViewForScrollView) findViewById(R.id.teacher_info_course_list);

		favorite.setOnClickListener(this);
		allCourse.setOnClickListener(this);

		// Taken as passed by the caller and added to the request unchanged.
		teacherId = getIntent().getStringExtra("teacherId");
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
		} else {
			getTeacherInfo(teacherId);
		}
	}

	/**
	 * Sends fr and teacherId. Only a non-null body with status 1 changes the page, so any other
	 * status, a null body or a failure leaves the default views with no message.
	 */
	private void getTeacherInfo(String teacherId) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("teacherId", teacherId);
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.get_teacher_info),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// 只有 status 1 才填充页面
								if (jsonModel.getStatus() == 1) {
									teacherDetailInfo = parseTeacherDetailInfo(jsonModel.getData());
									setData(teacherDetailInfo);
								}
							}
						}

						// Both failure overloads only call super, so a network or server error is
						// silent.
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
						}

					});
		} catch (ClientProtocolException e) {
			// 客户端协议错误异常
			e.printStackTrace();
		} catch (IOException e) {
			// 输入输出异常
			e.printStackTrace();
		}
	}

	/**
	 * type==2为老师
	 * 
	 * @param userId
	 * @param favoriteTypeId
	 */
	private void favorite(String userId, String favoriteTypeId) {
		// favoriteType is fixed to "2", so this method only favourites teachers; userId comes from
		// SysApplication's user info via onClick.
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userId);
		params.add("favoriteType", "2");
		params.add("favoriteTypeId", favoriteTypeId);
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.add_favorite),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// The server's message is toasted for every status, and status -1
								// also opens LoginActivity on top of this page.
								ToastUtil.showShortToast(context,jsonModel.getMsg());
								if (jsonModel.getStatus() == -1) {
									// 未登录
									Intent intent = new Intent(context,LoginActivity.class);
									context.startActivity(intent);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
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
	 * Gson leaves fields missing from the JSON as null, which is why setData checks the teacher
	 * and the course list before using them.
	 */
	private TeacherDetailInfo parseTeacherDetailInfo(String data) {
		Gson gson = new Gson();
		TeacherDetailInfo detail = gson.fromJson(data, TeacherDetailInfo.class);
		return detail;
	}

	/**
	 * Fills the header only when a teacher object is present and the course list only when courses
	 * are present, so a partial reply fills what it can.
	 */
	private void setData(TeacherDetailInfo detailInfo) {
		TeachersInfo teacher = detailInfo.getTeacher();
		if (teacher != null) {
			// 头像是相对地址
			String imageHead = Common.URL + teacher.getHeadUrl();
			// Memory and disk caching are off, so every visit fetches the head from the server.
			// The default head shows while loading and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.head_defaut)
					.showImageOnFail(R.drawable.head_defaut).build();
			ImageLoader.getInstance().displayImage(imageHead, head, options);

			name.setText(teacher.getTeacherName());
			// 评分向上取整，与老师列表一致
			if (teacher.getTeacherGoal() != null) {
				try {
					// A score of "3.1" parses to 3.1 and ceil gives 4.0, so 4 stars show; "4"
					// stays at 4. A non-numeric score is caught and leaves the bar as it was.
					rating.setRating((float) Math.ceil(Double.valueOf(teacher.getTeacherGoal())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			area.setText(teacher.getAreaName());
			oneWord.setText(teacher.getOneWord());
		}

		if (detailInfo.getCourses() != null) {
			courseListAdapter = new TeacherCourseListAdapter(context, detailInfo.getCourses());
			courseList.setAdapter(courseListAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 收藏老师
		case R.id.teacher_info_favorite:
			// Network first, then login; both the flag and a non-null user info are needed,
			// because getUserId is called on the user info.
			if (!CheckNetWork.isNetworkAvailable(context)) {
				ToastUtil.showShortToast(context, "网络不可用");
			} else {
				if (SysApplication.getLoginState() && SysApplication.getUSER_INFO() != null) {
					favorite(SysApplication.getUSER_INFO().getUserId(), teacherId);
				} else {
					// 未登录
					intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		// 全部课程
		case R.id.teacher_info_all_course:
			// No network or login check here; SearchActivity gets the teacherId as an extra.
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("teacherId", teacherId);
			startActivity(intent);
			break;
		default:
			break;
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

	/**
	 * Back and any other close path use the slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
