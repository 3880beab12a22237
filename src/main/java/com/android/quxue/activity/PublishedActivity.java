/*
 * Lets a logged-in user post a piece of text with one picture picked from the gallery. onCreate
 * sends a logged-out user to LoginActivity and finishes before initView runs, so in that case no
 * view or listener is set up. Tapping the picture opens the gallery picker, and onActivityResult
 * decodes the result, shows it and keeps a JPEG copy in imgBytes. Tapping submit checks the
 * network and that a picture exists, disables the button and posts the text with the Base64
 * picture. Each response callback and each caught exception enables the button again, and a
 * status-1 reply closes the screen.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.TitleView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 发布作品：一段文字加一张相册图片，需要登录
 */
public class PublishedActivity extends Activity implements TitleView.Callbacks,
		View.OnClickListener {
	/** 相册请求码 */
	private static final int REQUEST_PICK = 1;

	/**
	 * This activity itself, used for toasts, intents and resource lookups inside the HTTP
	 * callbacks.
	 */
	private Context context;
	private BaseHttpClient client;
	private TitleView titleView;
	private EditText text;
	private ImageView img;
	/**
	 * Also serves as the in-flight flag: it stays disabled from the tap until publish gets an
	 * outcome, so repeated taps cannot send the same post twice.
	 */
	private Button submit;
	/** 选中图片的 JPEG 数据 */
	private byte[] imgBytes = null;

	/**
	 * Registers with the application's activity list before the login check, so a screen that
	 * finishes at once is still handed to addActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		((SysApplication) getApplication()).addActivity(this);
		context = this;
		// 未登录
		if (!SysApplication.getLoginState()) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			finish();
			// Returning here skips initView, so client, the views and the listeners stay null for
			// this short-lived instance.
			return;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The title bar shows only the back control; both right-side controls are hidden, which is why
	 * onRightTextClick and onRightBtClick are empty.
	 */
	private void initView() {
		client = BaseHttpClient.getInstance();
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("发布");
		titleView.setBackShow(true);
		titleView.setRightTextShow(false);
		titleView.setRightBtshow(false);

		text = (EditText) findViewById(R.id.published_text);
		img = (ImageView) findViewById(R.id.published_img);
		submit = (Button) findViewById(R.id.published_submit);

		img.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 从相册选择图片
		case R.id.published_img:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK);
			break;
		// 发布
		case R.id.published_submit:
			// The network is checked first, then the picture; the text is not checked, so an empty
			// string can be posted.
			if (!CheckNetWork.isNetworkAvailable(context)) {
				ToastUtil.showShortToast(context, "网络不可用");
			} else if (imgBytes == null) {
				ToastUtil.showShortToast(context, "请选择图片");
			} else {
				// Disabled before the request starts; every branch in publish enables it again.
				submit.setEnabled(false);
				// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form
				// field.
				publish(text.getText().toString(), Base64.encodeToString(imgBytes, Base64.NO_WRAP));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on this picker's code with RESULT_OK and a returned URI, so a cancelled pick keeps
	 * the earlier picture and imgBytes unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Bitmap bitmap = decodeUri(data.getData());
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Whatever format the gallery file had, the upload is re-encoded as JPEG at
				// quality 80 from the full decoded bitmap, with no scaling.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				imgBytes = baos.toByteArray();
			} else {
				ToastUtil.showShortToast(context, "图片读取失败");
			}
		}
	}

	/**
	 * 读取相册返回的图片
	 */
	private Bitmap decodeUri(Uri uri) {
		// Returns null when the URI cannot be opened (FileNotFoundException is an IOException) or
		// when BitmapFactory cannot decode the data; the stream is closed in finally on every
		// path.
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts fr, userMind and img2Base64 to Common.URL plus the path in the publish string
	 * resource. Status 1 toasts the server message, or "发布成功" when it is null or empty, and
	 * closes. Status -1 clears the login flag and asks the user to log in again while staying on
	 * this screen. Any other status toasts the server message.
	 */
	private void publish(String userMind, String img2Base64) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userMind", userMind);
		params.add("img2Base64", img2Base64);
		try {
			client.post(context, Common.URL
					+ context.getResources().getString(R.string.publish), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Enabled first, so a null body or any status leaves the button usable again.
					submit.setEnabled(true);
					if (response != null) {
						JsonModel jsonModel = JsonUtil.parseJson(response
								.toString());
						if (jsonModel.getStatus() == 1) {
							String msg = jsonModel.getMsg();
							ToastUtil.showShortToast(context,
									msg != null && !msg.equals("") ? msg : "发布成功");
							finish();
						} else if (jsonModel.getStatus() == -1) {
							// 登录已过期
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context, "请重新登陆");
						} else {
							ToastUtil.showShortToast(context, jsonModel.getMsg());
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					submit.setEnabled(true);
					ToastUtil.showShortToast(context, "发布失败");
				}

				// Error body that is not JSON.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					submit.setEnabled(true);
					ToastUtil.showShortToast(context, "发布失败");
				}

			});
		} catch (ClientProtocolException e) {
			// The request never started, so the button is enabled here to allow a retry.
			submit.setEnabled(true);
			e.printStackTrace();
		} catch (IOException e) {
			submit.setEnabled(true);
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
	 * Every close path uses this slide animation, including the back button, a successful post and
	 * the logged-out redirect in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
