/*
 * Hosts the app's four tabs: an activity that keeps one fragment per tab in a static array, adds
 * only the first at start-up, and on a bottom-bar tap adds the chosen fragment if needed, shows
 * it, hides the rest and recolors the tab icons. On create it also registers itself with
 * SysApplication and, when online, starts a worker thread that downloads an XML update descriptor,
 * compares its version with the installed versionCode and posts the result to a main-thread
 * Handler, which offers to start UpdateService when they differ. Back presses go through a
 * two-press exit that clears login state.
 */
package com.android.quxue.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.UpdateInfo;
import com.android.quxue.service.UpdateService;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

@SuppressLint("NewApi")
public class MainFragment extends FragmentActivity {
	/**
	 * Index of the tab now shown; checkChanged reads it as the tab being left before LayoutOnclick
	 * overwrites it, and obtainFragmentTransaction compares against it to choose a slide
	 * direction.
	 */
	public int MARK = 0;
	final int DISTANT = 50;
	/**
	 * Static, so these arrays are shared by every instance of the activity and are rebuilt on each
	 * onCreate.
	 */
	public static Fragment fragments[];
	public static LinearLayout[] linearLayouts;
	public static TextView[] textViews;
	GestureDetector detector;
	private int fragmentContent;
	FragmentTransaction ft;
	/**
	 * Static flag that arms the two-press exit; it is set on the main thread and cleared by a
	 * Timer thread.
	 */
	private static Boolean isexit = false;
	/**
	 * Parallel to the tab order: index i holds tab i's selected or unselected icon.
	 */
	private int[] imgGray;
	private int[] imgBlue;
	int localVersion = 0;
	int lastVersion = 0;
	private UpdateInfo upInfo;
	private String localVersionName;
	private String lastVersionName;
	
