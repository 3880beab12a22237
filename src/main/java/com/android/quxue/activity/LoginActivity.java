/*
 * Screen where a user signs in with a phone number and password. A tap on the login button passes
 * a network check, a phone-number check and an empty-password check. Only then does a progress
 * dialog open and login() send the name and a salted MD5 of the password through the shared
 * BaseHttpClient. The asynchronous reply lands in LoginHandler. On status 1 it stores the parsed
 * user in SysApplication, marks the app as logged in, saves the name, hash and flag to the
 * userInfo preferences and lets closeDialog finish the screen. Any other result turns the dialog
 * into an error.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.quxue.R;
import com.android.quxue.model.MineInfo;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.service.UserService;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.CheckUtil;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.MD5Helper;
import com.android.quxue.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener
{
	// 用户名
	private EditText user;
	// 密码
	private EditText password;
	// 登录
	private Button login;
	// 注册
	private TextView registerText;
	// 忘记密码
	private TextView fogetPwd;
	// 内容
	private Intent intent;
	// 访问网络客户端
	private BaseHttpClient instance;
	/**
	 * Private userInfo preferences; LoginHandler writes userName, the password hash and IS_LOGIN
	 * here after a successful login.
	 */
	private SharedPreferences sharedPreferences;
	// 登陆Dialog
	private SweetAlertDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registers this screen in SysApplication's activity list before getView binds the views.
		SysApplication application = (SysApplication) getApplication();
		application.addActivity(LoginActivity.this);
		getView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Must run after setContentView, because every findViewById here reads the activity_login
	 * layout; it also fetches the singleton client and the preferences that login and LoginHandler
	 * use later.
	 */
	private void getView()
	{
		instance = BaseHttpClient.getInstance();
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		intent = getIntent();
		user = (EditText) findViewById(R.id.login_user);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login_ensure_button);
		registerText = (TextView) findViewById(R.id.login_register_text);
		fogetPwd = (TextView) findViewById(R.id.login_foget_pwd);
		login.setOnClickListener(this);
		registerText.setOnClickListener(this);
		fogetPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_register_text:
			// Replaces this screen rather than stacking on it: finish() removes login from the
			// back stack, and the slide animation is set after the new activity starts.
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.login_ensure_button:
			// Checks run in order and stop at the first failure: no network, then a phone number
			// rejected by CheckUtil, then an empty password; the dialog is shown and login()
			// called only when all three pass.
			if (!CheckNetWork.isNetworkAvailable(LoginActivity.this))
			{
				ToastUtil.showShortToast(LoginActivity.this, "网络不可用");
			}
			else if (!CheckUtil.isPhoneNumberValid(user.getText().toString()))
			{
				ToastUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.login_user_error));
			}
			else if (password.getText().toString().equals(""))
			{
				ToastUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.logon_pwd_error));
			}
			else
			{
				pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在登陆");
				pDialog.show();
				// Not cancelable, so the user cannot dismiss the progress dialog while the request
				// is pending; closeDialog later changes or cancels it.
				pDialog.setCancelable(false);
				login();
			}
			break;
		}
	}

	// 登陆
	private UserService userService;
	/**
	 * Synchronous variant of login: calls UserService.custLogin with the login_url resource and
	 * posts what=1 with the result string, or what=0, to loginHandler, which only shows a toast.
	 */
	Runnable loginRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			userService = new UserService();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userName", user.getText().toString()));
			// The typed password is wrapped in a fixed prefix and suffix before MD5Helper hashes
			// it, the same form that login() sends and LoginHandler saves.
			params.add(new BasicNameValuePair("userPwd", MD5Helper.getMD5("*ILOVE" + password.getText().toString() + "QUXUE*")));
			String result = userService.custLogin(getResources().getString(R.string.login_url), params);
			Message msg = new Message();
			if (result != "error" && result != null)
			{
				msg.what = 1;
				msg.obj = result;
				loginHandler.sendMessage(msg);
			}
			else
			{
				msg.what = 0;
				loginHandler.sendMessage(msg);
			}
		}
	};
	Handler loginHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				String str = (String) msg.obj;

				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	private void login()
	{
		try
		{
			// Returns at once; the outcome arrives later in the LoginHandler callbacks.
			instance.login(LoginActivity.this, user.getText().toString(), MD5Helper.getMD5("*ILOVE" + password.getText().toString() + "QUXUE*"), new LoginHandler());
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Every callback path ends in closeDialog, with true only for a JSON reply whose status is 1.
	 */
	private class LoginHandler extends JsonHttpResponseHandler
	{
		/**
		 * 请求成功调用
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			if (response.toString() != null)
			{
				System.out.println(response.toString());
				JsonModel jsonModel = JsonUtil.parseJson(response.toString());
				if (jsonModel.getStatus() == 1)
				{
					@SuppressWarnings("unused")
					MineInfo info = parseMineInfo(jsonModel.getData());
					// The same data string is parsed again, and its user goes into global
					// SysApplication state together with the login flag.
					SysApplication.setUSER_INFO(parseMineInfo(jsonModel.getData()).getUser());
					SysApplication.setLoginState(true);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("userName", user.getText().toString());
					// Stores the salted hash, not the typed password.
					editor.putString("password", MD5Helper.getMD5("*ILOVE" + password.getText().toString() + "QUXUE*"));
					editor.putBoolean("IS_LOGIN", true).commit();
					editor.commit();
					closeDialog(true);
				}
				else
				{
					closeDialog(false);
				}
			}
		}

		/**
		 * 请求失败调用
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			closeDialog(false);
		}

		/**
		 * 请求失败调用
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			closeDialog(false);
		}
	}

	/**
	 * 解析用户信息
	 * 
	 * @param data
	 */
	private MineInfo parseMineInfo(String data)
	{
		Gson gson = new Gson();
		MineInfo detail = gson.fromJson(data, MineInfo.class);
		return detail;
	}

	/**
	 * 修改对话框状态
	 * 
	 * @param suc
	 */
	private void closeDialog(boolean suc)
	{
		// On success the title changes, and 500 ms later the posted runnable cancels the dialog
		// and finishes the activity; the null check guards that delayed run.
		if (suc)
		{
			pDialog.setTitleText("登陆成功");
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if (pDialog != null)
					{
						pDialog.cancel();
						finish();
					}
				}
			}, 500);
		}
		else
		{
			// On failure the same dialog becomes an error dialog with a confirm button, so the
			// user stays on the login screen to try again.
			pDialog.setTitleText("登陆失败").setContentText("用户名或密码错误").setConfirmText("确定").changeAlertType(SweetAlertDialog.ERROR_TYPE);
		}
	}
}
