/*
 * Shows one place on an AMap 2D map. The coordinates and address come from the intent. The camera
 * is centred there at zoom 15 and a single marker is added. The activity passes its lifecycle
 * calls on to the MapView, as the map SDK needs.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

/**
 * 高德地图页面：以 "lat"（纬度）、"log"（经度）为中心，标注 "loc"（地址）
 */
public class MapViewActivity extends Activity implements TitleView.Callbacks {
	/** 地图缩放级别 */
	private static final float ZOOM = 15f;

	private TitleView titleView;
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);
		((SysApplication) getApplication()).addActivity(this);
		initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view must get onResume, onPause, onSaveInstanceState and onDestroy from the
		// activity to draw and to release its resources.
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void initView(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// 调用方放入的是 Float，getFloatExtra 都能读到
		float lat = intent.getFloatExtra("lat", 0f);
		float lng = intent.getFloatExtra("log", 0f);
		String loc = intent.getStringExtra("loc");

		titleView = (TitleView) findViewById(R.id.title);
		// A null or empty address falls back to the generic title, but the marker still gets the
		// raw value, which can be null.
		titleView.setTitle(loc != null && !loc.equals("") ? loc : "地图");
		titleView.setBackShow(true);

		mapView = (MapView) findViewById(R.id.map_view);
		// 必须调用，创建地图
		mapView.onCreate(savedInstanceState);
		// getMap comes after mapView.onCreate so that the map object already exists.
		aMap = mapView.getMap();

		// LatLng 先纬度后经度
		LatLng latLng = new LatLng(lat, lng);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
		aMap.addMarker(new MarkerOptions().position(latLng).title(loc));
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
