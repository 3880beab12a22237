/*
 * Shows one user's works in a two-column staggered grid, under a header with their avatar and
 * nickname. The user comes from the serialized "hallVideos" extra, and its user id drives getAll,
 * which posts page requests and, on status 1, parses the data into MyVideos. The first call, with
 * isRef true, replaces the list; calls triggered by scrolling append the next page and advance
 * pageIndex. Two lists hold the same videos: hallVideos, which item clicks read, and items, which
 * the adapter renders.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.adapter.ItemAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.model.video.HallVideos;
import com.android.quxue.model.video.MyVideos;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.widget.CircleImageView;
import com.android.quxue.widget.RecyclerViewHeader;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class PeopleVideosActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private CircleImageView headImg;
	private TextView title, name;
	/**
	 * Mirrors items: replaced by the first page and then extended with each later page.
	 */
	private List<HallVideos> hallVideos;
	private RecyclerView mRecyclerView;
	private Context context;
	private BaseHttpClient client;

	private HallVideos hallVideo;

	/**
	 * Holds the latest page answer; its pageTotal decides whether scrolling may load more.
	 */
	private MyVideos pullVidosInfos;

	private ItemAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * The adapter's backing list; setPullData changes it in place and then notifies the adapter.
	 */
	private ArrayList<HallVideos> items = new ArrayList<HallVideos>();
	/**
	 * This flag blocks a second page request while one is pending. Every answer and failure clears
	 * it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Next page to request. It starts at 1 and rises by one only after a status-1 answer, so after
	 * a failure the next scroll asks for the same page again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_videos);
		this.context = this;
		initView();
		initPull();
	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		Intent intent = getIntent();
		if (intent != null) {
			hallVideo = (HallVideos) intent.getSerializableExtra("hallVideos");
		}
		headImg = (CircleImageView) findViewById(R.id.my_videos_head);
		name = (TextView) findViewById(R.id.my_videos_username);
		mRecyclerView = (RecyclerView) findViewById(R.id.my_videos_recyclerView);
		back = (ImageView) findViewById(R.id.people_head_back);
		title = (TextView) findViewById(R.id.people_head_title);

		back.setOnClickListener(this);
	}

	private void initPull() {
		// headImg and name are reassigned to the header layout's views, replacing those found in
		// initView, so setData writes into the header.
		RecyclerViewHeader header = RecyclerViewHeader.fromXml(context, R.layout.mine_videos_head);
		headImg = (CircleImageView) header.findViewById(R.id.my_videos_head);
		name = (TextView) header.findViewById(R.id.my_videos_username);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		int spanCount = 2;
		
		// Two vertical columns; the scroll listener depends on this when it reads exactly two
		// last-visible positions.
		mLayoutManager = new StaggeredGridLayoutManager(spanCount,StaggeredGridLayoutManager.VERTICAL);
		// 设置布局管理器
		mRecyclerView.setLayoutManager(mLayoutManager);
		header.attachTo(mRecyclerView);

		mAdapter = new ItemAdapter(context, items);
		mRecyclerView.setAdapter(mAdapter);

		mAdapter.setOnItemClickLitener(new ItemAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent picInfoIntent = new Intent(context, PicInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hallVideos", hallVideos.get(position));
				picInfoIntent.putExtras(bundle);
				startActivity(picInfoIntent);
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 获取最后一个可见的ItemPosition
				int[] lastVisiblePositions = ((StaggeredGridLayoutManager) mLayoutManager)
						.findLastVisibleItemPositions(null);
				// Each column reports its own last visible position, so the larger one is the
				// furthest item shown.
				int lastitem = Math.max(lastVisiblePositions[0], lastVisiblePositions[1]);

				// Loads when scrolling down within the last four items: with 10 items, any
				// position from 6 to 9. No load happens once pageIndex (the next page) is past the
				// server's pageTotal (the number of pages).
				if (dy > 0 && lastitem > mAdapter.getItemCount() - 5 && !isLoadingMore
						&& pullVidosInfos.getPageTotal() >= pageIndex) {
					isLoadingMore = true;
					getAll(hallVideo.getUserId(), pageIndex, pageSize, false);
				}
			}
		});
		// setData uses only the intent's data, so it does not wait for this request to finish.
		getAll(hallVideo.getUserId(), pageIndex, pageSize, true);
		setData();
	}

	private void setData() {
		String imageUrlBg = hallVideo.getHeadImg();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.head_defaut)
				.showImageOnFail(R.drawable.head_defaut).build();
		ImageLoader.getInstance().displayImage(imageUrlBg, headImg, options);
		name.setText(hallVideo.getUserNickName());
		// The title is the nickname followed by a fixed suffix.
		title.setText(hallVideo.getUserNickName() + "作品集");
	}

	private void setPullData(List<HallVideos> hallVideos, boolean isRef) {
		isLoadingMore = false;
		if (isRef) {
			// A refresh empties items first, so it ends up holding only the first page.
			items.clear();
		}

		// Entries are copied one by one, so items stays a separate list from the one passed in.
		for (int i = 0; i < hallVideos.size(); i++) {
			items.add(hallVideos.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}

	private void getAll(String userId, int index, int size, final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("fr", "android");
		params.add("userId", userId);
		params.add("pageIndex", String.valueOf(index));
		params.add("pageSize", String.valueOf(size));

		try {
			client.post(context, Common.URL + getResources().getString(R.string.get_videos), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								if (jsonModel.getStatus() == 1) {
									pullVidosInfos = parseMyVideos(jsonModel.getData());

									if (!isRef) {
										// On a load-more, the page is appended to hallVideos here,
										// then setPullData appends the same page to items.
										for (HallVideos videos : pullVidosInfos.getVideos()) {
											hallVideos.add(videos);
										}
										setPullData(pullVidosInfos.getVideos(), isRef);
									} else {
										// On a refresh, hallVideos becomes the answer's own list,
										// which later pages extend.
										hallVideos = pullVidosInfos.getVideos();
										setPullData(hallVideos, isRef);
									}

									pageIndex++;
								}
							}
							isLoadingMore = false;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							isLoadingMore = false;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							isLoadingMore = false;
						}
					});
		} catch (ClientProtocolException e) {
			// 客户端协议错误异常
			e.printStackTrace();
		} catch (IOException e) {
			// 输入输出异常
			e.printStackTrace();
		}

	}

	private MyVideos parseMyVideos(String data) {
		Gson gson = new Gson();
		MyVideos detail = gson.fromJson(data, MyVideos.class);
		return detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.people_head_back:
			finish();
			break;

		default:
			break;
		}
	}
}
