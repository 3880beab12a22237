/*
 * Dialog-style picker that returns a new avatar to the screen that started it. If the caller
 * passes the current avatar as JPEG bytes under "head", it is shown. The camera or album button
 * starts an external app with its own request code. onActivityResult turns the returned picture
 * into a Bitmap, recompresses it as JPEG at quality 90 and sends the bytes back under the same
 * "head" key with RESULT_OK. Cancel, a cancelled external app and a failed read all end without
 * that result.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像（对话框样式）：拍照、相册、取消。选中的图片以 JPEG 字节放在结果的 "head" 中返回
 */
public class HeadDialogActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which kind of result to read.
	 */
	private static final int CAMERA = 1;
	private static final int ALBUM = 2;
	/** 头像的最大边长，避免把整张照片放进 Intent */
	private static final int MAX_SIZE = 480;
	private ImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_dialog);
		((SysApplication) getApplication()).addActivity(this);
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
		head = (ImageView) findViewById(R.id.head_dialog_img);
		findViewById(R.id.head_dialog_camera).setOnClickListener(this);
		findViewById(R.id.head_dialog_album).setOnClickListener(this);
		findViewById(R.id.head_dialog_cancel).setOnClickListener(this);
		// 显示当前头像
		byte[] bytes = getIntent().getByteArrayExtra("head");
		// With no incoming avatar the image view keeps whatever the layout gives it.
		if (bytes != null) {
			head.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 拍照
		case R.id.head_dialog_camera:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			start(intent, CAMERA);
			break;
		// 相册
		case R.id.head_dialog_album:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			start(intent, ALBUM);
			break;
		// 取消：不带数据返回
		case R.id.head_dialog_cancel:
			finish();
			break;
		}
	}

	private void start(Intent intent, int requestCode) {
		try {
			// The camera or gallery app may be missing, so the toast replaces the crash that an
			// uncaught ActivityNotFoundException would cause.
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShortToast(this, "没有可用的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or album pick returns here and leaves the dialog open for another
		// try.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == CAMERA && data.getExtras() != null) {
			// With no output URI set, the camera app puts a small Bitmap under the "data" extra,
			// so this path skips the scaling in decodeUri.
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == ALBUM && data.getData() != null) {
			bitmap = decodeUri(data.getData());
		}
		if (bitmap == null) {
			ToastUtil.showShortToast(this, "图片读取失败");
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Whatever the source, the result is always sent back as JPEG bytes, so the caller reads
		// one format.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		Intent result = new Intent();
		result.putExtra("head", baos.toByteArray());
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * 读取相册图片，按比例缩小
	 */
	private Bitmap decodeUri(Uri uri) {
		byte[] bytes;
		try {
			// Reads the whole stream into memory first so the same bytes can be decoded twice,
			// once for size and once for pixels.
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			in.close();
			bytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills in only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int sample = 1;
		// Doubles the sample factor until both sides fit within MAX_SIZE. For example, 2000x1500
		// goes 1, 2, 4 (500 is still too wide), then 8, giving about 250x187.
		while (options.outWidth / sample > MAX_SIZE
				|| options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		// A fresh Options object resets inJustDecodeBounds, so the second pass returns a real
		// bitmap.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
