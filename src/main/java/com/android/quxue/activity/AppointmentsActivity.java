/*
 * Books a course for a student: the course comes in through the intent, and the user sets a lesson
 * count, contact phone, name and age, and can choose a trial lesson if the course allows one.
 * Editing the count recalculates the displayed totals, and the plus and minus buttons rewrite the
 * same field, so they recalculate as well. On submit the inputs are checked in a fixed order, then
 * getOrderBack posts either a regular order or a trial order. On server success the returned order
 * is parsed with Gson and passed, together with the course, to OrderConfirmActivity. A status of
 * -1 opens LoginActivity.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.Common;
import com.android.quxue.model.CoursesInfo;
import com.android.quxue.model.OrderInfo;
import com.android.quxue.model.json.JsonModel;
import com.android.quxue.util.BaseHttpClient;
import com.android.quxue.util.CheckUtil;
import com.android.quxue.util.JsonUtil;
import com.android.quxue.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 预约
 */
public class AppointmentsActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created instance and never cleared here.
	 */
	public static AppointmentsActivity instance = null;
	/**
	 * Formats totals with two decimals and at least one integer digit, e.g. 0.5 becomes "0.50".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private Context context;
	private BaseHttpClient client;
	/**
	 * Read from the "course" serializable extra; the handlers below use it without a null check,
	 * while setData skips filling the views when it is null.
	 */
	private CoursesInfo courseDetailInfo;

	private TextView courseName, courseSinglePrice, courseTeacher,
			courseNumPrice, price, nextStep, isLsText;// 课程数量，单价，总价，是否可试听

	private CheckBox checkBox;// 是否预约试听

	private LinearLayout shopLay;

	private EditText userName, userPhone, userAge, courseNum;// 用户输入数量

	private ImageButton add, del;// 课程数量加减

	private ImageView back;

	/**
	 * True only while the trial checkbox is checked on a course that allows trials; it decides
	 * which order type submit sends.
	 */
	private boolean isLis = false;// 是否是试听课程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointments);
		context = this;
		instance = this;
		initView();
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

	private void initView() {
		client = BaseHttpClient.getInstance();
		courseDetailInfo = (CoursesInfo) getIntent().getSerializableExtra(
				"course");

		courseName = (TextView) findViewById(R.id.apts_course_name);
		courseSinglePrice = (TextView) findViewById(R.id.apts_course_price);
		courseTeacher = (TextView) findViewById(R.id.apts_course_teacher);
		courseNumPrice = (TextView) findViewById(R.id.apts_price);
		price = (TextView) findViewById(R.id.apts_amont);
		nextStep = (TextView) findViewById(R.id.cart_submit);

		userName = (EditText) findViewById(R.id.apts_user_name);
		userPhone = (EditText) findViewById(R.id.apts_user_phone);
		userAge = (EditText) findViewById(R.id.apts_user_age);
		courseNum = (EditText) findViewById(R.id.apts_edit_num);

		add = (ImageButton) findViewById(R.id.apts_num_add);
		del = (ImageButton) findViewById(R.id.apts_num_det);
		back = (ImageView) findViewById(R.id.apts_back);
		checkBox = (CheckBox) findViewById(R.id.apts_user_checkbox);
		shopLay = (LinearLayout) findViewById(R.id.shop_lay);
		isLsText = (TextView) findViewById(R.id.apts_user_isls_text);

		back.setOnClickListener(this);
		add.setOnClickListener(this);
		del.setOnClickListener(this);
		nextStep.setOnClickListener(this);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling has an effect only when the course allows trials; otherwise the
				// checkbox is hidden by setData.
				if (isChecked) {

					if (courseDetailInfo.isListenTest()) {
						isLis = true;
						// INVISIBLE, not GONE, keeps the layout space of the quantity section
						// while it is hidden.
						shopLay.setVisibility(View.INVISIBLE);
						price.setText("5元");
					}

				} else {
					if (courseDetailInfo.isListenTest()) {
						isLis = false;
						shopLay.setVisibility(View.VISIBLE);
						// Unchecking restores the payable amount from the current per-count total.
						price.setText(courseNumPrice.getText());
					}

				}

			}
		});

		courseNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// An empty field leaves both totals unchanged, so clearing the count keeps the
				// last total on screen.
				if (editable.toString() != null
						&& !"".equals(editable.toString())) {
					// Total = count times the course amount as a float, e.g. count 3 at "12.5"
					// gives 37.5, shown as "37.50元"; the same value is written to the payable
					// amount below.
					courseNumPrice.setText(decimalFormat.format(Integer.valueOf(
							courseNum.getText().toString()).intValue()
							* Float.valueOf(
									courseDetailInfo.getCourseAmount())
									.floatValue())
							+ "元");
					price.setText(decimalFormat.format(Integer.valueOf(
							courseNum.getText().toString()).intValue()
							* Float.valueOf(
									courseDetailInfo.getCourseAmount())
									.floatValue())
							+ "元");
				}
			}
		});

		setData(courseDetailInfo);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.apts_back:
			finish();
			break;
		case R.id.apts_num_det:
			// Minus decreases the count only while it is above 1, so the buttons never take it
			// below 1.
			if (!"".equals(courseNum.getText().toString())
					&& Integer.valueOf(courseNum.getText().toString()).intValue() > 1) {
				courseNum.setText(Integer.valueOf(
						courseNum.getText().toString()).intValue()
						- 1 + "");
			}
			break;
		case R.id.apts_num_add:
			// An empty field counts as 0, so the first tap of plus gives 1.
			courseNum.setText(("".equals(courseNum.getText().toString()) ? 0 : Integer.valueOf(
					courseNum.getText().toString()).intValue()) + 1 + "");
			break;
		case R.id.cart_submit:
			// Checks run in order (count, phone, name, age), and only the first failure is
			// reported.
			if (courseNum.getText() == null
					|| "".equals(courseNum.getText().toString())) {
				ToastUtil.showShortToast(context, "请选择课程数量");
			} else if (!CheckUtil.isPhoneNumberValid(userPhone.getText()
					.toString())) {
				ToastUtil.showShortToast(context, "请输入正确电话号码");
			} else if (userName.getText().toString().equals("")
					|| userName.getText() == null) {
				ToastUtil.showShortToast(context, "请输入用户名");
			} else if (userAge.getText().toString().equals("")
					|| userAge.getText() == null) {
				ToastUtil.showShortToast(context, "请输入年龄");
			} else {

				// A trial sends a fixed count of "1" with order type "3002"; otherwise the entered
				// count is sent with "3001".
				if (isLis) {
					getOrderBack(courseDetailInfo.getCourseId(), userPhone
							.getText().toString(), userName.getText()
							.toString(), userAge.getText().toString(),
							courseDetailInfo.getCourseTeachStyle(), "1", "3002");
				} else {
					getOrderBack(courseDetailInfo.getCourseId(), userPhone
							.getText().toString(), userName.getText()
							.toString(), userAge.getText().toString(),
							courseDetailInfo.getCourseTeachStyle(), courseNum
									.getText().toString(), "3001");
				}
			}
			break;
		}

	}

	/**
	 * 设置数据
	 */
	private void setData(CoursesInfo course) {
		// Initial prices show the raw amount string, not the two-decimal format used after edits.
		if (course != null) {
			courseName.setText(course.getCourseName());
			courseSinglePrice.setText(course.getCourseAmount() + "元/节");
			courseTeacher.setText("授课老师：" + course.getTeacherName());
			courseNumPrice.setText(course.getCourseAmount() + "元");
			price.setText(course.getCourseAmount() + "元");
			// Reads the field rather than the parameter; setData is called with that field, so
			// both refer to the same object.
			if (courseDetailInfo.isListenTest()) {
				isLsText.setText("该课程可以试听");
				checkBox.setVisibility(View.VISIBLE);
			} else {
				isLsText.setText("该课程不可以试听");
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 预约
	 */
	private void getOrderBack(String courseId, String contectPhone,
			String stuName, String stuAge, String courseTeachStyle,
			String courseNum, String orderType) {
		RequestParams params = new RequestParams();
		// Besides the user's fields, the request always carries fixed values: "fr" and "orderFr"
		// set to "android", and "chnId" set to "1".
		params.add("fr", "android");
		params.add("orderFr", "android");
		params.add("courseId", courseId);
		params.add("contactPhone", contectPhone);
		params.add("stuName", stuName);
		params.add("stuAge", stuAge);
		params.add("courseTeachStyle", courseTeachStyle);
		params.add("chnId", "1");
		params.add("courseNum", courseNum);
		params.add("orderType", orderType);

		try {
			client.post(context,
					Common.URL
							+ context.getResources()
									.getString(R.string.create_order),
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								System.out.println(response.toString());
								JsonModel jsonModel = JsonUtil.parseJson(response
										.toString());
								// Status 1 passes on both the original course and the order parsed
								// from the response data field.
								if (jsonModel.getStatus() == 1) {
									Intent intent = new Intent(context, OrderConfirmActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("course", courseDetailInfo);
									bundle.putSerializable("order", parseOrderInfo(jsonModel.getData()));
									intent.putExtras(bundle);
									startActivity(intent);
								} else if (jsonModel.getStatus() == -1) {
									// Status -1 sends the user to log in; this activity stays open
									// beneath it.
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
								} else {
									// Any other status shows the server's own message.
									ToastUtil.showShortToast(context,
											jsonModel.getMsg());
								}
							} else {
								ToastUtil.showShortToast(context, "预约失败");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Both failure overloads, and a null success body, show the same
							// generic failure toast.
							ToastUtil.showShortToast(context, "预约失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							ToastUtil.showShortToast(context, "预约失败");
						}
					});
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * json实体转换
	 */
	private OrderInfo parseOrderInfo(String data) {
		// Maps the response's data string onto OrderInfo by field name using a new Gson instance
		// each call.
		Gson gson = new Gson();
		OrderInfo detail = gson.fromJson(data, OrderInfo.class);
		return detail;
	}

}
