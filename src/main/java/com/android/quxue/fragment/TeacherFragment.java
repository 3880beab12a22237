/*
 * Shows a paged list of teachers fetched by HTTP POST, narrowed by four dropdown tabs for
 * category, area, ranking and filter. initView builds the tabs and the pull list, wires their
 * listeners, and, when a network is present, requests page 1 together with the category and area
 * data that fill two of the tabs. getTeachers either replaces the list (a reload) or appends to it
 * (load more), and it advances the shared pageIndex after each page that succeeds. The filter
 * fields and pageIndex are shared by every request path, and each tab listener resets pageIndex to
 * 1 before reloading. Visibility moves between the progress, data and error views as requests
 * start, succeed or fail.
 */
package com.android.quxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.android.quxue.R;
import com.android.quxue.activity.TeacherInfoActivity;
import com.android.quxue.adapter.TeacherListViewAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.ListTeachersInfo;
import com.android.quxue.model.TeachersInfo;
import com.android.quxue.model.json.JsonArea;
import com.android.quxue.model.json.JsonCourseTypeDetails;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckNetWork;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.android.quxue.widget.ProgressView;
import com.android.quxue.widget.tabview.CourseTypeDetailsView;
import com.android.quxue.widget.tabview.ExpandTabView;
import com.android.quxue.widget.tabview.ViewLeft;
import com.android.quxue.widget.tabview.ViewRight;
import com.android.quxue.widget.tabview.ViewRightOne;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class TeacherFragment extends Fragment {
	/**
	 * Set from getActivity() in onCreateView before initView runs, because initView and every
	 * callback use it for network checks, toasts and string resources.
	 */
	private Context context;
	private View view;
	private ExpandTabView tabView;
	private CourseTypeDetailsView courseTypeDetailsView;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private ProgressView progressView;
	/**
	 * Only the tab data and the list are fetched, so these three views stand for the screen's
	 * states: progress while a reload runs, data after a successful first page, error on failure
	 * or when there is no network.
	 */
	private LinearLayout dataView, errorView;
	private TextView errorLoad;
	private BaseHttpClient client;
	private ViewRightOne viewRightOne;
	private AbPullListView abPullListView;
	/**
	 * Holds the tab views in the same order as the tab titles, so an index found here by
	 * getPositon is the tab index passed to setTitle.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Backs the adapter and the item-click lookup. A reload replaces the reference and a load more
	 * appends to it.
	 */
	private List<TeachersInfo> list;
	private TeacherListViewAdapter adapter;
	/**
	 * pageIndex is the next page to request. It starts at 1 and is reset to 1 whenever a filter
	 * changes or a retry reloads.
	 */
	private int pageIndex = 1;
	/**
	 * Fixed number of teachers requested per page.
	 */
	private int pageSize = 10;

	/**
	 * These filter fields are sent with every teacher request, and null means the filter is unset.
	 * The tab listeners change areaId, courseTypeId, orderType and courseTeacherStyle.
	 */
	private String areaId = null;
	private String courseTeacherStyle = null;
	private String courseTypeId = null;
	private String orderType = null;
	private String workAge = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_course, container, false);
		context = getActivity();
		initView();
		return view;
	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		progressView = (ProgressView) view
				.findViewById(R.id.teacher_progressview);
		dataView = (LinearLayout) view.findViewById(R.id.teacher_list);
		errorView = (LinearLayout) view
				.findViewById(R.id.teacher_loading_error);
		errorLoad = (TextView) view.findViewById(R.id.re_load_text);
		// A retry first hides the error and data views and shows progress, then either falls back
		// to the error view or starts the reload.
		errorLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				errorView.setVisibility(View.GONE);
				dataView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					errorView.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
				} else {
					// A retry reloads page 1 with the current filters. It also refetches the
					// category and area data for the tabs.
					pageIndex = 1;
					getTeachers(pageIndex, pageSize, "android", 1, areaId,
							courseTeacherStyle, courseTypeId, orderType,
							workAge, true);
					getCourseTypeDetails();
					getArea();
				}
			}
		});

		tabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);

		viewLeft = new ViewLeft(context);
		courseTypeDetailsView = new CourseTypeDetailsView(context);
		viewRight = new ViewRight(context);
		viewRightOne = new ViewRightOne(context);

		// Titles are added in the same order as mViewArray, so title i labels view i.
		ArrayList<String> mTextArray = new ArrayList<String>();
		mViewArray.add(courseTypeDetailsView);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		mViewArray.add(viewRightOne);
		mTextArray.add("分类");
		mTextArray.add("地区");
		mTextArray.add("排行");
		mTextArray.add("筛选");
		tabView.setValue(mTextArray, mViewArray);

		// Created before the adapter below, which is built on this list.
		list = new ArrayList<TeachersInfo>();

		// 获取ListView对象
		abPullListView = (AbPullListView) view
				.findViewById(R.id.teacher_listview);
		// 开启下拉刷新
		abPullListView.setPullRefreshEnable(true);
		// 设置滚动到底部自动加载开启
		abPullListView.setPullLoadEnable(true);
		// 设置进度条的样式
		abPullListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// The header stays hidden and onRefresh only stops the refresh, so a pull-down never
		// reloads. New data comes only from load more, a tab change or a retry.
		abPullListView.getHeaderView().setVisibility(View.GONE);
		abPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				abPullListView.stopRefresh();
			}

			// 加载更多时调用
			@Override
			public void onLoadMore() {
				// With no network the footer must still be stopped, or it would keep showing its
				// loading state.
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					abPullListView.stopLoadMore();
				} else {
					// isRef false makes getTeachers append the next page, using the current
					// filters and pageIndex.
					getTeachers(pageIndex, pageSize, "android", 1, areaId,
							courseTeacherStyle, courseTypeId, orderType,
							workAge, false);
				}
			}
		});
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent(context, TeacherInfoActivity.class);
				// 传递老师Id（position 含列表头，需减一）
				intent.putExtra("teacherId", list.get(position - 1)
						.getTeacherId());
				startActivity(intent);
			}
		});
		// The adapter gets the same list instance that onLoadMore appends to.
		adapter = new TeacherListViewAdapter(getActivity(), list);
		abPullListView.setAdapter(adapter);
		executeTaskItem();

		// The first load runs only with a network. Otherwise the error view offers the retry
		// handler above.
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
			errorView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		} else {
			getTeachers(pageIndex, pageSize, "android", 1, areaId,
					courseTeacherStyle, courseTypeId, orderType,
					workAge, true);
			getCourseTypeDetails();
			getArea();
		}
		// Called last, because the listeners need the tab views created above.
		initListener();
	}

	/**
	 * Posts one page request with the given filters. On status 1 with isRef true, it replaces the
	 * list and shows the data view; with isRef false, it appends to the list. The page argument is
	 * the page requested, while the end-of-list check and the increment use the pageIndex field.
	 * Example with pageTotal 3: first load sends page 1, 3<=1 is false and pageIndex becomes 2;
	 * load more sends 2 and pageIndex becomes 3; the next sends 3, 3<=3 disables load more and
	 * pageIndex becomes 4.
	 */
	private void getTeachers(final int page, final int pageSize, String fr,
			int searchType, String areaId, String courseTeacherStyle,
			String courseTypeId, String orderType,
			String workAge, final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		params.add("fr", fr);
		params.add("searchType", String.valueOf(searchType));
		params.add("areaId", areaId);
		// The request key is courseTeachStyle, not the variable name.
		params.add("courseTeachStyle", courseTeacherStyle);
		params.add("courseTypeId", courseTypeId);
		params.add("orderType", orderType);
		params.add("workAge", workAge);
		try {
			// The call is asynchronous, and the handler callbacks below do all view updates.
			client.post(
					context,
					Common.URL
							+ context.getResources()
									.getString(R.string.get_teachers), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonModel jsonModel = JsonUtil
										.parseJson(response.toString());
								// Only status 1 counts as success. Any other status is handled
								// like a null response.
								if (jsonModel.getStatus() == 1) {
									ListTeachersInfo listTeachersInfo = parseTeacherListInfo(jsonModel
											.getData());
									// The load-more path changes no view visibility. It only grows
									// the list and refreshes the adapter.
									if (!isRef) {
										for (TeachersInfo teachersInfo : listTeachersInfo
												.getTeachers()) {
											list.add(teachersInfo);
										}
										adapter.refresh(list);
									} else {
										dataView.setVisibility(View.VISIBLE);
										progressView
												.setVisibility(View.GONE);
										// The field is reassigned so that the item-click lookup
										// reads the same list the adapter now shows.
										list = listTeachersInfo.getTeachers();
										adapter.refresh(list);
										// 重新查询时恢复加载更多
										abPullListView.setPullLoadEnable(true);
									}
									// The data string is parsed again here only to read pageTotal,
									// which is compared with the field pageIndex before it is
									// incremented.
									if (parseTeacherListInfo(
											jsonModel.getData()).getPageTotal() <= pageIndex) {
										abPullListView.setPullLoadEnable(false);
									}
									// Runs after every page that succeeds, whether appended or
									// reloaded.
									pageIndex++;
								} else {
									// A failed status only replaces the screen with the error view
									// on a reload. A failed load more keeps the rows already
									// shown.
									if (isRef) {
										errorView.setVisibility(View.VISIBLE);
										dataView.setVisibility(View.GONE);
										progressView
												.setVisibility(View.GONE);
									}
								}
							} else {
								if (isRef) {
									errorView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
								}
							}
							// Reached on every success path, so the footer's loading state always
							// ends.
							abPullListView.stopLoadMore();
						}

						// Both failure overloads show the error view whatever isRef is, so a
						// failed load more also hides rows already loaded.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							abPullListView.stopLoadMore();
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							abPullListView.stopLoadMore();
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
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
	 * Fetches the category tree with no parameters. On status 1 its data becomes the category
	 * tab's adapter, and failures only call super, so the tab keeps whatever it had.
	 */
	private void getCourseTypeDetails() {
		RequestParams params = new RequestParams();
		try {
			client.post(
					context,
					Common.URL
							+ context
									.getResources()
									.getString(R.string.get_course_type_details), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								// The whole response is parsed into JsonCourseTypeDetails, unlike
								// getTeachers, which parses a JsonModel and then its data.
								JsonCourseTypeDetails jsonCourseTypeDetails = parseJsonCourseTypeDetails(response
										.toString());
								if (jsonCourseTypeDetails.getStatus() == 1) {
									courseTypeDetailsView
											.setAdapter(jsonCourseTypeDetails
													.getData());
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as getCourseTypeDetails, but the area list fills the area tab (viewLeft).
	 */
	private void getArea() {
		RequestParams params = new RequestParams();
		try {
			client.post(
					context,
					Common.URL
							+ context.getResources().getString(R.string.get_area), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								JsonArea jsonArea = parseJsonAreas(response
										.toString());
								if (jsonArea.getStatus() == 1) {
									viewLeft.setAdapter(jsonArea.getData());
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four listeners follow one sequence: close the dropdown, find the tab index, ignore a
	 * choice whose text equals the current title, set the title, reset pageIndex to 1, store the
	 * filter, then reload page 1 or show the error view.
	 */
	private void initListener() {
		courseTypeDetailsView
				.setOnSelectListener(new CourseTypeDetailsView.OnSelectListener() {
					@Override
					public void getValue(String value, String showText) {
						// Runs before the unchanged-choice check, so the dropdown is handled even
						// when nothing reloads.
						tabView.onPressBack();
						int position = getPositon(courseTypeDetailsView);
						// Choosing "全部" always passes this check, because the title is then set to
						// "分类" and never equals "全部". For example, picking "全部" while the title
						// reads "分类" sets "分类" again and still reloads with the chosen value.
						if (position >= 0
								&& !tabView.getTitle(position).equals(showText)) {
							if (showText.equals("全部")) {
								tabView.setTitle("分类", position);
							} else {
								tabView.setTitle(showText, position);
							}
							pageIndex = 1;
							courseTypeId = value;
							// Without a network the filter and title are still updated, but no
							// reload is sent: the error view offers a retry.
							if (!CheckNetWork.isNetworkAvailable(context)) {
								ToastUtil.showShortToast(context, "网络不可用");
								errorView.setVisibility(View.VISIBLE);
								dataView.setVisibility(View.GONE);
								progressView.setVisibility(View.GONE);
							} else {
								getTeachers(pageIndex, pageSize, "android", 1,
										areaId, courseTeacherStyle,
										courseTypeId, orderType, workAge, true);
							}
						}
					}
				});
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				tabView.onPressBack();
				int position = getPositon(viewLeft);
				if (position >= 0
						&& !tabView.getTitle(position).equals(showText)) {
					if (showText.equals("全部")) {
						tabView.setTitle("地区", position);
					} else {
						tabView.setTitle(showText, position);
					}
					pageIndex = 1;
					areaId = value;
					if (!CheckNetWork.isNetworkAvailable(context)) {
						ToastUtil.showShortToast(context, "网络不可用");
						errorView.setVisibility(View.VISIBLE);
						dataView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					} else {
						getTeachers(pageIndex, pageSize, "android", 1, areaId,
								courseTeacherStyle, courseTypeId, orderType,
								workAge, true);
					}
				}
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				tabView.onPressBack();
				int position = getPositon(viewRight);
				if (position >= 0
						&& !tabView.getTitle(position).equals(showText)) {
					if (showText.equals("全部")) {
						tabView.setTitle("排行", position);
					} else {
						tabView.setTitle(showText, position);
					}
					pageIndex = 1;
					// "0" clears the ranking, so orderType is null and no order is applied.
					if (value.equals("0")) {
						orderType = null;
					} else {
						orderType = value;
					}
					if (!CheckNetWork.isNetworkAvailable(context)) {
						ToastUtil.showShortToast(context, "网络不可用");
						errorView.setVisibility(View.VISIBLE);
						dataView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					} else {
						getTeachers(pageIndex, pageSize, "android", 1, areaId,
								courseTeacherStyle, courseTypeId, orderType,
								workAge, true);
					}
				}
			}
		});
		viewRightOne.setOnSelectListener(new ViewRightOne.OnSelectListener() {
			@Override
			public void getValue(String value, String showText) {
				tabView.onPressBack();
				int position = getPositon(viewRightOne);
				if (position >= 0
						&& !tabView.getTitle(position).equals(showText)) {
					if (showText.equals("全部")) {
						tabView.setTitle("筛选", position);
					} else {
						tabView.setTitle(showText, position);
					}
					pageIndex = 1;
					// As with ranking, "0" clears courseTeacherStyle.
					if (value.equals("0")) {
						courseTeacherStyle = null;
					} else {
						courseTeacherStyle = value;
					}
					if (!CheckNetWork.isNetworkAvailable(context)) {
						ToastUtil.showShortToast(context, "网络不可用");
						errorView.setVisibility(View.VISIBLE);
						dataView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
					} else {
						getTeachers(pageIndex, pageSize, "android", 1, areaId,
								courseTeacherStyle, courseTypeId, orderType,
								workAge, true);
					}
				}
			}
		});
	}

	/**
	 * 解析从网络中获取的 Json 字符串
	 * 
	 * @return 分页的教师列表信息对象
	 */
	private ListTeachersInfo parseTeacherListInfo(String data) {
		// A new Gson is built on each call. The result describes one page of teachers and includes
		// pageTotal.
		Gson gson = new Gson();
		ListTeachersInfo detail = gson
				.fromJson(data, ListTeachersInfo.class);
		return detail;
	}

	private JsonCourseTypeDetails parseJsonCourseTypeDetails(String data) {
		Gson gson = new Gson();
		JsonCourseTypeDetails detail = gson.fromJson(data,
				JsonCourseTypeDetails.class);
		return detail;
	}

	private JsonArea parseJsonAreas(String data) {
		Gson gson = new Gson();
		JsonArea detail = gson.fromJson(data, JsonArea.class);
		return detail;
	}

	/**
	 * Compares by reference, so it only matches the exact instances added in initView. It returns
	 * -1 when none matches, and the listeners check for that before calling setTitle.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Notifies the adapter of list changes and ends any pull-refresh state. initView calls it
	 * once, right after setting the adapter.
	 */
	public void executeTaskItem() {
		adapter.notifyDataSetChanged();
		abPullListView.stopRefresh();
	}
}
