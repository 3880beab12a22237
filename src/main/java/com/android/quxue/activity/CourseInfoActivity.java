/*
 * Shows the detail page of one course, whose id comes in the launching intent's "courseId" extra.
 * On creation the views are bound and, if the network is up, the id is posted to the server. A
 * status-1 reply is parsed with Gson into a CourseDetailInfo, which is kept in a field and pushed
 * into the views by setData. setData also builds tag views, an image gallery and a static map, and
 * wires clicks that open the map, teacher and organisation pages. The booking button reads that
 * field, so it does nothing until the reply arrives; the favourite action makes its own post and
 * sends users who are not logged in to the login screen.
 */
package com.android.quxue.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.CourseDetailInfo;
import com.android.quxue.model.CourseImgsInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.StringUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.CircleImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 课程详情页面
 */

public class CourseInfoActivity extends FragmentActivity implements OnClickListener {
	/**
	 * The activity itself, set in onCreate before initView runs. Requests, toasts and intents use
	 * it, including those started from the asynchronous response callbacks.
	 */
	private Context context;
	/**
	 * Shared client from BaseHttpClient.getInstance(), assigned in initView; getCourseInfo and
	 * favorite both need it to be set first.
	 */
	private BaseHttpClient client;

	private ImageView mapImg, topBg;
	private CircleImageView teacherHead, orgImg;
	private ImageView back;
	private Button confirm;
	private TextView courseName, coursePrice, courseLoc, courseType,
			courseTime, favorite, courseFangshi, courseObj, courseInfo,
			courseTeacherName, courseTeacherInfo, courseJigou;
	/**
	 * courseFsLay and courseObjLay receive tag views made at runtime, and mGallery receives
	 * inflated image items. Nothing here removes them, so each setData call appends to what is
	 * already shown.
	 */
	private LinearLayout teacherLay,mGallery, courseFsLay, courseObjLay;
	private FrameLayout orgLay;

	private LayoutInflater mInflater;

	/**
	 * One layout-params object, built once in initView with 5-pixel margins on every side and
	 * shared by every tag TextView.
	 */
	LinearLayout.LayoutParams lp;

	/**
	 * Stays null until a status-1 course reply has been parsed; the booking branch of onClick
	 * checks it before use.
	 */
	private CourseDetailInfo courseDetailInfo;

