/*
 * Shows and edits the signed-in user's profile. initView binds the rows and loads the stored head
 * image, and onClick sends each row tap to an inline edit dialog, another activity, or logout. A
 * new head image comes back through onActivityResult as bytes, is shown at once, then uploaded
 * Base64-encoded by setHead. Only when the server accepts it does setHeadSuc confirm the returned
 * value, and only that second success updates the shared user info. Both requests report their
 * outcome to one progress dialog through closeDialog, while login state and user info live in
 * SysApplication's static state.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.CircleImageView;
import com.android.quxue.widget.TitleView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 我的账户界面（个人信息）
 */
public class AccountSettingActivity extends Activity implements
		TitleView.Callbacks, View.OnClickListener {
	public static String path = "/sdcard/zalrotec/head";
	private TitleView titleView;
	private LinearLayout edit;
	private FrameLayout nameLay, phoneLay, relNameLay, locationLay;
	private CircleImageView head;
	private TextView name, phone, relName, location;
	private Button systmOut;
	/**
	 * Bytes of the most recently returned head image. It stays null until onActivityResult
	 * receives one; once set, it is passed back to the head dialog instead of the default image.
	 */
	private byte[] bitmapArray = null;
	private BaseHttpClient client;
	private Context context;
	/**
	 * Progress dialog for the head upload. It is created in onActivityResult and later reused by
	 * closeDialog, which needs it to be assigned.
	 */
	private SweetAlertDialog alertDialog;
	/**
	 * dialog返回文本
	 */
	private String tex=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		((SysApplication) getApplication()).addActivity(this);
		initView();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the call in onResume so the analytics agent can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to the foreground, so a nickname changed in
		// AccountSettingNameActivity shows here without recreating the activity. It is skipped
		// when the user is logged out or user info is null.
		if (SysApplication.getLoginState()&&SysApplication.getUSER_INFO()!=null) {
			relName.setText(SysApplication.getUSER_INFO().getUserNickName());
		}

	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		context = this;
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("个人资料");
		titleView.setBackShow(true);
		edit = (LinearLayout) findViewById(R.id.user_edit_lay);
		nameLay = (FrameLayout) findViewById(R.id.user_set_name_lay);
		name = (TextView) findViewById(R.id.user_set_name);
		head = (CircleImageView) findViewById(R.id.user_set_head);
		phoneLay = (FrameLayout) findViewById(R.id.user_set_phone_lay);
		phone = (TextView) findViewById(R.id.user_set_phone);
		relNameLay = (FrameLayout) findViewById(R.id.user_set_relname_lay);
		relName = (TextView) findViewById(R.id.user_set_relname);
		locationLay = (FrameLayout) findViewById(R.id.user_set_location_lay);
		location = (TextView) findViewById(R.id.user_set_location);
		systmOut = (Button) findViewById(R.id.system_out);

		// 设置监听事件
		nameLay.setOnClickListener(this);
		head.setOnClickListener(this);
		phoneLay.setOnClickListener(this);
		relNameLay.setOnClickListener(this);
		locationLay.setOnClickListener(this);
		systmOut.setOnClickListener(this);
		// 加载用户头像
		if (SysApplication.getLoginState()&&SysApplication.getUSER_INFO()!=null) {
			// The stored head image is a path appended to Common.URL. RGB_565 uses two bytes per
			// pixel instead of four, and the default head shows while loading or when loading
			// fails.
			String imageUrlBg = Common.URL
					+ SysApplication.getUSER_INFO().getHeadImg();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.head_defaut)
					.showImageOnFail(R.drawable.head_defaut).build();
			ImageLoader.getInstance()
					.displayImage(imageUrlBg, head, options);
		}
		
	}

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
	@Override
	public void finish(){
		super.finish();
		// Every close, including the one from onBackClick, slides this screen out to the right.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 用户姓名
		case R.id.user_set_name_lay:
			// Edits the name only on screen: the dialog's confirm handler writes the text back to
			// the name view and sends nothing to the server.
			getDialog("真实姓名", name.getText().toString(), R.id.user_set_name_lay);
			break;
		// 用户头像
		case R.id.user_set_head:
			intent = new Intent();
			intent.setClass(this, HeadDialogActivity.class);
			// Passes the last returned image if there is one, otherwise the bundled default head
			// compressed to JPEG at quality 100, so the dialog always receives a byte array under
			// "head".
			if (bitmapArray != null) {
				intent.putExtra("head", bitmapArray);
			} else {

				// 使用默认头像
				Bitmap bitmap = null;
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.head_defaut);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				try {
					baos.flush();
					baos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				intent.putExtra("head", baos.toByteArray());

			}
			// Request code 0 is the one onActivityResult checks for the returned image.
			intent.putExtra("state", 0);
			// 跳转处理
			startActivityForResult(intent, 0);
			break;
		// 用户昵称
		case R.id.user_set_relname_lay:
			intent = new Intent(AccountSettingActivity.this,
					AccountSettingNameActivity.class);
			startActivity(intent);
			break;
		// 用户常住地
		case R.id.user_set_location_lay:
			intent = new Intent(AccountSettingActivity.this,
					AccountSettingPwdActivity.class);
			startActivity(intent);
			break;
		// 退出系统
		case R.id.system_out:
			// Clears the static login state and user info before exit(), so anything that reads
			// SysApplication afterwards sees a logged-out user.
			SysApplication.setLoginState(false);
			SysApplication.setUSER_INFO(null);
			((SysApplication) getApplication()).exit();
			break;
		}
	}

	/**
	 * 作用： 编辑框
	 * 
	 * 参数说明：
	 * @param title
	 * @param value
	 * @param id
	 */
	private void getDialog(String title, String value, final int id) {
		
		// Inflates a fresh edit layout on each call, so no dialog state carries over. The id
		// argument tells the confirm handler which row's text view receives the edited value.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.dialog_user_edit, null);
		// 初始化按钮控件
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		final EditText text = (EditText) view.findViewById(R.id.dialog_text);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
		Button confirm = (Button) view.findViewById(R.id.dialog_confirm);

		// 设置标题
		if (!title.equals("")) {
			dialogTitle.setText(title);
		}
		// 设置文本
		text.setText(value);

		// 获得dialog
		final Dialog ad = new Dialog(this, R.style.dialog_theme);
		ad.setContentView(view);
		ad.setCanceledOnTouchOutside(true);
		
		// 弹出软键盘，dialog窗体居上
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Window dialogWindow = ad.getWindow();
        // Forces the soft keyboard open when the dialog shows, and pins the dialog near the top so
        // the keyboard does not cover it.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
         
        dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER);
        // Example: on a display 1080 pixels wide the dialog is 972 pixels wide, and y=100 moves it
        // 100 pixels down from the top gravity.
        lp.width = (int) (d.getWidth() * 0.9); //宽度为屏幕的0.9
        lp.y=100;
        dialogWindow.setAttributes(lp);

		// 设置点击事件
		 cancel.setOnClickListener(new View.OnClickListener() {

		 @Override
		 public void onClick(View arg0) {
		 ad.cancel();
		 }
		 });
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each case copies the typed text into tex and the matching view, then closes the
				// dialog. An id with no case leaves the dialog open.
				switch (id) {
				case R.id.user_set_name_lay:
					tex = text.getText().toString();
					name.setText(tex);
					ad.cancel();
					break;

				case R.id.user_set_phone_lay:
					tex = text.getText().toString();
					phone.setText(tex);
					ad.cancel();
					break;
				case R.id.user_set_relname_lay:
					tex = text.getText().toString();
					relName.setText(tex);

					ad.cancel();
					break;
				case R.id.user_set_location_lay:
					tex = text.getText().toString();
					location.setText(tex);
					ad.cancel();
					break;
				}

			}
		});

		ad.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, and resultCode is not checked. A null data intent leaves
		// the current head untouched.
		if (requestCode == 0) {
			if(data!=null){
				bitmapArray = data.getByteArrayExtra("head");
				// The returned bytes are decoded for display, and the same bytes are
				// Base64-encoded and sent with imgType 2.
				head.setImageBitmap(BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length));
				// 将数组转化为String传给服务器
				setHead(Base64.encodeToString(bitmapArray, Base64.DEFAULT), 2);
				// closeDialog works on this dialog, so it must be assigned before any upload
				// callback runs. Making it non-cancelable stops the back key from dismissing it
				// while the upload is in progress.
				alertDialog = new SweetAlertDialog(this,
						SweetAlertDialog.PROGRESS_TYPE);
				alertDialog.setTitleText("正在上传");
				alertDialog.show();
				alertDialog.setCancelable(false);
				
			}
			
		}
	}

	/**
	 * First of two upload requests, sending the image text with imgType and fr fields. Status 1
	 * passes the response data on to setHeadSuc. Status -1 marks the user logged out and asks for
	 * a new login. Any other status, a null body, or a transport failure shows the failure dialog.
	 */
	private void setHead(String head, int type) {
		RequestParams params = new RequestParams();
		params.add("img2Base64", head);
		params.add("imgType", String.valueOf(type));
		params.add("fr", "android");
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.set_head),
					params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						JsonModel jsonModel = JsonUtil.parseJson(response
								.toString());
						if (jsonModel.getStatus() == 1) {
							setHeadSuc(jsonModel.getData());
						} else if (jsonModel.getStatus() == -1) {
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context,
									"请重新登陆");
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
					closeDialog(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
					super.onFailure(statusCode, headers, responseString,
							throwable);
					closeDialog(false);
				}

			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 通知服务器头像已上传，成功后更新本地头像
	private void setHeadSuc(final String head) {
		// Second step: confirms the returned value with the server. Only status 1 writes it into
		// the shared user info as the head image, so a later initView builds its URL from the new
		// value. Other outcomes are handled as in setHead.
		RequestParams params = new RequestParams();
		params.add("headImg", head);
		params.add("fr", "android");
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.set_head_suc),
					params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						JsonModel jsonModel = JsonUtil.parseJson(response
								.toString());
						if (jsonModel.getStatus() == 1) {
							SysApplication.getUSER_INFO().setHeadImg(
									head);
							closeDialog(true);
						} else if (jsonModel.getStatus() == -1) {
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context,
									"请重新登陆");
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
					closeDialog(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
					super.onFailure(statusCode, headers, responseString,
							throwable);
					closeDialog(false);
				}

			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns the existing progress dialog into a success or error dialog in place instead of
	 * opening a new one. Only success installs a confirm listener that cancels it.
	 */
	private void closeDialog(boolean suc){
		if(suc){
			alertDialog.setTitleText("上传成功").setConfirmText("确定")
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					alertDialog.cancel();
				}
			}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
		}else{
			alertDialog.setTitleText("上传失败").setConfirmText("确定").changeAlertType(SweetAlertDialog.ERROR_TYPE);
		}
		
	}
	

}
