/*
 * Lets a signed-in user change their password: a form takes the old password and the new one
 * twice, and the three values are sent hashed to a server endpoint. onClick checks the network and
 * that both new entries match, then shows a progress dialog that cannot be dismissed and calls
 * setPwd. The asynchronous response handler stores the new hash locally on success, and always
 * ends in closeDialog. closeDialog turns the same dialog into a success or error state, so the
 * dialog has to be created before the request starts.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.MD5Helper;
import com.android.quxue.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AccountSettingPwdActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Shared HTTP client from BaseHttpClient.getInstance(), assigned in initView before any click
	 * can reach setPwd.
	 */
	private BaseHttpClient client;

	private ImageView back;// 标题栏返回键

	private EditText oldPwd, newPwd, newPwdConfirm;// 密码文本框

	private Button submit;// 提交

	/**
	 * The "userInfo" preferences; a successful change overwrites the "password" key here with the
	 * hash of the new password.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Created anew on each valid submit; closeDialog reuses this instance to show the result.
	 */
	private SweetAlertDialog alertDialog;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_set);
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

	/**
	 * 初始化View、注册监听器
	 */
	private void initView() {
		client = BaseHttpClient.getInstance();
		sharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		back = (ImageView) findViewById(R.id.pwd_set_back);
		oldPwd = (EditText) findViewById(R.id.pwd_set_old);
		newPwd = (EditText) findViewById(R.id.pwd_set_new);
		newPwdConfirm = (EditText) findViewById(R.id.pwd_set_sure);
		submit = (Button) findViewById(R.id.pwd_set_submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pwd_set_back:
			finish();
			break;
		case R.id.pwd_set_submit:
			if (!CheckNetWork.isNetworkAvailable(context)) {
				ToastUtil.showShortToast(context, "网络不可用");
				return;
			} else {

				// Both new entries get the same prefix and suffix, so they compare equal only when
				// the raw texts are equal; on a mismatch no request is sent.
				if (("*ILOVE" + newPwd.getText().toString() + "QUXUE*")
						.equals("*ILOVE" + newPwdConfirm.getText().toString()
								+ "QUXUE*")) {
					alertDialog = new SweetAlertDialog(this,
							SweetAlertDialog.PROGRESS_TYPE)
							.setTitleText("正在提交");
					alertDialog.show();
					// The dialog cannot be cancelled, so it stays up until a response or failure
					// callback calls closeDialog.
					alertDialog.setCancelable(false);
					// Each entry is wrapped in the same fixed prefix and suffix and then
					// MD5-hashed; the server receives only these three hashes, with "fr" set to
					// "android".
					setPwd(MD5Helper.getMD5("*ILOVE"
							+ oldPwd.getText().toString() + "QUXUE*"),
							MD5Helper.getMD5("*ILOVE"
									+ newPwd.getText().toString() + "QUXUE*"),
							MD5Helper.getMD5("*ILOVE"
									+ newPwdConfirm.getText().toString()
									+ "QUXUE*"));
				} else {
					ToastUtil.showShortToast(context, "密码不一致");
				}
			}

			break;
		}
	}

	/**
	 * 修改密码
	 */

	private void setPwd(String oldPwd, String newPwd1, String newPwd2) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("oldPwd", oldPwd);
		params.add("newPwd1", newPwd1);
		params.add("newPwd2", newPwd2);

		try {
			client.post(context,
					Common.URL
							+ context.getResources()
									.getString(R.string.set_pwd),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A null body counts as failure, like any status other than 1.
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								if (jsonModel.getStatus() == 1) {
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// The new password field is read again here when the response
									// arrives, and the stored value is hashed exactly as it was
									// for the request.
									editor.putString("password", MD5Helper
											.getMD5("*ILOVE"
													+ newPwd.getText()
															.toString()
													+ "QUXUE*"));
									editor.commit();
									closeDialog(true);
								} else if (jsonModel.getStatus() == -1) {
									// Status -1 marks the app as logged out and asks the user to
									// log in again before showing the error state.
									SysApplication.setLoginState(false);
									ToastUtil.showLongToast(context, "请重新登陆");
									closeDialog(false);
								} else {
									closeDialog(false);
								}
							} else {
								closeDialog(false);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Both failure overloads, for a JSON error body and a plain-text one,
							// end in the error dialog.
							closeDialog(false);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							closeDialog(false);
						}
					});
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Only the success path attaches a confirm listener that closes the dialog and finishes the
	 * activity.
	 */
	private void closeDialog(boolean success) {
		if (success) {
			alertDialog.setTitleText("修改成功").setConfirmText("确定")
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									alertDialog.cancel();
									finish();
								}
							}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
		} else {
			alertDialog.setTitleText("修改失败").setConfirmText("确定")
					.changeAlertType(SweetAlertDialog.ERROR_TYPE);
		}
	}
}
