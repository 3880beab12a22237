/*
 * Shows one organization's details, fetched by the "orgId" intent extra. onCreate builds the
 * screen through initView, which wires the click handlers and then calls getOrgInfo. On an answer
 * with status 1, the JSON data is parsed by Gson into orgDetailsInfo and handed to setData, which
 * fills the images, texts, teacher list, static map and gallery. Until that answer arrives the
 * shared orgDetailsInfo field is null, and the call button and teacher rows read it. Favoriting
 * posts the logged-in user's id with the org id, and opens the login screen otherwise.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.quxue.R;
import com.android.quxue.adapter.OrgTeacherListAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.CourseImgsInfo;
import com.android.quxue.model.OrgDetailsInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.Teacher;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckUtil;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.StringUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.CircleImageView;
import com.android.quxue.widget.ListViewForScrollView;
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

public class OrgInfoActivity extends Activity implements View.OnClickListener {
	private Button call;
	private TextView orgLoc, orgName, orgInfo, orgAll, orgCollec;
	private ListViewForScrollView orgTeacher;
	private CircleImageView orgHead;
	private ImageView orgBg, orgLocImg, orgBack;
	private OrgTeacherListAdapter orgTeacherListAdapter;
	private Context context;
	private LinearLayout orgImgs;
	private LayoutInflater mInflater;
	private BaseHttpClient client;
	/**
	 * Assigned only in getOrgInfo's success callback, after a status-1 answer; the call button and
	 * teacher row clicks read it.
	 */
	OrgDetailsInfo orgDetailsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_info);
		((SysApplication) getApplication()).addActivity(this);
		this.context = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the Umeng analytics library can time this
		// screen's visits.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		orgBack = (ImageView) findViewById(R.id.org_info_back);
		orgBg = (ImageView) findViewById(R.id.org_info_bg);
		orgHead = (CircleImageView) findViewById(R.id.org_info_head);
		orgLocImg = (ImageView) findViewById(R.id.org_loc_img);

		orgCollec = (TextView) findViewById(R.id.org_info_seard);
		orgName = (TextView) findViewById(R.id.org_info_name);
		orgLoc = (TextView) findViewById(R.id.org_info_loc);
		orgInfo = (TextView) findViewById(R.id.org_info_tx);
		call = (Button) findViewById(R.id.course_yuyue_button);
		orgAll = (TextView) findViewById(R.id.org_all_teacher);
		orgAll.setOnClickListener(this);
		orgTeacher = (ListViewForScrollView) findViewById(R.id.org_teacher_list);

		orgBack.setOnClickListener(this);
		orgCollec.setOnClickListener(this);
		call.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		orgImgs = (LinearLayout) findViewById(R.id.org_id_gallery);

		// The position indexes orgDetailsInfo's teacher list, the same list setData gives the
		// adapter, so each row matches its teacher.
		orgTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(context, TeacherInfoActivity.class);
				intent.putExtra("teacherId", orgDetailsInfo.getTeachers().get(position).getTeacherId() );
				startActivity(intent);
			}
		});

		// The same orgId extra is read again in onClick for favoriting and for the all-teachers
		// search.
		Intent intent = getIntent();
		getOrgInfo(intent.getStringExtra("orgId"));
	}

	private void getOrgInfo(String orgId) {
		RequestParams params = new RequestParams();
		// Every request in this activity sends fr=android along with its own parameters.
		params.add("fr", "android");
		params.add("orgId", orgId);

		try {
			// The URL is Common.URL plus a path from a string resource. The loopj handler delivers
			// callbacks on the looper of the thread that made the request, here the UI thread, so
			// setData can touch views directly.
			client.post(context, Common.URL + context.getResources().getString(R.string.get_org_info), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// Only status 1 counts as success; any other status, like either
								// failure callback, leaves the views as the layout drew them.
								if (jsonModel.getStatus() == 1) {
									orgDetailsInfo = parseOrgDetailsInfo(jsonModel.getData());
									setData(orgDetailsInfo);
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							// Both failure variants only defer to the superclass, so a failed load
							// shows no message.
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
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
	 * type==3为教育机构
	 * 
	 * @param userId
	 * @param favoriteTypeId
	 */
	private void favorite(String userId, String favoriteTypeId) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userId);
		params.add("favoriteType", "3");
		params.add("favoriteTypeId", favoriteTypeId);

		try {
			client.post(context, Common.URL + context.getResources().getString(R.string.add_favorite), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// The server's message is toasted whatever its status, so the same
								// toast reports both success and refusal.
								ToastUtil.showShortToast(context, jsonModel.getMsg());
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.course_yuyue_button:
			// A null or empty number, as before the details arrive, shows a toast. A non-empty
			// number that fails CheckUtil does nothing at all. ACTION_CALL dials at once instead of
			// opening the dialer, which Android allows only with the CALL_PHONE permission.
			String phone = orgDetailsInfo == null ? null : orgDetailsInfo.getOrg().getOrgContactPersonTel();
			if (phone != null && !phone.equals("")) {
				if (CheckUtil.isPhoneNumberValid(phone)) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ phone));
					startActivity(intent);
				}
			} else {
				Toast.makeText(context, "没有电话号码！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.org_info_back:
			finish();
			break;
		case R.id.org_info_seard:
			// Both the login flag and a non-null user info are required before the request is
			// sent.
			if (SysApplication.getLoginState()&&SysApplication.getUSER_INFO()!=null) {
				// The favorite target comes from the launching intent, not from orgDetailsInfo, so
				// favoriting works even before the details load.
				favorite(SysApplication.getUSER_INFO().getUserId(), getIntent().getStringExtra("orgId"));
			} else {//未登录
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.org_all_teacher:
			// Opens the search screen scoped to this organization through the same orgId extra.
			Intent intent=new Intent(context,SearchActivity.class);
			intent.putExtra("orgId", getIntent().getStringExtra("orgId"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private OrgDetailsInfo parseOrgDetailsInfo(String data) {
		Gson gson = new Gson();
		// Gson fills OrgDetailsInfo by matching JSON keys to field names in the data string.
		OrgDetailsInfo detail = gson.fromJson(data, OrgDetailsInfo.class);
		return detail;
	}

	private void setData(final OrgDetailsInfo detailsInfo) {
		if (detailsInfo.getOrg() != null) {
			// Image paths from the server are relative and are appended to Common.URL. The
			// background shows the org icon URL; the round head image shows the license URL.
			String imageUrlBg = Common.URL + detailsInfo.getOrg().getOrgIconUrl();
			// Caching is off for both header images. RGB_565 uses 2 bytes per pixel instead of 4,
			// at the cost of alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imageUrlBg, orgBg, options);

			// 设置头像
			String imageUrlHead = Common.URL + detailsInfo.getOrg().getOrgBusLicenseUrl();
			DisplayImageOptions options1 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imageUrlHead, orgHead, options1);

			orgName.setText(detailsInfo.getOrg().getOrgName());
			orgLoc.setText(detailsInfo.getOrg().getAddr());
			// The description passes through StringUtil.cleanXSS only when it is non-empty;
			// otherwise the layout's text stays.
			if (detailsInfo.getOrg().getOrgInfo() != null&& !detailsInfo.getOrg().getOrgInfo().equals("")) {
				orgInfo.setText(StringUtil
						.cleanXSS(detailsInfo.getOrg().getOrgInfo()));
			}
		}

		if (detailsInfo.getTeachers() != null) {
			List<Teacher> teachers = detailsInfo.getTeachers();
			// A new adapter is built on each call, replacing any earlier one.
			orgTeacherListAdapter = new OrgTeacherListAdapter(context, teachers);
			orgTeacher.setAdapter(orgTeacherListAdapter);
		}

		if (detailsInfo.getAddr() != null) {
			// getMapImg takes longitude first and latitude second, unlike the MapViewActivity
			// extras below.
			getMapImg(detailsInfo.getAddr().getLongitude(), detailsInfo.getAddr().getLatitude());

			// The map image and the address text both open MapViewActivity with the same lat, log
			// and loc extras. Neither becomes clickable without an address object.
			orgLocImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MapViewActivity.class);
					intent.putExtra("lat", detailsInfo.getAddr().getLatitude());
					intent.putExtra("log", detailsInfo.getAddr().getLongitude());
					intent.putExtra("loc", detailsInfo.getAddr().getAddr());
					startActivity(intent);
				}
			});
			orgLoc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MapViewActivity.class);
					intent.putExtra("lat", detailsInfo.getAddr().getLatitude());
					intent.putExtra("log", detailsInfo.getAddr().getLongitude());
					intent.putExtra("loc", detailsInfo.getAddr().getAddr());
					startActivity(intent);
				}
			});
		}

		if (detailsInfo.getOrgImgs() != null) {
			setImg(detailsInfo.getOrgImgs());

		}

	}

	/**
	 * 图片
	 * 
	 * @param courseImgsInfos
	 */
	private void setImg(List<CourseImgsInfo> courseImgsInfos) {
		// Each tile is inflated with orgImgs as its parent for layout params but not attached,
		// then added explicitly. Calling this again appends and does not clear earlier tiles.
		// Gallery images are cached in memory and on disk, unlike the header images.
		for (CourseImgsInfo imgsInfo : courseImgsInfos) {
			String imgUrl = Common.URL + imgsInfo.getImgUrl();
			View view = mInflater.inflate(R.layout.item_img, orgImgs, false);
			ImageView img = (ImageView) view.findViewById(R.id.course_teach_img_item);

			DisplayImageOptions options1 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imgUrl, img, options1);
			orgImgs.addView(view);
		}
	}

	/**
	 * 高德静态地图
	 * 
	 * lt经度,lat纬度
	 * 
	 * @param lt
	 * @param lat
	 */
	private void getMapImg(Float lt, Float lat) {
		// The point is written as longitude,latitude, both for the map center and for marker "A".
		// Float values concatenate through toString, so 116.4 becomes "116.4".
		String mapUrl = "http://restapi.amap.com/v3/staticmap?location=" + lt + "," + lat
				+ "&zoom=15&size=750*350&markers=mid,,A:" + lt + "," + lat + "&key=YOUR_AMAP_KEY";

		DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(mapUrl, orgLocImg, options2);
	}

}