	private LatLng marker;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_info);
		((SysApplication) getApplication()).addActivity(this);
		marker = null;
		context = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds every view and registers the click handlers before the request starts, so the response
	 * callback always finds the views it fills.
	 */
	private void initView() {

		client = BaseHttpClient.getInstance();

		mapImg = (ImageView) findViewById(R.id.course_map_img);
		topBg = (ImageView) findViewById(R.id.course_top_bg);

		teacherHead = (CircleImageView) findViewById(R.id.course_teacher_head);
		confirm = (Button) findViewById(R.id.course_yuyue_button);
		courseName = (TextView) findViewById(R.id.course_info_name);
		coursePrice = (TextView) findViewById(R.id.course_info_pirce);
		courseLoc = (TextView) findViewById(R.id.course_info_loc);
		courseType = (TextView) findViewById(R.id.course_info_type);
		courseTime = (TextView) findViewById(R.id.course_info_time);
		favorite = (TextView) findViewById(R.id.course_info_seard);
		courseFangshi = (TextView) findViewById(R.id.course_info_fangshi);
		courseObj = (TextView) findViewById(R.id.course_info_obj);
		courseInfo = (TextView) findViewById(R.id.course_info_info);
		courseTeacherName = (TextView) findViewById(R.id.course_teacher_name);
		courseTeacherInfo = (TextView) findViewById(R.id.course_teacher_info);
		courseJigou = (TextView) findViewById(R.id.course_jigou);
		back = (ImageView) findViewById(R.id.course_back);
		teacherLay = (LinearLayout) findViewById(R.id.course_teacher_lay);
		orgLay = (FrameLayout) findViewById(R.id.course_org_lay);
		orgImg = (CircleImageView) findViewById(R.id.course_jigou_head);
		mInflater = LayoutInflater.from(this);
		mGallery = (LinearLayout) findViewById(R.id.course_id_gallery);
		courseFsLay = (LinearLayout) findViewById(R.id.course_info_fangshi_lay);
		courseObjLay = (LinearLayout) findViewById(R.id.course_info_obj_lay);

		// Must be created before any setData call, because both tag builders pass lp to
		// setLayoutParams.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);

		back.setOnClickListener(this);
		favorite.setOnClickListener(this);
		confirm.setOnClickListener(this);

		// The id is passed on as-is, so a missing extra becomes a null courseId in the request.
		String courseId = getIntent().getStringExtra("courseId");
		// Without a network only a toast is shown; no request or retry follows, so the page keeps
		// its layout defaults until it is opened again.
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
		} else {
			getCourseInfo(courseId);
		}
	}

	/**
	 * Posts fr=android and the course id. On a non-null reply whose status is 1, the data string
	 * is parsed and stored, then shown. Any other status, a null body or a failure leaves the page
	 * unchanged with no message.
	 */
	private void getCourseInfo(String courseId) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("courseId", courseId);
		try {
			client.post(
					context,
					Common.URL
							+ context.getResources().getString(R.string.get_course_info),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								if (jsonModel.getStatus() == 1) {
									// The field is set before setData runs, so the booking button
									// works from this point on, even if setData then stops
									// partway.
									courseDetailInfo = parseCourseDetailInfo(jsonModel.getData());
									setData(courseDetailInfo);
								}
							}
						}

						// Both failure overloads only call super, so a failed request shows
						// nothing to the user.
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
	 * Adds a favourite. favoriteType is fixed at "1", and onClick supplies the course id from the
	 * intent as favoriteTypeId. The server's message is toasted for every non-null reply, whatever
	 * its status.
	 */
	private void favorite(String userId, String favoriteTypeId) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userId);
		params.add("favoriteType", "1");
		params.add("favoriteTypeId", favoriteTypeId);
		try {
			client.post(context,
					Common.URL
							+ context.getResources().getString(R.string.add_favorite),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								ToastUtil.showShortToast(context,jsonModel.getMsg());
								// Status -1 marks a user who is not logged in, as the next comment
								// says; the login screen opens on top of the toast.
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
	 * Maps the reply's data string straight onto CourseDetailInfo; field matching follows Gson's
	 * default naming.
	 */
	private CourseDetailInfo parseCourseDetailInfo(String data) {
		Gson gson = new Gson();
		CourseDetailInfo detail = gson.fromJson(data,CourseDetailInfo.class);
		return detail;
	}

	/**
	 * Fills every view from one parsed reply. The teacher and the course are read without null
	 * checks, while the address and organisation blocks run only when present. It ends by filling
	 * the gallery.
	 */
	private void setData(final CourseDetailInfo courseDetailInfo) {
		// The top background uses the teacher's icon URL as given, without the Common.URL prefix
		// used for the other images. It is the only image cached in memory and on disk.
		String imageUrlBg = courseDetailInfo.getTeacher().getIconUrl();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_max_bg)
				.showImageOnFail(R.drawable.default_max_bg).build();
		ImageLoader.getInstance().displayImage(imageUrlBg, topBg,options);

		// The head path is relative, so it is joined to Common.URL; this image is not cached.
		String imageHead = Common.URL + courseDetailInfo.getTeacher().getHeadUrl();
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.head_defaut)
				.showImageOnFail(R.drawable.head_defaut).build();
		ImageLoader.getInstance().displayImage(imageHead, teacherHead,options1);

		courseName.setText(courseDetailInfo.getCourse().getCourseName());
		// For example, an amount of 80 shows as "80元/节".
		coursePrice.setText(courseDetailInfo.getCourse().getCourseAmount()+ "元/节");
		
		// With no address, the location text, the map image and both map clicks stay unset.
		if(courseDetailInfo.getAddr() !=null){
			courseLoc.setText(courseDetailInfo.getAddr().getAddr());

			getMapImg(courseDetailInfo.getAddr().getLongitude(), courseDetailInfo.getAddr().getLatitude());
			// The map image and the location text each open MapViewActivity with the same three
			// extras: lat, log and loc.
			mapImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MapViewActivity.class);
					intent.putExtra("lat", courseDetailInfo.getAddr().getLatitude());
					intent.putExtra("log", courseDetailInfo.getAddr().getLongitude());
					intent.putExtra("loc", courseDetailInfo.getAddr().getAddr());
					startActivity(intent);
				}
			});

			courseLoc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MapViewActivity.class);
					intent.putExtra("lat", courseDetailInfo.getAddr().getLatitude());
					intent.putExtra("log", courseDetailInfo.getAddr().getLongitude());
					intent.putExtra("loc", courseDetailInfo.getAddr().getAddr());
					startActivity(intent);
				}
			});
		}

		courseType.setText("课程类型：" + courseDetailInfo.getCourseTypeName());
		courseTime.setText("课程课时："+ courseDetailInfo.getCourse().getCourseTimeTotal()+ "课时");

		// 上课方式：1老师上门、2一对一、3 2~3人、4 4~10人、5 10人以上、6学生上门
		String[] tempType = courseDetailInfo.getCourse().getCourseTeachStyle().split(",");
		for (int i = 0; i < tempType.length; i++) {
			if (tempType[i].equals("1")) {
				createTempTypeTextView("老师上门");
			} else if (tempType[i].equals("2")) {
				createTempTypeTextView("一对一");
			} else if (tempType[i].equals("3")) {
				createTempTypeTextView("2~3人");
			} else if (tempType[i].equals("4")) {
				createTempTypeTextView("4~10人");
			} else if (tempType[i].equals("5")) {
				createTempTypeTextView("10人以上");
			} else if (tempType[i].equals("6")) {
				createTempTypeTextView("学生上门");
			}
		}

		// 课程面向对象：1幼儿、2小学、3中学、4成人
		String[] temp = courseDetailInfo.getCourse().getCourseFocusObj().split(",");
		for (int i = 0; i < temp.length; i++) {
			if (temp[i].equals("1")) {
				createObjTextView("幼儿");
			} else if (temp[i].equals("2")) {
				createObjTextView("小学");
			} else if (temp[i].equals("3")) {
				createObjTextView("中学");
			} else if (temp[i].equals("4")) {
				createObjTextView("成人");
			}
		}

		// The description goes through StringUtil.cleanXSS before it is displayed.
		courseInfo.setText(StringUtil.cleanXSS(courseDetailInfo.getCourse().getCourseInfo()));

		courseTeacherName.setText(courseDetailInfo.getTeacher().getTeacherName());
		courseTeacherInfo.setText(courseDetailInfo.getTeacher().getOneWord());
		// Tapping the teacher block opens TeacherInfoActivity with the teacher's id as
		// "teacherId".
		teacherLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,TeacherInfoActivity.class);
				intent.putExtra("teacherId", courseDetailInfo.getTeacher().getTeacherId());
				startActivity(intent);
			}
		});

		// Name, icon and the OrgInfoActivity click are set only when the reply includes an
		// organisation.
		if(courseDetailInfo.getOrg() != null){
			courseJigou.setText(courseDetailInfo.getOrg().getOrgName());
			String orgHead = Common.URL + courseDetailInfo.getOrg().getOrgIconUrl();
			DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.head_defaut)
					.showImageOnFail(R.drawable.head_defaut).build();
			ImageLoader.getInstance().displayImage(orgHead, orgImg,options2);
			courseJigou.setText(courseDetailInfo.getOrg().getOrgName());

			orgLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, OrgInfoActivity.class);
					intent.putExtra("orgId", courseDetailInfo.getOrg().getOrgId());
					startActivity(intent);
				}
			});
		}
		setImg(courseDetailInfo.getCourseImgs());
	}

	/**
	 * Adds one styled tag to the teaching-style row. Every tag shares lp, so a margin change there
	 * changes all tags in both rows.
	 */
	private void createTempTypeTextView(String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(10);
		textView.setPadding(5, 5, 5, 5);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.black_text));
		textView.setBackgroundResource(R.drawable.course_tag_y);
		courseFsLay.addView(textView);
	}

	/**
	 * Same styling as createTempTypeTextView, but the tag goes into the target-learner row.
	 */
	private void createObjTextView(String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(10);
		textView.setPadding(5, 5, 5, 5);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.black_text));
		textView.setBackgroundResource(R.drawable.course_tag_y);
		courseObjLay.addView(textView);
	}

	/**
	 * Adds one gallery item per image, in list order; each relative URL is joined to Common.URL
	 * and loaded without caching.
	 */
	private void setImg(List<CourseImgsInfo> courseImgsInfos) {
		for (CourseImgsInfo imgsInfo : courseImgsInfos) {
			String imgUrl = Common.URL + imgsInfo.getImgUrl();
			// Inflating with attachToRoot false lets the item root take layout params from
			// mGallery; the view is attached by the explicit addView below.
			View view = mInflater.inflate(R.layout.item_img, mGallery, false);

			ImageView img = (ImageView) view.findViewById(R.id.course_teach_img_item);

			DisplayImageOptions options1 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.default_max_bg)
					.showImageOnFail(R.drawable.default_max_bg).build();
			ImageLoader.getInstance().displayImage(imgUrl, img,options1);
			mGallery.addView(view);
		}
	}

	/**
	 * Builds a static-map URL from the AMap web service. Longitude comes before latitude in both
	 * the centre and the marker "A", with zoom 13 and size 750*400. For example, 116.4 and 39.9
	 * give "location=116.4,39.9".
	 */
	private void getMapImg(Float longitude, Float latitude) {

		String mapUrl = "http://restapi.amap.com/v3/staticmap?location="
				+ longitude + "," + latitude
				+ "&zoom=13&size=750*400&markers=mid,,A:" + longitude + ","
				+ latitude + "&key=YOUR_AMAP_KEY";

		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_max_bg)
				.showImageOnFail(R.drawable.default_max_bg).build();
		ImageLoader.getInstance().displayImage(mapUrl, mapImg, options2);

	}
	
	/**
	 * Handles the three views registered in initView by id: back closes the page, favourite posts
	 * a favourite, and the button books the course.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_back:
			finish();
			break;
		case R.id.course_info_seard:
			// The favourite needs both a network and a logged-in user with user info. It uses the
			// course id from the intent rather than the reply, so it also works before the details
			// arrive.
			if (!CheckNetWork.isNetworkAvailable(context)) {
				ToastUtil.showShortToast(context, "网络不可用");
			} else {
				if (SysApplication.getLoginState() && SysApplication.getUSER_INFO() != null) {
					favorite(SysApplication.getUSER_INFO().getUserId(), getIntent().getStringExtra("courseId"));
				} else {
					// 未登录
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.course_yuyue_button:
			// Nothing to book until the course's details have arrived.
			if (courseDetailInfo == null) {
				break;
			}
			Intent intent = new Intent(context, AppointmentsActivity.class);
			Bundle bundle = new Bundle();
			// The course part of the reply travels to AppointmentsActivity as the Serializable
			// extra "course".
			bundle.putSerializable("course", courseDetailInfo.getCourse());
			intent.putExtras(bundle);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
}
