/*
 * The "Mine" tab. The header shows the logged-in user's nickname and head, or "登录" with the
 * default head. setUser runs when the view is built and on every onResume, reading the login state
 * from SysApplication each time, so a login or logout on another screen shows on return. Entry
 * taps go through onClick: entries tied to the user open LoginActivity while logged out, and the
 * wallet opens without a check.
 */
package com.android.quxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.activity.AccountSettingActivity;
import com.android.quxue.activity.LoginActivity;
import com.android.quxue.activity.MyCollectionActivity;
import com.android.quxue.activity.MyCommentActivity;
import com.android.quxue.activity.MyCourseActivity;
import com.android.quxue.activity.MyOrderActivity;
import com.android.quxue.activity.MyPakeageActivity;
import com.android.quxue.activity.MyTeacherActivity;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的：用户头像、昵称和各个入口
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Context context;
	private CircleImageView head;
	private TextView name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view.
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		context = getActivity();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainFragment 切换标签时也会直接调用 onResume，这里刷新用户信息
		setUser();
	}

	private void initView() {
		head = (CircleImageView) view.findViewById(R.id.mine_head);
		name = (TextView) view.findViewById(R.id.mine_name);
		// Listing the eight clickable ids lets one loop wire them all to onClick; each id must
		// exist in fragment_mine, or findViewById returns null.
		int[] ids = { R.id.mine_user_lay, R.id.mine_order, R.id.mine_collection,
				R.id.mine_teacher, R.id.mine_course, R.id.mine_comment,
				R.id.mine_wallet, R.id.mine_setting };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		setUser();
	}

	/**
	 * Both the flag and the user info are required, because setUser and the entries read fields of
	 * the user info.
	 */
	private boolean isLogin() {
		return SysApplication.getLoginState()
				&& SysApplication.getUSER_INFO() != null;
	}

	/**
	 * 显示头像和昵称，未登录时显示登录提示
	 */
	private void setUser() {
		// head is null until initView has run, so an onResume that arrives before onCreateView
		// does nothing.
		if (head == null) {
			return;
		}
		if (isLogin()) {
			name.setText(SysApplication.getUSER_INFO().getUserNickName());
			// The head path is relative to the server, so it is joined to Common.URL; memory and
			// disk caching are on.
			String imageUrlBg = Common.URL
					+ SysApplication.getUSER_INFO().getHeadImg();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.head_defaut)
					.showImageOnFail(R.drawable.head_defaut).build();
			ImageLoader.getInstance().displayImage(imageUrlBg, head, options);
		} else {
			// The logged-out state resets both views, so an earlier user's name and head are not
			// left behind.
			name.setText("登录");
			head.setImageResource(R.drawable.head_defaut);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> cls = null;
		switch (v.getId()) {
		// The header and the settings entry fall through to the same screen.
		case R.id.mine_user_lay:
		case R.id.mine_setting:
			cls = AccountSettingActivity.class;
			break;
		case R.id.mine_order:
			cls = MyOrderActivity.class;
			break;
		case R.id.mine_collection:
			cls = MyCollectionActivity.class;
			break;
		case R.id.mine_teacher:
			cls = MyTeacherActivity.class;
			break;
		case R.id.mine_course:
			cls = MyCourseActivity.class;
			break;
		case R.id.mine_comment:
			cls = MyCommentActivity.class;
			break;
		// Returns before the login check below, so the wallet opens even when logged out.
		case R.id.mine_wallet:
			// 钱包页面不需要登录
			startActivity(new Intent(context, MyPakeageActivity.class));
			return;
		default:
			// Unknown ids return here, so cls is never null when startActivity runs.
			return;
		}
		// 需要用户的入口，未登录时先去登录
		if (!isLogin()) {
			cls = LoginActivity.class;
		}
		startActivity(new Intent(context, cls));
	}
}
