/*
 * Home screen with a left sliding menu, a top bar and an auto-scrolling image carousel. onCreate
 * registers the activity with SysApplication, then initView binds the bar buttons and builds the
 * menu, and then circleimage starts the carousel. The menu list is filled from two parallel
 * arrays, and each item's position decides which screen opens. The bar's more button toggles the
 * menu, and its login and music buttons open the login and course info screens.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.quxue.R;
import com.android.quxue.adapter.SlidingmenuAdapter;
import com.android.quxue.adapter.ViewFlowAdapter;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.UserInfo;
import com.android.quxue.widget.CircleFlowIndicator;
import com.android.quxue.widget.ViewFlow;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener
{
	// 轮播图
	private ViewFlow viewFlow;
	// 侧面栏
	private SlidingMenu menu;

	private ListView listView;

	private SlidingmenuAdapter slidingmenuAdapter;
	private List<Map<String, Object>> listItems;
	private ImageView search;

	private TextView login;

	private UserInfo userInfo;

	private View topView;

	// 首页 背景音乐 按钮
	private TextView musicButton;
	private TextView allButton;
	private TextView handworkButton;
	private TextView sportButton;
	// 侧面栏按钮
	private ImageView userSlidingmenu;

	/**
	 * Menu labels; index i pairs with slidingmenuImage[i] and is also the position switched on in
	 * the item click handler, so reordering one array means reordering the other and the switch
	 * cases.
	 */
	private String[] slidingmenuText = new String[] { "主页", "我的老师", "我的订单", "我的收藏", "账户设置", "我的评论", "我的课表", "关于我们" };

	private Integer[] slidingmenuImage = new Integer[] { R.drawable.slidingmenu_main, R.drawable.slidingmenu_myteacher, R.drawable.slidingmenu_myorder, R.drawable.slidingmenu_mycollect,
			R.drawable.slidingmenu_accontset, R.drawable.slidingmenu_mycomment, R.drawable.slidingmenu_mycourse, R.drawable.slidingmenu_abortus };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((SysApplication) getApplication()).addActivity(MainActivity.this);
		initView();
		circleimage();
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

	private void initView()
	{
		WindowManager wm = this.getWindowManager();
		// Screen width in pixels, used only to size the menu panel.
		int width = wm.getDefaultDisplay().getWidth();
		search = (ImageView) findViewById(R.id.main_search);
		login = (TextView) findViewById(R.id.main_login);
		musicButton = (TextView) findViewById(R.id.main_head_music_button);
		userSlidingmenu = (ImageView) findViewById(R.id.main_more);

		menu = new SlidingMenu(this);

		search.setOnClickListener(this);
		login.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		userSlidingmenu.setOnClickListener(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Menu panel takes three fifths of the screen; for example, 1080 px gives 1080 * 3 / 5 =
		// 648 px, and multiplying first keeps integer division from truncating to 0 * 3.
		menu.setBehindWidth(width * 3 / 5);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(MainActivity.this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.main_slidingmenu);

		// Looked up after setMenu has attached the main_slidingmenu layout, where this list lives.
		listView = (ListView) findViewById(R.id.slidingmenu_listview);
		listItems = getSlidingmenuItems();

		slidingmenuAdapter = new SlidingmenuAdapter(MainActivity.this, listItems);
		listView.setAdapter(slidingmenuAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			Intent listIntent;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long id)
			{
				// Positions follow the array order: 0 only closes the menu, 1, 3, 4 and 5 start
				// their screens, and 2, 6 and 7 only show a toast.
				switch (postion)
				{
				// 主页
				case 0:
					Toast.makeText(MainActivity.this, "主页", Toast.LENGTH_SHORT).show();
					menu.toggle();
					break;
				// 我的老师
				case 1:
					Toast.makeText(MainActivity.this, "我的老师", Toast.LENGTH_SHORT).show();
					listIntent = new Intent(MainActivity.this, MyTeacherActivity.class);
					startActivity(listIntent);
					break;
				// 我的订单
				case 2:
					Toast.makeText(MainActivity.this, "我的订单", Toast.LENGTH_SHORT).show();
					break;
				// 我的收藏
				case 3:
					Toast.makeText(MainActivity.this, "我的收藏", Toast.LENGTH_SHORT).show();
					listIntent = new Intent(MainActivity.this, MyCollectionActivity.class);
					startActivity(listIntent);
					break;
				// 账户设置
				case 4:
					Toast.makeText(MainActivity.this, "账户设置", Toast.LENGTH_SHORT).show();
					listIntent = new Intent(MainActivity.this, AccountSettingActivity.class);
					startActivity(listIntent);
					break;
				// 我的评论
				case 5:
					Toast.makeText(MainActivity.this, "我的评论", Toast.LENGTH_SHORT).show();
					listIntent = new Intent(MainActivity.this, MyCommentActivity.class);
					startActivity(listIntent);
					break;
				// 我的课表
				case 6:
					Toast.makeText(MainActivity.this, "我的课表", Toast.LENGTH_SHORT).show();
					break;
				// 关于我们
				case 7:
					Toast.makeText(MainActivity.this, "关于我们", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.main_more:
			menu.toggle();
			break;
		// 登陆按钮
		case R.id.main_login:
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		// 首页 背景音乐按钮
		case R.id.main_head_music_button:
			Intent intent2 = new Intent(MainActivity.this, CourseInfoActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one map per entry under the keys image and text for SlidingmenuAdapter; the loop is
	 * bounded by the text array, so the image array must be at least as long.
	 */
	private List<Map<String, Object>> getSlidingmenuItems()
	{
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < slidingmenuText.length; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", slidingmenuImage[i]);
			map.put("text", slidingmenuText[i]);
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * 轮播图
	 */
	private void circleimage()
	{
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// The adapter gets null as its second argument; the side buffer of 3, the indicator and
		// the 2000 ms span are all set before the timer starts from the first slide.
		viewFlow.setAdapter(new ViewFlowAdapter(MainActivity.this, null));
		viewFlow.setmSideBuffer(3);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(2000L);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();
	}
}
