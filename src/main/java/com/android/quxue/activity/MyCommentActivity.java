/*
 * Paged list of the signed-in user's comments, loaded by POST through BaseHttpClient. initView
 * wires the title bar, the retry text and a pull list with only load-more enabled, then requests
 * page 1. Each later load-more asks for the current pageIndex and appends the results.
 * getMyComments shares pageIndex and list with its handlers. A status-1 reply either replaces the
 * list (first load or retry) or appends to it, turns load-more off at the last page and increments
 * pageIndex. Most failures show the error view only on a first load, status -1 also clears the
 * login state, and tapping a row opens that comment's course.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.adapter.CommentListAdapter;
import com.android.quxue.model.CommentInfo;
import com.android.quxue.model.CommentsInfo;
import com.android.quxue.model.Common;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.ProgressView;
import com.android.quxue.widget.TitleView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class MyCommentActivity extends Activity implements TitleView.Callbacks
{
	// 云端访问
	private BaseHttpClient client;
	// 进度条
	private ProgressView progressView;
	// 上下文
	private Context context;
	// 列表布局
	private LinearLayout dataView;
	// 记载错误
	private LinearLayout errorView;
	/**
	 * Retry text inside errorView; clicking it resets paging to page 1 and reloads.
	 */
	private TextView errorLoad;
	// 评论列表
	private AbPullListView abPullListView;
	// 评论列表适配器
	private CommentListAdapter adapter;
	/**
	 * Backing list; a first load replaces it with the parsed comments and load-more appends to it,
	 * and each time it is handed to the adapter again.
	 */
	private List<CommentInfo> list;
	// 页数
	private int pageIndex = 1;
	/**
	 * Page size of 10 sent with every request; pageIndex above is the next page to ask for,
	 * starting at 1, reset to 1 by retry and raised by one after each status-1 reply.
	 */
	private int pageSize = 10;
	// 标题栏
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		((SysApplication) getApplication()).addActivity(MyCommentActivity.this);
		context = MyCommentActivity.this;
		initView();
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
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle("我的评论");
		titleView.setBackShow(true);
		client = BaseHttpClient.getInstance();
		progressView = (ProgressView) findViewById(R.id.my_progressview);
		dataView = (LinearLayout) findViewById(R.id.my_comment_listview_lay);
		errorView = (LinearLayout) findViewById(R.id.my_loading_error);
		errorLoad = (TextView) findViewById(R.id.re_load_text);
		errorLoad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Shows only the progress view while retrying; if the network check fails, the
				// error view comes back at once and no request is sent.
				errorView.setVisibility(View.GONE);
				dataView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				if (!CheckNetWork.isNetworkAvailable(context))
				{
					ToastUtil.showShortToast(context, "网络不可用");
					errorView.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				}
				else
				{
					// Retry restarts from the first page with isRef true, so the reply replaces
					// the list instead of appending.
					pageIndex = 1;
					getMyComments(pageIndex, pageSize, true);
				}
			}
		});
		list = new ArrayList<CommentInfo>();
		// 评论列表
		abPullListView = (AbPullListView) findViewById(R.id.my_comment_listview);
		// Pull-to-refresh is off and its header hidden, and onRefresh only stops the refresh
		// state; paging happens through load-more alone.
		abPullListView.setPullRefreshEnable(false);
		abPullListView.setPullLoadEnable(true);
		abPullListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getHeaderView().setVisibility(View.GONE);
		abPullListView.setAbOnListViewListener(new AbOnListViewListener()
		{
			@Override
			public void onRefresh()
			{
				abPullListView.stopRefresh();
			}

			@Override
			public void onLoadMore()
			{
				if (!CheckNetWork.isNetworkAvailable(context))
				{
					ToastUtil.showShortToast(context, "网络不可用");
					abPullListView.stopLoadMore();
				}
				else
				{
					// Passes false so the reply is appended; the handlers call stopLoadMore once
					// the request succeeds or fails.
					getMyComments(pageIndex, pageSize, false);
				}
			}
		});
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent(context, CourseInfoActivity.class);
				// Subtracting one skips the pull list's header row, so the first comment, list
				// index 0, sits at position 1.
				intent.putExtra("courseId", list.get(position - 1).getCourseId());
				startActivity(intent);
			}
		});
		adapter = new CommentListAdapter(context, list);
		abPullListView.setAdapter(adapter);
		// First request: page 1, treated as a refresh.
		getMyComments(pageIndex, pageSize, true);
	}

	/**
	 * 获取我的评论
	 */
	private void getMyComments(final int page, final int pageSize, final boolean isRef)
	{
		// The pageSize parameter shadows the field; fr=android is sent along with the page number
		// and size.
		RequestParams params = new RequestParams();
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		params.add("fr", "android");
		try
		{
			client.post(context, Common.URL + context.getResources().getString(R.string.my_comments), params, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int status, org.apache.http.Header[] header, JSONObject json)
				{
					super.onSuccess(status, header, json);
					if (json != null)
					{
						System.out.println(json.toString());
						JsonModel jsonModel = JsonUtil.parseJson(json.toString());
						if (jsonModel.getStatus() == 1)
						{
							CommentsInfo commentsInfo = parseCommentsInfo(jsonModel.getData());
							// The append path serves load-more; the refresh path shows the list,
							// hides the progress view and swaps in the parsed comments.
							if (!isRef)
							{
								for (CommentInfo commentInfo : commentsInfo.getComments())
								{
									list.add(commentInfo);
								}
								adapter.refresh(list);
							}
							else
							{
								dataView.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
								list = commentsInfo.getComments();
								adapter.refresh(list);
							}
							// Reads the field pageIndex, not the page parameter, before
							// incrementing it: with pageTotal 3, a reply for page 3 sees 3 <= 3
							// and turns load-more off, and pageIndex then becomes 4.
							if (commentsInfo.getPageTotal() <= pageIndex)
							{
								abPullListView.setPullLoadEnable(false);
							}
							pageIndex++;
						}
						// 登录是失败
						else if (jsonModel.getStatus() == -1)
						{
							// Status -1 shows the error view whether or not this is a first load,
							// marks the app as logged out and asks the user to log in again.
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
							SysApplication.setLoginState(false);
							ToastUtil.showLongToast(context, "请重新登陆");
						}
						// 其他失败
						else
						{
							// Other statuses, like null replies below, show the error view only on
							// a first load, so a failed load-more keeps the rows already shown.
							if (isRef)
							{
								errorView.setVisibility(View.VISIBLE);
								dataView.setVisibility(View.GONE);
								progressView.setVisibility(View.GONE);
							}
						}

					}
					else
					{
						if (isRef)
						{
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}
					}
					// Every success path ends the load-more state so the footer stops spinning.
					abPullListView.stopLoadMore();
				}

				@Override
				public void onFailure(int status, org.apache.http.Header[] header, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(status, header, throwable, errorResponse);
					if (errorResponse != null)
					{
						System.out.println(errorResponse.toString());
					}
					if (isRef)
					{
						errorView.setVisibility(View.VISIBLE);
						dataView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					}
					abPullListView.stopLoadMore();
				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] header, String info, Throwable throwable)
				{
					super.onFailure(statusCode, header, info, throwable);
					System.out.println(info);
					if (isRef)
					{
						errorView.setVisibility(View.VISIBLE);
						dataView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					}
					abPullListView.stopLoadMore();
				}
			});
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 解析评论列表
	 * 
	 * @param info
	 */
	private CommentsInfo parseCommentsInfo(String info)
	{
		Gson json = new Gson();
		CommentsInfo commentsInfo = json.fromJson(info, CommentsInfo.class);
		return commentsInfo;
	}

	@Override
	public void onBackClick()
	{
		finish();
	}

	@Override
	public void onRightBtClick()
	{
	}

	@Override
	public void onRightTextClick()
	{
	}

	/**
	 * Overridden so that every close, including onBackClick, plays the slide-out animation.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
