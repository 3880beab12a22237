/*
 * Shows a paged list of courses from the server, filtered through four drop-down panels in an
 * ExpandTabView. When the network is up, initView wires the views and then sends three POST
 * requests: one for the first page of courses, one for the category data of the first panel and
 * one for the area data of the second panel. Choosing in any panel stores a filter field, resets
 * pageIndex to 1 and calls getTeachers with isRef true, which replaces the list. Pulling up to
 * load more calls it with isRef false, which appends. The progress, data and error panes are
 * switched together to show the loading state.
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
import com.android.quxue.activity.CourseInfoActivity;
import com.android.quxue.adapter.CourseListViewAdapter;
import com.android.quxue.model.Common;
import com.android.quxue.model.CourseInfo;
import com.android.quxue.model.CoursesInfo;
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

public class CourseFragment extends Fragment {
	private View view;
	private Context context;
	private ExpandTabView tabView;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private ViewRightOne viewRightOne;
	/**
	 * Holds the four panels in tab order, so index i here pairs with title i given to tabView, and
	 * getPositon turns a panel back into that tab index.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private TextView errorLoad;
	private ProgressView progressView;
	private LinearLayout dataView;
	private LinearLayout errorView;
	/**
	 * Backs both the adapter and the item-click lookup. A refresh swaps in a new list object,
	 * which is passed to adapter.refresh at once so the two stay in step.
	 */
	private List<CoursesInfo> list;
	/**
	 * Always the next page to request: it starts at 1, goes up after each successful list
	 * response, and goes back to 1 when any filter changes or a retry reloads.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Filter values sent with every list request. They stay null until a panel picks a value;
	 * orderType and courseTeacherStyle go back to null when their panel sends "0".
	 */
	private String areaId = null;
	private String courseTeacherStyle = null;
	private String courseTypeId = null;
	private String orderType = null;
	private String workAge = null;
	private BaseHttpClient client;
	private CourseTypeDetailsView courseTypeDetailsView;
	private int selectChoice = 1;
	private AbPullListView abPullListView;
	private CourseListViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_msg, container, false);
		// The activity context is used by every request, toast and network check below.
		context = getActivity();
		initView();
		return view;
	}

	private void initView() {
		client = BaseHttpClient.getInstance();
		progressView = (ProgressView) view.findViewById(R.id.progressview);
		dataView = (LinearLayout) view
				.findViewById(R.id.course_listview_lay);
		errorView = (LinearLayout) view.findViewById(R.id.loading_error);
		errorLoad = (TextView) view.findViewById(R.id.re_load_text);
		// The retry link hides the error and data panes and shows progress. It then either
		// restores the error pane with a toast when still offline, or reloads the list, categories
		// and areas.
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
					// A retry reloads from page 1, as PictureFragment's does.
					pageIndex = 1;
					getTeachers(pageIndex, pageSize, "android", 2, areaId,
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
		ArrayList<String> mTextArray = new ArrayList<String>();
		// The order of adds must match the title adds below, e.g. viewRight is index 2 and so gets
		// the third title and the third tab.
		mViewArray.add(courseTypeDetailsView);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		mViewArray.add(viewRightOne);
		mTextArray.add("分类");
		mTextArray.add("地区");
		mTextArray.add("排行");
		mTextArray.add("筛选");
		tabView.setValue(mTextArray, mViewArray);
		// Created before the adapter so the adapter starts out sharing this same instance.
		list = new ArrayList<CoursesInfo>();
		abPullListView = (AbPullListView) view.findViewById(R.id.course_listview);
		abPullListView.setPullRefreshEnable(true);
		abPullListView.setPullLoadEnable(true);
		//设置进度条的样式
		abPullListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		abPullListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		// Pull-to-refresh is enabled but its header is hidden, and onRefresh below only ends the
		// gesture, so the list is reloaded only by filters or the retry link.
		abPullListView.getHeaderView().setVisibility(View.GONE);
		abPullListView.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				abPullListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// pageIndex already names the next page, so load-more sends it unchanged. When
				// offline, the footer is stopped so it does not keep spinning.
				if (!CheckNetWork.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(context, "网络不可用");
					abPullListView.stopLoadMore();
				} else {
					getTeachers(pageIndex, pageSize, "android", 2, areaId,
							courseTeacherStyle, courseTypeId, orderType,
							workAge, false);
				}
			}
		});
		//点击列表显示课程详情
		abPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(),
						CourseInfoActivity.class);
				// Row 0 of the pull list is its header view, so adapter rows start at position 1,
				// e.g. tapping the first course gives position 1 and list.get(0).
				intent.putExtra("courseId", list.get(position - 1)
						.getCourseId());
				startActivity(intent);
			}
		});
		adapter = new CourseListViewAdapter(getActivity(), list);
        abPullListView.setAdapter(adapter);
        // Runs against the still-empty list before any response arrives.
        executeTaskItem();
		if (!CheckNetWork.isNetworkAvailable(context)) {
			ToastUtil.showShortToast(context, "网络不可用");
			errorView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		} else {
			getTeachers(pageIndex, pageSize, "android", 2, areaId,
					courseTeacherStyle, courseTypeId, orderType, workAge, true);
			getCourseTypeDetails();
			getArea();
		}
		initListener();
	}

	/**
	 * Sends one list request with fr fixed at "android" and searchType 2 by every caller. isRef
	 * picks between replacing the rows and showing the data pane, or appending rows behind the
	 * current ones.
	 */
	private void getTeachers(int page, int pageSize, String fr, int searchType,
			String areaId, String courseTeacherStyle, String courseTypeId,
			String orderType, String workAge, final boolean isRef) {
		RequestParams params = new RequestParams();
		params.add("pageIndex", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		params.add("fr", fr);
		params.add("searchType", String.valueOf(searchType));
		params.add("areaId", areaId);
		params.add("courseTeachStyle", courseTeacherStyle);
		params.add("courseTypeId", courseTypeId);
		params.add("orderType", orderType);
		params.add("workAge", workAge);
		try {
			// The endpoint is Common.URL followed by a string resource, as in the two other
			// requests.
			client.post(
					context,
					Common.URL
							+ context.getResources().getString(R.string.get_teachers), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response.toString());
								// Status 1 is the only success case. For any other status the
								// error pane appears only on a refresh, so a failed load-more
								// keeps the rows already shown.
								if (jsonModel.getStatus() == 1) {
									// The data field holds the page as a JSON string, which Gson
									// maps to CourseInfo.
									CourseInfo courseInfo = parseCourseInfo(jsonModel.getData());
									if (!isRef) {
										for (CoursesInfo courses : courseInfo.getCourses()) {
											list.add(courses);
										}
										adapter.refresh(list);
									} else {
										dataView.setVisibility(View.VISIBLE);
										progressView.setVisibility(View.GONE);
										list = courseInfo.getCourses();
										adapter.refresh(list);
										// 重新查询时恢复加载更多（同 TeacherFragment）
										abPullListView.setPullLoadEnable(true);
									}
									// pageTotal must be a numeric string. It is compared with the
									// field pageIndex before that is incremented, e.g. with
									// pageTotal "3", loading page 3 gives 3 <= 3, which disables
									// load-more, and pageIndex then becomes 4.
									if (Integer.valueOf(courseInfo.getPageTotal()) <= pageIndex) {
										abPullListView.setPullLoadEnable(false);
									}
									pageIndex ++;
								} else {
									if (isRef) {
										errorView.setVisibility(View.VISIBLE);
										dataView.setVisibility(View.GONE);
										progressView.setVisibility(View.GONE);
									}
								}
							} else {
								if (isRef) {
									errorView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
								}
							}
							// Reached on every onSuccess outcome, so the footer spinner ends
							// whether or not rows were added.
							abPullListView.stopLoadMore();
						}

						// Both failure overloads, for a JSON error body or a string body, show the
						// error pane even during load-more, unlike a non-success status.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							abPullListView.stopLoadMore();
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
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
	 * Sends no parameters. On status 1 it fills the first panel; on failure or any other status it
	 * does nothing, and the panel keeps its current contents.
	 */
	private void getCourseTypeDetails() {
		RequestParams params = new RequestParams();
		try {
			client.post(
					context,
					Common.URL
							+ context.getResources().getString(R.string.get_course_type_details), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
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
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as getCourseTypeDetails, but it fills viewLeft, the second tab, with area data.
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
									viewLeft.setAdapter(jsonArea
											.getData());
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each parse helper builds a new Gson and maps the whole string onto one model class.
	 */
	private CourseInfo parseCourseInfo(String data) {
		Gson gson = new Gson();
		CourseInfo detail = gson.fromJson(data, CourseInfo.class);
		return detail;
	}

	private JsonArea parseJsonAreas(String data) {
		Gson gson = new Gson();
		JsonArea detail = gson.fromJson(data, JsonArea.class);
		return detail;
	}

	private JsonCourseTypeDetails parseJsonCourseTypeDetails(String data) {
		Gson gson = new Gson();
		JsonCourseTypeDetails detail = gson.fromJson(data,
				JsonCourseTypeDetails.class);
		return detail;
	}

	/**
	 * Registers four selection listeners that share one shape. Each closes the open panel, skips
	 * the reload when the tab title already equals the choice, then updates the title and its
	 * filter and reloads from page 1.
	 */
	private void initListener() {
		courseTypeDetailsView
				.setOnSelectListener(new CourseTypeDetailsView.OnSelectListener() {

					@Override
					public void getValue(String value, String showText) {
						// The panel is closed before the title check, so it closes even when the
						// choice changes nothing.
						tabView.onPressBack();
						int position = getPositon(courseTypeDetailsView);
						if (position >= 0) {
							// The check compares titles, not values. Choosing "全部" sets the
							// default label, so choosing "全部" again gives "全部" against "分类", which
							// differs, and the list is reloaded each time.
							if(tabView.getTitle(position).equals(showText)){
								return;
							} else {
								if (showText.equals("全部")){
									tabView.setTitle("分类", position);
								} else {
									tabView.setTitle(showText, position);
								}
								// The reset must come before the request so the pageTotal check
								// and the increment in getTeachers start again from page 1.
								pageIndex = 1;
								courseTypeId = value;
								// Offline, the filter and title are already changed, but only the
								// error pane is shown; the retry link later reloads with these new
								// filters.
								if (!CheckNetWork.isNetworkAvailable(context)) {
									ToastUtil.showShortToast(context, "网络不可用");
									errorView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									progressView.setVisibility(View.GONE);
								} else {
									getTeachers(pageIndex, pageSize, "android", 2, areaId,
											courseTeacherStyle, courseTypeId, orderType,
											workAge, true);
								}
							}
						}
					}
				});

		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String value, String showText) {
				tabView.onPressBack();
				int position = getPositon(viewLeft);
				if (position >= 0) {
					if (tabView.getTitle(position).equals(showText)) {
						return;
					} else {
						if (showText.equals("全部")){
							tabView.setTitle("地区", position);
						} else {
							tabView.setTitle(showText, position);
						}
						// Unlike the order and style panels, the area value is stored as received,
						// with no "0" mapping to null.
						pageIndex = 1;
						areaId = value;
						if (!CheckNetWork.isNetworkAvailable(context)) {
							ToastUtil.showShortToast(context, "网络不可用");
							errorView.setVisibility(View.VISIBLE);
							dataView.setVisibility(View.GONE);
							progressView.setVisibility(View.GONE);
						} else {
							getTeachers(pageIndex, pageSize, "android", 2, areaId,
									courseTeacherStyle, courseTypeId, orderType,
									workAge, true);
						}
					}
				}
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String value, String showText) {
				tabView.onPressBack();
				int position = getPositon(viewRight);
				if (position >= 0) {
					if (tabView.getTitle(position).equals(showText)) {
						return;
					} else {
						if (showText.equals("全部")){
							tabView.setTitle("排行", position);
						} else {
							tabView.setTitle(showText, position);
						}
						pageIndex = 1;
						// "0" clears the order filter instead of sending it.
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
							getTeachers(pageIndex, pageSize, "android", 2, areaId,
									courseTeacherStyle, courseTypeId, orderType,
									workAge, true);
						}
					}
				}
			}
		});
		viewRightOne.setOnSelectListener(new ViewRightOne.OnSelectListener() {

			@Override
			public void getValue(String value, String showText) {
				tabView.onPressBack();
				int position = getPositon(viewRightOne);
				if (position >= 0) {
					if(tabView.getTitle(position).equals(showText)){
						return;
					} else {
						if (showText.equals("全部")){
							tabView.setTitle("筛选", position);
						} else {
							tabView.setTitle(showText, position);
						}
						pageIndex = 1;
						// As with the order panel, "0" clears the style filter.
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
							getTeachers(pageIndex, pageSize, "android", 2, areaId,
									courseTeacherStyle, courseTypeId, orderType,
									workAge, true);
						}
					}
				}
			}
		});
		
	}

	/**
	 * Compares by identity and returns -1 for a view that is not registered; every listener
	 * ignores a negative result.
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
	 * Redraws the list from the adapter's current rows and ends any pull-to-refresh gesture.
	 */
	public void executeTaskItem(){
    	adapter.notifyDataSetChanged();
		abPullListView.stopRefresh();
	}

}
