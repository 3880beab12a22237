/*
 * Shows an activity page in a web view. onCreate inflates the layout, then initView reads the
 * RecommendHtml passed in the launching intent under the key "recommendHtml" and loads its href.
 * The title bar calls back into onBackClick to close the screen, and the two right-side callbacks
 * do nothing.
 */
package com.android.quxue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.quxue.R;
import com.android.quxue.model.RecommendHtml;
import com.android.quxue.widget.TitleView;

public class RecommendActivity extends Activity implements TitleView.Callbacks {

	/** TitleView */
	private TitleView titleView;
	/** webView */
	private WebView webView;
	/** recommend html */
	private RecommendHtml recommendHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initView();
	}

	/** 初始化标题栏并用启用了JavaScript的WebView加载活动页面 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("活动");
		titleView.setBackShow(true);
		Intent intent = getIntent();
		if (intent != null) {
			recommendHtml = (RecommendHtml) intent
					.getSerializableExtra("recommendHtml");
		}
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Appends the fixed query fr=native to the href. recommendHtml must have been filled from
		// the intent above, so the launcher has to supply that extra.
		webView.loadUrl(recommendHtml.getHref() + "?fr=native");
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

}
