/*
 * Shows a three-page welcome pager in which each page slides three images into place when it
 * becomes current, with a row of dots that tracks the selected page. initView inflates the pages,
 * builds the shared slide animations and the dots, then animates page 0. After that, each page
 * change goes through onPageSelected, which calls animatePage and updates the dots and the
 * last-page layout. animatePage compares against preIndex, the page shown before, to hide the
 * images of the neighbouring page on the side it came from, so they start hidden and slide in
 * again on return. Tapping the start button records the guide as seen in shared preferences, opens
 * the next screen and finishes this activity.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.quxue.R;
import com.android.quxue.adapter.BasePagerAdapter;
import com.android.quxue.fragment.MainFragment;
import com.android.quxue.model.SysApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Preferences file that setGuided writes the guide-seen marker into.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ArrayList<View> views;
	private int[] images;

	// 记录当前选中位置
	private int preIndex = 0;
	/**
	 * One dot per page, built in initView; the selected dot uses indicators_now and the others use
	 * indicators_default.
	 */
	private ImageView[] indicators = null;
	private LinearLayout indicatorLayout;
	private Button startButton;
	private RelativeLayout rl;
	private Context context;

	/**
	 * Three images per page, named by page and then slot; animatePage shows and slides them, and
	 * hides those of the page left behind.
	 */
	private ImageView img_1_1, img_1_2, img_1_3, img_2_1, img_2_2, img_2_3,
			img_3_1, img_3_2, img_3_3;
	/**
	 * Shared by all three pages: slot 1 uses animation3, slot 2 uses animation1 and slot 3 uses
	 * animation2, so every page runs the same entrance.
	 */
	Animation animation1, animation2, animation3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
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
		viewPager = (ViewPager) findViewById(R.id.welcome_viewpage);
		rl = (RelativeLayout) findViewById(R.id.welcome_rl);

		startButton = (Button) findViewById(R.id.welcome_start);
		startButton.setOnClickListener(this);

		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		views = new ArrayList<View>();

		View view1 = LayoutInflater.from(this).inflate(R.layout.welcome_1, null);
		img_1_1 = (ImageView) view1.findViewById(R.id.welcome_1_1);
		img_1_2 = (ImageView) view1.findViewById(R.id.welcome_1_2);
		img_1_3 = (ImageView) view1.findViewById(R.id.welcome_1_3);

		View view2 = LayoutInflater.from(this).inflate(R.layout.welcome_2, null);
		img_2_1 = (ImageView) view2.findViewById(R.id.welcome_2_1);
		img_2_2 = (ImageView) view2.findViewById(R.id.welcome_2_2);
		img_2_3 = (ImageView) view2.findViewById(R.id.welcome_2_3);

		View view3 = LayoutInflater.from(this).inflate(R.layout.welcome_3, null);
		img_3_1 = (ImageView) view3.findViewById(R.id.welcome_3_1);
		img_3_2 = (ImageView) view3.findViewById(R.id.welcome_3_2);
		img_3_3 = (ImageView) view3.findViewById(R.id.welcome_3_3);

		// ABSOLUTE means pixels: the view moves from 500 px above its final spot (y -500) down to
		// it over 500 ms, with x unchanged.
		animation3 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -500, Animation.ABSOLUTE, 0);
	    animation3.setDuration(500);
		
		// Same distance and duration as animation3, but starting 500 px below, so the view rises
		// into place.
		animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 500, Animation.ABSOLUTE, 0);
	    animation1.setDuration(500);

		// Starts 500 px to the right and slides left, with no vertical movement.
		animation2 = new TranslateAnimation(Animation.ABSOLUTE, 500, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animation2.setDuration(500);
		
		views.add(view1);
		views.add(view2);
		views.add(view3);

		// Sized from views, so there is exactly one dot per page; only dot 0 starts highlighted,
		// matching the pager's first page.
		indicators = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			indicators[i] = new ImageView(context);
			indicators[i].setBackgroundResource(R.drawable.indicators_default);
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.indicators_now);
			}
			indicatorLayout.addView(indicators[i]);
		}

		pagerAdapter = new BasePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// Runs the entrance for page 0 at start-up; preIndex is still 0 here, so no images are
		// hidden first.
		animatePage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_start:
			// The marker is saved before the next screen starts; finish then drops this activity,
			// so Back does not return to the guide.
			setGuided();
			Intent intent = new Intent(this, MainFragment.class);
			intent.putExtra("welcome", "update");
			startActivity(intent);
			this.finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		animatePage(position);
		// The welcome_rl layout is visible only on the last page, which with three pages is
		// position 2.
		if (position == indicators.length - 1) {
			rl.setVisibility(View.VISIBLE);
		} else {
			rl.setVisibility(View.INVISIBLE);
		}

		// Each pass re-highlights the selected dot and resets every other dot to default, so
		// exactly one dot ends up highlighted whatever the earlier state.
		for (int i = 0; i < indicators.length; i++) {
			indicators[position].setBackgroundResource(R.drawable.indicators_now);
			if (position != i) {
				indicators[i]
						.setBackgroundResource(R.drawable.indicators_default);
			}
		}
	}

	/**
	 * Slides in the three images of the given page and, depending on the direction relative to
	 * preIndex, hides a neighbouring page's images so they animate again on the next visit. A
	 * position outside 0 to 2 animates nothing but still updates preIndex.
	 */
	private void animatePage(int position) {

		switch (position) {
		case 0:
			// Arriving at page 0 from any higher page hides the second page's images.
			if(preIndex > position){
				img_2_1.setVisibility(View.INVISIBLE);
				img_2_2.setVisibility(View.INVISIBLE);
				img_2_3.setVisibility(View.INVISIBLE);
			}
			img_1_1.setVisibility(View.VISIBLE);
			img_1_1.startAnimation(animation3);
			
			img_1_2.setVisibility(View.VISIBLE);
			img_1_2.startAnimation(animation1);
			
			img_1_3.setVisibility(View.VISIBLE);
			img_1_3.startAnimation(animation2);
		
			break;
		case 1:
			// Moving back from the third page hides its images; moving forward from the first page
			// hides the first page's images. When preIndex is already 1, neither set is hidden.
			if(preIndex > position){
				img_3_1.setVisibility(View.INVISIBLE);
				img_3_2.setVisibility(View.INVISIBLE);
				img_3_3.setVisibility(View.INVISIBLE);
			}else if(preIndex < position){
				img_1_1.setVisibility(View.INVISIBLE);
				img_1_2.setVisibility(View.INVISIBLE);
				img_1_3.setVisibility(View.INVISIBLE);
			}
				
			
			img_2_1.setVisibility(View.VISIBLE);
			img_2_1.startAnimation(animation3);
			
			img_2_2.setVisibility(View.VISIBLE);
			img_2_2.startAnimation(animation1);
			
			img_2_3.setVisibility(View.VISIBLE);
			img_2_3.startAnimation(animation2);
		
			break;
		case 2:
			// Only arrival from a lower page hides the second page's images, since no page follows
			// this one.
			if(preIndex < position){
				img_2_1.setVisibility(View.INVISIBLE);
				img_2_2.setVisibility(View.INVISIBLE);
				img_2_3.setVisibility(View.INVISIBLE);
			}
			img_3_1.setVisibility(View.VISIBLE);
			img_3_1.startAnimation(animation3);
			
			img_3_2.setVisibility(View.VISIBLE);
			img_3_2.startAnimation(animation1);
			
			img_3_3.setVisibility(View.VISIBLE);
			img_3_3.startAnimation(animation2);
		
			break;
		}

		// Recorded last, so the next call compares against the page just animated.
		preIndex = position;
	}

	/**
	 * Stores SplashActivity.version under isFirstIn. commit writes synchronously, so the value is
	 * saved before onClick starts the next screen and finishes this one.
	 */
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putString("isFirstIn", SplashActivity.version);
		// 提交修改
		editor.commit();
	}
}
