/*
 * Inflates a message screen with four tappable frames and routes taps to chat screens. initView
 * finds the frames in the inflated view and registers the fragment as their click listener, so it
 * must run after inflation. onClick then picks the action by view id: a private chat with the id
 * and nickname from SysApplication's user info, RongIM's conversation list, or
 * SubConversationListActivtiy.
 */
package com.android.quxue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.quxue.R;
import com.android.quxue.activity.SubConversationListActivtiy;
import com.android.quxue.model.SysApplication;

import io.rong.imkit.RongIM;

/**
 * 
 * 类描述：消息
 */
public class MsgFragment extends Fragment implements View.OnClickListener {
	// 会话页面
	private FrameLayout conversation;
	// 会话列表
	private FrameLayout conversationlist;
	// 子会话列表
	private FrameLayout subconversationlist;
	// 联系人列表
	private FrameLayout contact;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initView reads the frames from it.
		view = inflater.inflate(R.layout.fragment_rongyun_msg, container, false);
		initView();
		return view;
	}

	private void initView() {
		conversation = (FrameLayout) view.findViewById(R.id.rong_start_conversation);
		conversationlist = (FrameLayout) view.findViewById(R.id.rong_start_conversationlist);
		subconversationlist = (FrameLayout) view.findViewById(R.id.rong_start_subconversationlist);
		contact = (FrameLayout) view.findViewById(R.id.rong_start_contact);

		// 设置按钮监听
		conversation.setOnClickListener(this);
		conversationlist.setOnClickListener(this);
		subconversationlist.setOnClickListener(this);
		contact.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		// Ids without a case fall through to default, and nothing happens.
		switch (v.getId()) {
		case R.id.rong_start_conversation:
			// With no RongIM instance the tap is ignored; the conversation list case below uses
			// the same guard.
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startPrivateChat(getActivity(),
						SysApplication.getUSER_INFO().getUserId(),
						SysApplication.getUSER_INFO().getUserNickName());
			break;
		case R.id.rong_start_conversationlist:
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startConversationList(getActivity());
			break;
		case R.id.rong_start_contact:
			getActivity().startActivity(new Intent(getActivity(), SubConversationListActivtiy.class));
			break;
		default:
			break;
		}

	}
}