	/**
	 * Message codes the update thread sends to handler; only NO_SAME produces any UI.
	 */
	protected final int SAME = 3;
	protected static final int GET_UNDATAINFO_ERROR = 2;
	protected final int NO_SAME = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);
		
		((SysApplication) getApplication()).addActivity(this);
		
		/*
		 * 检查版本更新
		 */
		if (CheckNetWork.isNetworkAvailable(this)) { //判断网络是否开启
			// The check runs on its own thread because getXml makes a blocking HTTP request that
			// must stay off the main thread.
			new Thread(updae).start(); //检测版本
		} else {
			Toast.makeText(this,"网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
		
		// settextview marks tab 0 blue, matching fragment 0 being the one setfragment adds.
		setfragment();
		setlinearLayouts();
		settextview();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void setfragment() {
		ft = getSupportFragmentManager().beginTransaction();
		fragmentContent = R.id.fragment_content;

		imgBlue = new int[] { R.drawable.home_y, R.drawable.teacher_y,
				R.drawable.couser_y, R.drawable.mine_y };
		imgGray = new int[] { R.drawable.home_n, R.drawable.teacher_n,
				R.drawable.couser_n, R.drawable.mine_n };

		fragments = new Fragment[4];
		// Slot order must match lay1 to lay4 and the icon arrays, since one index selects all
		// three.
		fragments[0] = new PictureFragment();
		fragments[1] = new HomeFragment();
		fragments[2] = new CourseFragment();
		fragments[3] = new MineFragment();

		// Only tab 0 is added now; the other fragments are added on their first selection in
		// checkChanged.
		ft.add(fragmentContent, fragments[0]);
		ft.commit();
	}

	public void setlinearLayouts() {
		linearLayouts = new LinearLayout[4];
		linearLayouts[0] = (LinearLayout) findViewById(R.id.lay1);
		linearLayouts[1] = (LinearLayout) findViewById(R.id.lay2);
		linearLayouts[2] = (LinearLayout) findViewById(R.id.lay3);
		linearLayouts[3] = (LinearLayout) findViewById(R.id.lay4);
	}

	/*
	 * textView 的设置
	 */
	public void settextview() {
		textViews = new TextView[4];
		textViews[0] = (TextView) findViewById(R.id.main_rongyun);
		textViews[1] = (TextView) findViewById(R.id.main_course);
		textViews[2] = (TextView) findViewById(R.id.main_msg);
		textViews[3] = (TextView) findViewById(R.id.main_my);

		Drawable topDrawable = getResources().getDrawable(R.drawable.home_y);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		textViews[0].setCompoundDrawables(null, topDrawable, null, null);
		textViews[0].setTextColor(getResources().getColor(R.color.bar_blue));
	}

	public void LayoutOnclick(View v) {
		// setBgBlue and checkChanged run before MARK is updated because checkChanged takes
		// fragments[MARK] as the old tab; from tab 0, tapping lay3 pauses fragments[0], shows
		// fragments[2], then sets MARK to 2.
		switch (v.getId()) {
		case R.id.lay1:
			setBgBlue(0);
			checkChanged(0);
			MARK = 0;
			break;
		case R.id.lay2:
			setBgBlue(1);
			checkChanged(1);
			MARK = 1;
			break;
		case R.id.lay3:
			setBgBlue(2);
			checkChanged(2);
			MARK = 2;
			break;
		case R.id.lay4:
			setBgBlue(3);
			checkChanged(3);
			MARK = 3;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 只在主进程中连接融云
	 */
	private void connect(String token) {

		// The connection is made only when the current process name equals the package name.
		if (getApplicationInfo().packageName.equals(SysApplication
				.getCurProcessName(getApplicationContext()))) {
			/**
			 * 建立与服务器的连接
			 */
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect+1111111111");
				}

				/**
				 * 连接融云成功
				 * 
				 * @param userid
				 *            当前用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid + "2222222222");
				}

				/**
				 * 连接融云失败
				 * 
				 * @param errorCode
				 *            错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode + "333333333333");
				}
			});
		}
	}

	private void checkChanged(int id) {
		Fragment fragmentOld = fragments[MARK];
		Fragment fragment = fragments[id];
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		fragmentOld.onPause();
		// A fragment already added is resumed; otherwise it is added to the shared container in
		// ft.
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(fragmentContent, fragment);
		}
		// show commits its own transaction per fragment, separately from ft, which commits the add
		// afterwards.
		show(id);
		ft.commit();
	}

	private void show(int idx) {
		// Commits one transaction per fragment: the one at idx is shown and the other three are
		// hidden.
		for (int i = 0; i < fragments.length; i++) {
			Fragment fragment = fragments[i];
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
	}

	public void resetlaybg() {
		// Returns all four tabs to their gray icon and gray text; setBgBlue then recolors only the
		// selected tab.
		for (int i = 0; i < 4; i++) {

			Drawable topDrawable = getResources().getDrawable(imgGray[i]);
			// Bounds are set by hand because setCompoundDrawables draws the drawable at its
			// current bounds.
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			textViews[i].setCompoundDrawables(null, topDrawable, null, null);
			textViews[i].setTextColor(getResources().getColor(R.color.bar_gray));

		}
	}

	private void setBgBlue(int position) {
		resetlaybg();
		// Hides all four fragments and shows the chosen one in a single transaction before the
		// icon changes.
		getSupportFragmentManager().beginTransaction().hide(fragments[0])
				.hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
				.show(fragments[position]).commit();
		Drawable topDrawable = getResources().getDrawable(imgBlue[position]);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		textViews[position].setCompoundDrawables(null, topDrawable, null, null);
		textViews[position].setTextColor(getResources().getColor(
				R.color.bar_blue));
	}

	/**
	 * Same fragment switch as setBgBlue, but paints the chosen tab gray and leaves the other tabs
	 * untouched.
	 */
	private void setBgGray(int position) {
		getSupportFragmentManager().beginTransaction().hide(fragments[0])
				.hide(fragments[1]).hide(fragments[2]).hide(fragments[3])
				.show(fragments[position]).commit();
		Drawable topDrawable = getResources().getDrawable(imgGray[position]);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		textViews[position].setCompoundDrawables(null, topDrawable, null, null);
		textViews[position].setTextColor(getResources().getColor(
				R.color.bar_gray));
	}

	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Moving to a higher index slides in from the right, otherwise from the left; going from
		// MARK 1 to index 3 uses in_from_right and out_to_left.
		if (index > MARK) {
			ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return ft;
	}
	
	/*
	 * 新线程来检查是否有新版本
	 */
	Runnable updae = new Runnable() {
		// Runs on the worker thread: downloads the XML, parses it into upInfo, compares versions
		// and sends SAME or NO_SAME; any exception in these steps sends GET_UNDATAINFO_ERROR
		// instead.
		public void run() {
			try {
				String path = "http://downloads.appvendor.example/downloads/update_xml.xml";
				// 下载xml
				InputStream is = getXml(path);
				// 解析xml文本
				getUpdataInfo(is);
				is.close();

				lastVersion = upInfo.getVersion();
				lastVersionName=upInfo.getAbout();
				// Only exact equality counts as the same version: remote 5 against local 4, and
				// remote 3 against local 4, both send NO_SAME.
				if (upInfo.getVersion() == getLocalVersion()) {
					Log.i(null, "版本号相同无需升级");
					Message msg = new Message();
					msg.what = SAME;
					handler.sendMessage(msg);
				} else {
					Log.i(null, "版本号不同 ,提示用户升级 ");
					Message msg = new Message();
					msg.what = NO_SAME;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();

			}
		}
	};

	/**
	 * Created during construction on the main thread, so it binds to the main looper and the
	 * dialog below is built on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only NO_SAME has a case; SAME and GET_UNDATAINFO_ERROR arrive and are ignored.
			switch (msg.what) {
			case NO_SAME:
				AlertDialog alert = new AlertDialog.Builder(MainFragment.this).create();
				alert.show();
				// The content is replaced after show so the dialog's own layout, installed when it
				// is shown, does not overwrite it.
				alert.getWindow().setContentView(R.layout.dialog_update);
				alert.getWindow().findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.getWindow().findViewById(R.id.update_yes).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent updateIntent = new Intent(MainFragment.this,UpdateService.class);
						updateIntent.putExtra("titleId", R.string.app_name);
						// Hands the service the download URL read from the XML, along with the app
						// name resource id as an int.
						updateIntent.putExtra("url", upInfo.getUrl());
						startService(updateIntent);
						alert.dismiss();
					}
				});
				break;

			}
		};

	};
	
	/**
	 * Walks the pull events: START_DOCUMENT creates a fresh UpdateInfo, and each version, url or
	 * about start tag fills the matching field from its text, with other tags skipped. Version
	 * text that is not an integer throws NumberFormatException, which run turns into
	 * GET_UNDATAINFO_ERROR.
	 */
	public void getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				upInfo = new UpdateInfo(); // 文档开始时创建一个updateinfo对象
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("version".equals(tag)) {
					// 调用parser.nextText()方法获取开始标签里面的内容
					upInfo.setVersion(new Integer(parser.nextText()));
				} else if ("url".equals(tag)) {
					// 调用parser.nextText()方法获取开始标签里面的内容
					upInfo.setUrl(parser.nextText());
				} else if ("about".equals(tag)) {
					upInfo.setAbout(parser.nextText());
				}
				break;
			}
			// 调用parser.next()方法 将指针下移，返回下一个事件类型
			type = parser.next();
		}

	}

	/**
	 * Reads versionCode and versionName of the installed package; if the lookup fails it returns
	 * the previous localVersion, which is 0 until a lookup succeeds.
	 */
	private int getLocalVersion() {
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionCode;
			localVersionName=packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;

	}
	
	/*
	 * 连接网络，下载XML
	 */
	public InputStream getXml(String path) throws Exception {
		String TAG = "URLConnect";
		InputStream in = null;
		// 表示请求路径
		URL url = new URL(path);

		// 通过打开的连接，打开一个流连接
		HttpURLConnection urlConnnection = (HttpURLConnection) url
				.openConnection();

		// 读取超时
		urlConnnection.setReadTimeout(5000);
		urlConnnection.connect();

		int code = urlConnnection.getResponseCode();
		if (code == 200) {
			in = urlConnnection.getInputStream();
			return in;
		} else {
			Log.e(TAG, "---连接失败---");
			urlConnnection.disconnect();
			return in;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 这里重写返回键
			exitBy2Click();

		}
		// Returns false for every key, including back, so the event is reported as not handled.
		return false;

	}
	/**
	 * The first press sets isexit and schedules a task that clears it after 2000 ms; a second
	 * press before then clears login state and user info and finishes. Presses at 0 ms and 1500 ms
	 * exit, while presses at 0 ms and 2500 ms only re-arm the flag.
	 */
	private void exitBy2Click() {
		if (!isexit) {
			isexit = true; // 准备退出
			ToastUtil.showShortToast(getApplicationContext(), "再按一次退出发声");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isexit = false; // 取消退出
					tExit.cancel(); // 结束计时线程
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			SysApplication.setLoginState(false);
			SysApplication.setUSER_INFO(null);
			finish();
		}

	}
}
