/*
 * Registers a new user by phone number in two network steps that share one random token. The
 * get-code button sends the phone number and token to request an SMS code and starts a countdown
 * on the button. The register button validates the form, then posts the code, token, phone,
 * nickname, hashed password and selected user type. On a success status the parsed user info and
 * login state are stored in SysApplication and the screen closes. A Handler and two Runnables form
 * a separate thread-based path that reports results as toasts on the main thread.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.UserInfo;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.service.UserService;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.CheckUtil;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.MD5Helper;
import com.android.quxue.util.RegisterCodeTimer;
import com.android.quxue.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * Created once in getView and sent as smsToken with both the code request and the
	 * registration, so both requests carry the same value unless registerCodeR replaces it in
	 * between.
	 */
	private String token;
	 /**
	  * Values for Message.what, switched on in registHandler.
	  */
	 private final int    REGIST_FAILED    =  0 ;
	 private final int    REGIST_SUCCESS    =  1 ;
	 private final int   CODE_FAILED= 2 ;
	 private final int   CODE_SUCCESS = 3 ;
	private BaseHttpClient client;
	private ImageView back;
	/** 注册用户类型按钮 */
	private RadioGroup radioGroup;
	/** 注册用户类型按钮 */
	private RadioButton teacher, student;
	/** 用户名EditText */
	private EditText userPhone;
	/** 获得验证码按钮 */
	private Button getCode;
	/** 验证码EditText */
	private EditText code;
	/** 用户密码EditText */
	private EditText userPwd;
	/** 用户昵称EditText */
	private EditText userName;
	/** 阅读协议 */
	private CheckBox agreement;
	/** 注册确认 */
	private Button registerButton;

	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		SysApplication app = (SysApplication) getApplication();
		app.addActivity(this);

		this.context = this;
		getView();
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


	
	
	/** 用户注册类型 默认为学生 有播音老师和学生两种 */
	private String userType = "1";

	/** 初始化数据 */
	private void getView() {
		client = BaseHttpClient.getInstance();
		// A fresh UUID for each creation of the activity. Recreating the screen after requesting a
		// code therefore changes the token that registration sends.
		token = UUID.randomUUID().toString();
		back = (ImageView) findViewById(R.id.register_back_imageview);
		radioGroup = (RadioGroup) findViewById(R.id.register_info_usertype);
		teacher = (RadioButton) findViewById(R.id.register_info_radio_teacher);
		student = (RadioButton) findViewById(R.id.register_info_radio_student);
		userPhone = (EditText) findViewById(R.id.register_userphone_edittext);
		getCode = (Button) findViewById(R.id.register_getno_button);
		code = (EditText) findViewById(R.id.register_no_edittext);
		userPwd = (EditText) findViewById(R.id.register_pwd_edittext);
		userName = (EditText) findViewById(R.id.register_username_edittext);
		agreement = (CheckBox) findViewById(R.id.register_agreement_checkbox);
		registerButton = (Button) findViewById(R.id.register_ensure_button);

		userService = new UserService();

		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		// userType stays "1" (student) until a radio button is checked. Checking the teacher
		// button sets it to "2", and checking the student button sets it back to "1".
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						/** 当选择老师时 userType为2 如果为学生 则为1 */
						if (teacher.getId() == id) {
							userType = "2";
						} else if (student.getId() == id) {
							userType = "1";
						}
					}
				});

		agreement
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the back image, the get-code button and the register button, which
		// getView wired to this listener.
		switch (v.getId()) {
		case R.id.register_back_imageview:
			this.finish();
			break;

		case R.id.register_getno_button: // 获取验证码 并开始验证码倒计时
			// For the code request, the network is checked before the phone number. For
			// registration, the form is checked first and the network second.
			if (!CheckNetWork.isNetworkAvailable(this)) {
				ToastUtil.showShortToast(this, "网络不可用");
			} else {
				if (CheckUtil.isPhoneNumberValid(userPhone.getText().toString())) {
					RegisterCodeTimer codeTimer = new RegisterCodeTimer(
							getCode,
							R.string.register_getMsgCode_validate,
							R.color.black,R.color.white);
					// The countdown starts before the request is sent, and geCode never touches
					// it, so it runs whether or not the request succeeds.
					codeTimer.start();
					geCode(userPhone.getText().toString(), token);
				} else {
					Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		case R.id.register_ensure_button:

			if (checkRegisterInput()) {
				if (!CheckNetWork.isNetworkAvailable(this)) {
					ToastUtil.showShortToast(this, "网络不可用");
				} else {
					// registerChn is fixed at "0". The password is MD5-hashed after a fixed prefix
					// and suffix are wrapped around the raw text, so the server receives only the
					// hash.
					register("0", code.getText().toString(), token, userPhone.getText().toString(), userName.getText().toString(), 
							MD5Helper.getMD5("*ILOVE"+userPwd.getText().toString()+"QUXUE*"), userType);
				}
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Builds the same field names as register as a NameValuePair list. Here the password is hashed
	 * without the prefix and suffix used in onClick.
	 */
	private List<NameValuePair> getUserInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("registerChn", "0"));
		params.add(new BasicNameValuePair("registerCode", code.getText()
				.toString()));
		params.add(new BasicNameValuePair("smsToken", token));
		params.add(new BasicNameValuePair("userName", userPhone.getText()
				.toString()));
		params.add(new BasicNameValuePair("userNickName", userName.getText()
				.toString()));
		params.add(new BasicNameValuePair("userPwd", MD5Helper
				.getMD5(userPwd.getText().toString())));
		params.add(new BasicNameValuePair("userType", userType));
		return params;
	}

	/** 判断输入信息 如果有错误 给出提示 并返回false */
	private boolean checkRegisterInput() {
		// Fields are checked in the order phone, code, password, nickname, and the method returns
		// at the first failure. Each click therefore shows at most one long toast. A code or
		// nickname made only of spaces passes, because only the empty string is rejected.
		boolean canRegister = false;
		if (!CheckUtil.isPhoneNumberValid(userPhone.getText().toString())) {
			ToastUtil.showLongToast(this, getResources().getString(
					R.string.register_tel_error));
			return canRegister;
		}
		if (code.getText().toString().equals("")) {
			ToastUtil.showLongToast(this, getResources().getString(
					R.string.register_code_error));
			return canRegister;
		}
		if (!CheckUtil.isPwdValid(userPwd.getText().toString())) {
			ToastUtil.showLongToast(this, getResources().getString(
					R.string.register_pwd_error));
			return canRegister;
		}
		if (userName.getText().toString().equals("")) {
			ToastUtil.showLongToast(this, getResources().getString(
					R.string.register_name_error));
			return canRegister;
		}
		return true;
	}
	


	/**
	 * 获取验证码 利用异步框架开启线程
	 */
	private void geCode(String telNum, String smsToken) {
		RequestParams params = new RequestParams();
		params.add("telNum", telNum);
		params.add("smsToken", smsToken);
		try {
			// The target is Common.URL followed by a path from string resources. On success the
			// JSON response is only printed, and both failure overloads only call super. The user
			// gets no feedback from this request beyond the running countdown.
			client.post(context, Common.URL
					+ context.getResources()
							.getString(R.string.register_phone_message_url), params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (null != response) {
						System.out.println(response.toString());

					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 */
	private void register(String registerChn, String registerCode,
			String smsToken, String userName, String userNickName,
			String userPwdMd5, String userType) {
		// The parameter names match those in getUserInfo, so both builders describe one request
		// format.
		RequestParams params = new RequestParams();
		params.add("registerChn", registerChn);
		params.add("registerCode", registerCode);
		params.add("smsToken", smsToken);
		params.add("userName", userName);
		params.add("userNickName", userNickName);
		params.add("userPwd", userPwdMd5);
		params.add("userType", userType);
		try {
			client.post(
					context,
					Common.URL
							+ context
									.getResources()
									.getString(R.string.register_url), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A null response is ignored silently. Otherwise JsonUtil turns it
							// into a JsonModel whose status decides the outcome.
							if (null != response) {

								JsonModel jsonModel = JsonUtil.parseJson(response
										.toString());
								// Status 1 means success: the data string is parsed with Gson into
								// a UserInfo, stored through SysApplication's static setters, and
								// the activity finishes. Any other status shows the server's msg
								// text.
								if (jsonModel.getStatus() == 1) {

									SysApplication
											.setUSER_INFO(parseUserInfoMineInfo(jsonModel
													.getData()));
									SysApplication.setLoginState(true);
									finish();
								} else {
									ToastUtil.showShortToast(context,
											jsonModel.getMsg());
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Both failure overloads show the same "registration failed" toast,
							// whichever shape the error body has.
							ToastUtil.showShortToast(context, "注册失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							ToastUtil.showShortToast(context, "注册失败");
						}

						
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 解析用户信息
	 */
	private UserInfo parseUserInfoMineInfo(String data) {
		Gson gson = new Gson();
		UserInfo detail = gson.fromJson(data, UserInfo.class);
		return detail;
	}
	  /**
	   * Created on the main thread during field initialization, so handleMessage runs there.
	   * Background Runnables send messages through this Handler to show toasts.
	   */
	  Handler registHandler=new Handler(){
		 
	    	public void handleMessage(Message msg)
	    	{    	
	    		switch(msg.what){
	    		case REGIST_FAILED:
	    			Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
	    			break;
	    		case REGIST_SUCCESS:
	    			
	    			Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
	    			break;
	    		case CODE_FAILED:
	    			Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
	    			break;
	    		case CODE_SUCCESS:
	    			Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
	    			break;
	    			
	    		}
	    	} 
	    	
	    };
	    
	/**
	 * Each run replaces the shared token with a new UUID before building the request. A register
	 * call made afterwards sends this new value.
	 */
	Runnable registerCodeR=new Runnable() {		
			@Override
			public void run() {
				token = UUID.randomUUID().toString();	
				String userPhoneR = userPhone.getText().toString();;     	      		    
	    		// Builds the query by hand as the resource path plus ?smsToken=...&telNum=...,
	    		// with the raw phone text appended as typed.
	    		String url=getResources().getString(R.string.register_phone_message_url)+"?smsToken="+token+"&telNum="+userPhoneR;
	    		System. out.println(url);
				String info=userService.getRegisterCode(url);		
				Message msg=new Message();
				// A null or "error" result sends CODE_FAILED; anything else sends CODE_SUCCESS.
				// Each outcome leads to exactly one message to registHandler.
				if(info==null||info=="error"){
					msg.what=CODE_FAILED;
		    		registHandler.sendMessage(msg);
		    		return;
		    	}	
		    	else{
		    		msg.what=CODE_SUCCESS;
		    		registHandler.sendMessage(msg);		    		
		    	}				
			}
		};
		
		
		Runnable registerConfirmR=new Runnable() {		
			@Override
			public void run() {
				Message msg=new Message();				
			}
		};
	    
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
