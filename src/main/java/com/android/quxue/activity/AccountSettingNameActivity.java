/*
 * Lets the user change their nickname. The field starts with the nickname from the in-memory user
 * info. The save button checks the trimmed text and the network state, then setName posts the new
 * name to the server. On a status-1 reply the shared user info gets the same nickname and the
 * screen closes. A status of -1 marks the session as logged out. Every close, from the title bar
 * or after saving, goes through the overridden finish, so the slide-out animation always plays.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class AccountSettingNameActivity extends Activity implements
		TitleView.Callbacks, View.OnClickListener {
	private TitleView titleView;
	private EditText name;
	private BaseHttpClient client;
	/**
	 * Set to this activity in onCreate and used for toasts, resources and the HTTP call, including
	 * from inside the response handler.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting_name);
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
		titleView.setTitle("修改昵称");
		titleView.setBackShow(true);
		name = (EditText) findViewById(R.id.setting_name_text);
		findViewById(R.id.setting_name_save).setOnClickListener(this);
		// User info can be null, for example when nobody is logged in, and then the field starts
		// empty.
		if (SysApplication.getUSER_INFO() != null) {
			name.setText(SysApplication.getUSER_INFO().getUserNickName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_name_save:
			// Because the text is trimmed, input made only of spaces counts as empty and gets the
			// prompt below.
			String nickName = name.getText().toString().trim();
			if (nickName.equals("")) {
				ToastUtil.showShortToast(context, "请输入昵称");
			} else if (!CheckNetWork.isNetworkAvailable(context)) {
				ToastUtil.showShortToast(context, "网络不可用");
			} else {
				setName(nickName);
			}
			break;
		}
	}

	/**
	 * nickName is final so the anonymous handler can write the same value into the cached user
	 * info once the server accepts it.
	 */
	private void setName(final String nickName) {
		RequestParams params = new RequestParams();
		params.add("userNickName", nickName);
		params.add("fr", "android");
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.set_name),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil.parseJson(response
										.toString());
								// Only status 1 changes local state, so the cached nickname is
								// never touched before the server confirms and any other reply
								// leaves the old name in place.
								if (jsonModel.getStatus() == 1) {
									if (SysApplication.getUSER_INFO() != null) {
										SysApplication.getUSER_INFO()
												.setUserNickName(nickName);
									}
									ToastUtil.showShortToast(context, "修改成功");
									finish();
								} else if (jsonModel.getStatus() == -1) {
									// Status -1 clears the shared login flag but keeps this screen
									// open; the user only sees the toast.
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
								} else {
									ToastUtil.showShortToast(context,
											jsonModel.getMsg());
								}
							}
						}

						// Both failure overloads show the same toast, whether the error body could
						// be parsed as JSON or only as a string.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ToastUtil.showShortToast(context, "修改失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							ToastUtil.showShortToast(context, "修改失败");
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

	/**
	 * Plays the slide animation after every close, whether it came from the back button or from a
	 * successful save.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
