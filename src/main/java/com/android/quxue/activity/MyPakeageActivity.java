/*
 * Shows a wallet screen whose title bar has a back button and a right-hand button labelled
 * "withdraw". The activity registers itself with the application object and reports resume and
 * pause to Umeng analytics.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

public class MyPakeageActivity extends Activity implements TitleView.Callbacks {
	private TitleView titleView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pakage);
		SysApplication app = (SysApplication)getApplication();
		app.addActivity(this);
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
		titleView.setTitle("我的钱包");
		titleView.setRightBt("提现");
		titleView.setRightBtshow(true);
		titleView.setBackShow(true);
	}

	/**
	 * This screen uses the plain Activity.finish, so it closes with the default transition.
	 */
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
	
}
