/*
 * Detail page for one published picture work, passed in as a serialized "hallVideos" extra.
 * setData loads the avatar and the picture through Universal Image Loader, with memory and disk
 * caching and a placeholder for loading and for failure. It also fills the name, the text, and the
 * praise and comment counts. Tapping the publisher row hands the same object on to the publisher's
 * works screen.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.video.HallVideos;
import com.android.quxue.widget.CircleImageView;
import com.android.quxue.widget.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 图片详情页面：显示 "hallVideos" 传入的作品（发布者头像、昵称、图片、文字、赞和评论数），
 * 点击发布者进入其作品集
 */
public class PicInfoActivity extends Activity implements TitleView.Callbacks,
		View.OnClickListener {
	private Context context;
	private TitleView titleView;
	private LinearLayout userLay;
	private CircleImageView head;
	private ImageView img;
	private TextView name, word, praise, comment;

	/**
	 * Null when the extra is missing; both setData and the click handler check for that.
	 */
	private HallVideos hallVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_info);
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
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("详情");
		titleView.setBackShow(true);

		userLay = (LinearLayout) findViewById(R.id.pic_info_user_lay);
		head = (CircleImageView) findViewById(R.id.pic_info_head);
		name = (TextView) findViewById(R.id.pic_info_name);
		img = (ImageView) findViewById(R.id.pic_info_img);
		word = (TextView) findViewById(R.id.pic_info_word);
		praise = (TextView) findViewById(R.id.pic_info_praise);
		comment = (TextView) findViewById(R.id.pic_info_comment);

		userLay.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			hallVideo = (HallVideos) intent.getSerializableExtra("hallVideos");
		}
		if (hallVideo != null) {
			setData(hallVideo);
		}
	}

	/**
	 * 头像和图片地址都是完整地址，直接加载
	 */
	private void setData(HallVideos hallVideo) {
		// RGB_565 uses two bytes per pixel and drops alpha, which is half the memory of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.head_defaut)
				.showImageOnFail(R.drawable.head_defaut).build();
		ImageLoader.getInstance().displayImage(hallVideo.getHeadImg(), head, options);

		// A second options object, because the large picture uses a different placeholder from the
		// avatar.
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_max_bg)
				.showImageOnFail(R.drawable.default_max_bg).build();
		ImageLoader.getInstance().displayImage(hallVideo.getImgUrl(), img, options1);

		name.setText(hallVideo.getUserNickName());
		word.setText(hallVideo.getUerMind());
		// Counts are joined as they are; for example, 12 becomes "赞 12".
		praise.setText("赞 " + hallVideo.getPraiseTimes());
		comment.setText("评论 " + hallVideo.getCommentTimes());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发布者的作品集
		case R.id.pic_info_user_lay:
			if (hallVideo != null) {
				// The whole object is passed on under the same key, so the next screen reads it
				// the same way this one did.
				Intent intent = new Intent(context, PeopleVideosActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hallVideos", hallVideo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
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

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
