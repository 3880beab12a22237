/*
 * Shows a two-column staggered grid of hall items under a header carousel of recommended entries,
 * both fetched page by page from a server endpoint. initView wires the views and starts the first
 * request through getAll. Its response handler parses the JSON; on a full load it fills both the
 * banner and the list, and on later pages it only appends to the list. The scroll listener calls
 * getAll again near the end of the list, guarded by isLoadingMore, and pageIndex is the counter
 * shared by all these paths. A reload button and a network check before the first request switch
 * between the progress, error and list views.
 */
package com.android.quxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.activity.PicInfoActivity;
import com.android.quxue.activity.PublishedActivity;
import com.android.quxue.adapter.ItemAdapter;
import com.android.quxue.adapter.ViewFlowAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.RecommendHtml;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.model.video.HallVideos;
import com.android.quxue.model.video.PullVidosInfos;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.CircleFlowIndicator;
import com.android.quxue.widget.ProgressView;
import com.android.quxue.widget.RecyclerViewHeader;
import com.android.quxue.widget.ViewFlow;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class PictureFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private RecyclerView mRecyclerView;
	/** 定义RecycleView的layoutManager */
	private RecyclerView.LayoutManager mLayoutManager;

	private ItemAdapter mAdapter;
	private BaseHttpClient client;
	/**
	 * Holds the parse of the first page only, because it is assigned just in the full-load branch;
	 * the scroll listener reads its page total from here.
	 */
	private PullVidosInfos pullVidosInfos;
	private List<RecommendHtml> recommendVideos;
	private TextView publish;
	private ProgressView progressView;
	private LinearLayout errorView;
	private TextView errorLoad;
	// 定义一个数据集合，用于存放获取的数据
	private ArrayList<HallVideos> items = new ArrayList<>();
	/**
	 * True while a more-load request is in flight; the scroll listener sets it, and onSuccess and
	 * setPullData clear it.
	 */
	private boolean isLoadingMore = false;
	private int pageSize = 10;
	/**
	 * The next page to request, starting at 1; it is reset to 1 for a full load and raised after
	 * each status-1 reply, so it holds 2 once the first page has arrived.
	 */
	private int pageIndex = 1;
	private List<HallVideos> hallVideos;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_picture, container, false);
		context = getActivity();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		client = BaseHttpClient.getInstance();
		// The header is inflated from its own layout, so the carousel and its indicator are looked
		// up inside it rather than in the fragment view.
		RecyclerViewHeader header = RecyclerViewHeader.fromXml(context,
				R.layout.recyclerview_header);
		viewFlow = (ViewFlow) header.findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) header.findViewById(R.id.viewflowindic);

		publish = (TextView) view.findViewById(R.id.picture_title_right_text);
		publish.setOnClickListener(this);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		final int spanCount = 2;// 当前设置RecycleView的列
		// 定义RecycleView的布局管理器，然后给RecycleView设置布局管理器
		mLayoutManager = new StaggeredGridLayoutManager(spanCount,
				StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// 在关联HeaderView之前设置固定大小的，节省onMeasure过程
		mRecyclerView.setHasFixedSize(true);
		// 添加 RecyclerViewHeader
		header.attachTo(mRecyclerView);
		// 定义RecycleView的适配器，然后给RecycleView设置适配器
		mAdapter = new ItemAdapter(context, items);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(new ItemAdapter.OnItemClickLitener() {
			
			@Override
			public void onItemLongClick(View view, int position) {
			}
			
			@Override
			public void onItemClick(View view, int position) {
				Intent picInfoIntent = new Intent(getActivity(), PicInfoActivity.class);
				Bundle bundle = new Bundle();
				// Indexes items directly with the click position. HallVideos must implement
				// Serializable to go in the bundle. PicInfoActivity reads it under "hallVideos".
				bundle.putSerializable("hallVideos", items.get(position));
				picInfoIntent.putExtras(bundle);
				startActivity(picInfoIntent);
			}
		});
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy>0 表示向下滑动
				// spanCount列数 根据这个属性 得到StaggeredGridLayoutManager的值
				int[] lastVisibleItems = ((StaggeredGridLayoutManager) mLayoutManager)
				        .findLastVisibleItemPositions(null);
				// findLastVisibleItemPositions returns one entry per span; indexes 0 and 1 exist
				// only because spanCount is 2, so this line must change with the column count.
				int lastitem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);//两列中位置大的一个
				// 最后一个可以看到的item的位置超过了
				// 最后的索引-4的时候开始执行上拉加载更多(数字自己决定)
				if (dy > 0 && !isLoadingMore) {
					// Load more once the last visible position passes itemCount - 5, e.g. with 20
					// items when it reaches 16, and only while the next page to fetch is within
					// pageTotal (the number of pages). pageTotal is read from the first page's
					// response only; later pages do not update it.
					if (lastitem > (mAdapter.getItemCount() - 5) && !isLoadingMore
							&& pullVidosInfos.getPageTotal()>=pageIndex//表示上一次加载的数据 还有数据可加载
							&& !isLoadingMore) {
						// Set before the request so later scroll events do not start a second one;
						// onSuccess clears it.
						isLoadingMore = true ;
						// Passes the field pageIndex, which already names the next page because
						// the previous onSuccess advanced it.
						getAll(pageIndex, pageSize, false);
					}
				}
			}
		});

		progressView = (ProgressView) view
				.findViewById(R.id.teacher_progressview);
		errorView = (LinearLayout) view
				.findViewById(R.id.teacher_loading_error);
		errorLoad = (TextView) view.findViewById(R.id.re_load_text);
		errorLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload first hides the error and list views and shows progress; without network
				// it puts the error view back.
				errorView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					errorView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				} else {
					// Restarts at the first page with isNotifyAll true, so the list is cleared and
					// the banner rebuilt.
					pageIndex = 1;
					getAll(pageIndex, pageSize, true);
				}
			}
		});
		// Same check and first-page load as the reload button, run once when the view is created.
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
			errorView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		} else {
			pageIndex = 1;
			getAll(pageIndex, pageSize, true);
		}
	}
	/**
	 * 设置banner数据
	 * @param recommendHtmls
	 * @param isNotifyAll
	 */
	private void setRecommendData(List<RecommendHtml> recommendHtmls,boolean isNotifyAll){
		// The banner is built only when there is at least one entry; with an empty list the
		// carousel is left without an adapter.
		if(recommendHtmls.size()>0){
			circleimage(recommendHtmls);
		}
	}
	/**
	 * 设置列表数据
	 * @param hallVideos
	 * @param isNotifyAll
	 */
	private void setPullData(List<HallVideos> hallVideos,boolean isNotifyAll){
		isLoadingMore = false ;
		// A full load clears items first so the new page replaces the old rows; a more-load
		// appends to them instead.
		if(isNotifyAll){
			items.clear();
		}
		for (int i = 0; i < hallVideos.size(); i++) {
			items.add(hallVideos.get(i));
		}
		// The adapter was built over this same items list, so notifying it is enough for the grid
		// to redraw the changed contents.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 轮播图片
	 * 
	 * @param recommends
	 */
	private void circleimage(List<RecommendHtml> recommends) {
		viewFlow.setAdapter(new ViewFlowAdapter(getActivity(), recommends));

		// The side buffer is set to the entry count, and slides advance automatically every 9000
		// ms starting from entry 0.
		viewFlow.setmSideBuffer(recommends.size());
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(9000);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_title_right_text:
			startActivity(
					new Intent(getActivity(), PublishedActivity.class));
			break;

		default:
			break;
		}
	}
	/**
	 * 移除数据
	 */
	public void removeData(int position){
        // Removes from the list shared with the adapter and animates only that row; position must
        // be a valid index into items.
        items.remove(position);
		mAdapter.notifyItemRemoved(position);
	}

    /**
     * The parameter pageIndex shadows the field; the handler raises the field through
     * PictureFragment.this, not this copy.
     */
    private void getAll(final int pageIndex,int pageSize,final boolean isNotifyAll) {
		RequestParams params = new RequestParams();
		// Posts fr, pageIndex and pageSize as form values to Common.URL joined with the get_halls
		// string resource.
		params.add("fr", "android");
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", String.valueOf(pageSize));
		try {
			client.post(context, Common.URL
					+ getResources().getString(R.string.get_halls), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Every answer ends the more-load in progress, so a refused page can be
							// asked for again on the next scroll.
							isLoadingMore = false;
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// Status 1 is treated as success; any other status shows the error
								// view only for a full load, while a more-load leaves the screen
								// as it is.
								if (jsonModel.getStatus() == 1) {
									if(isNotifyAll){
										mRecyclerView.setVisibility(View.VISIBLE);
										progressView.setVisibility(View.GONE);
										// The full parse is kept in the field so the scroll
										// listener can compare pageIndex against its page total.
										pullVidosInfos = parsePullVidosInfos(jsonModel.getData());
										recommendVideos = pullVidosInfos.getAds();
										hallVideos = pullVidosInfos.getHallVideos();
										setRecommendData(recommendVideos,isNotifyAll);
										setPullData(hallVideos,isNotifyAll);
									} else {
										PullVidosInfos pullVidosInfo= parsePullVidosInfos(jsonModel.getData());
										setPullData(pullVidosInfo.getHallVideos(),isNotifyAll);
									}
									// Raised after both kinds of load: the first page moves it
									// from 1 to 2, and a more-load of page 2 moves it to 3.
									PictureFragment.this.pageIndex=PictureFragment.this.pageIndex+1;
								} else {
									if(isNotifyAll){
										errorView.setVisibility(View.VISIBLE);
										mRecyclerView.setVisibility(View.GONE);
										progressView.setVisibility(View.GONE);
									}
								}
							} else {
								if(isNotifyAll){
									errorView.setVisibility(View.VISIBLE);
									mRecyclerView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
								}
							}
						}

						// Both failure overloads show the error view and hide the list whatever
						// isNotifyAll is.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							errorView.setVisibility(View.VISIBLE);
							mRecyclerView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}

						// This overload receives the body as a string, when the reply could not be
						// read as a JSON object.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							errorView.setVisibility(View.VISIBLE);
							mRecyclerView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}

					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析PullVidosInfos
	 * 
	 * @param data
	 * @return
	 */
	private PullVidosInfos parsePullVidosInfos(String data) {
		// Gson maps the data string onto a PullVidosInfos, including its ads and hall item lists,
		// with a new Gson instance on each call.
		Gson gson = new Gson();
		PullVidosInfos detail = gson.fromJson(data, PullVidosInfos.class);
		return detail;
	}
}
