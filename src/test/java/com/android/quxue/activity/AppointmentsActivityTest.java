/*
 * Tests booking a course. open goes from the course's detail screen through its 预约 tap to the
 * booking screen, fill and submit drive the form, and bookTwo chains them for other tests. The
 * tests check the count and price arithmetic, the input checks that block a submit, the order
 * handed to the confirmation screen, the trial price, and a course with no trial.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.OrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a course from its detail screen, the checks, the price and the confirmation. */
public class AppointmentsActivityTest extends AppTest {

	/** Opens the course's detail screen and taps 预约: the booking screen with the server's course. */
	static AppointmentsActivity open(String courseId) throws Exception {
		CourseInfoActivity info = Robolectric.buildActivity(CourseInfoActivity.class,
				new Intent().putExtra("courseId", courseId)).setup().get();
		TextView name = (TextView) info.findViewById(R.id.course_info_name);
		// The course name appears only once the detail screen's answer has arrived, and tapping 预约
		// before then would book a course not yet loaded.
		waitFor(() -> name.getText().length() > 0);
		info.findViewById(R.id.course_yuyue_button).performClick();
		// The booking screen is built from the exact intent the tap started, so it receives
		// whatever extras the detail screen put in it.
		return Robolectric.buildActivity(AppointmentsActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void fill(AppointmentsActivity a, String name, String phone, String age) {
		((EditText) a.findViewById(R.id.apts_user_name)).setText(name);
		((EditText) a.findViewById(R.id.apts_user_phone)).setText(phone);
		((EditText) a.findViewById(R.id.apts_user_age)).setText(age);
	}

	/** Submits the filled form and returns the intent of the confirmation it opens. */
	static Intent submit(AppointmentsActivity a) throws Exception {
		a.findViewById(R.id.cart_submit).performClick();
		// peek leaves the intent in place for the get below; the confirmation starts only after an
		// asynchronous step, hence the wait.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs in and books two lessons of course 1 (120 元): the new order's confirmation intent. */
	static Intent bookTwo() throws Exception {
		login();
		AppointmentsActivity a = open("1");
		// The count starts at one, so one tap on plus books two lessons: 2 × 120 = 240.
		a.findViewById(R.id.apts_num_add).performClick();
		fill(a, "李同学", "13912345678", "9");
		return submit(a);
	}

	@Test
	public void countPriceAndInputChecksThenOrder() throws Exception {
		login();
		AppointmentsActivity a = open("1");
		assertEquals("钢琴启蒙班", text(a, R.id.apts_course_name));
		assertEquals("120元/节", text(a, R.id.apts_course_price));
		assertEquals("授课老师：王丽", text(a, R.id.apts_course_teacher));
		a.findViewById(R.id.apts_num_add).performClick();
		a.findViewById(R.id.apts_num_add).performClick();
		// Two taps from one give three lessons, 3 × 120 = 360.00; one minus brings it back to two,
		// and both apts_price and apts_amont then read 240.00.
		assertEquals("360.00元", text(a, R.id.apts_amont));
		a.findViewById(R.id.apts_num_det).performClick();
		assertEquals("2", text(a, R.id.apts_edit_num));
		assertEquals("240.00元", text(a, R.id.apts_price));
		assertEquals("240.00元", text(a, R.id.apts_amont));

		// Each row holds name, phone and age with exactly one field wrong, plus the toast that
		// field must give; a seven-digit phone fails the phone check.
		String[][] checks = { { "", "13912345678", "9", "请输入用户名" },
				{ "李同学", "1391234", "9", "请输入正确电话号码" }, { "李同学", "13912345678", "", "请输入年龄" } };
		for (String[] c : checks) {
			fill(a, c[0], c[1], c[2]);
			a.findViewById(R.id.cart_submit).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the three invalid submits started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		fill(a, "李同学", "13912345678", "9");
		Intent confirm = submit(a);
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		OrderInfo order = (OrderInfo) confirm.getSerializableExtra("order");
		assertEquals("2", order.getCourseNum());
		// The order carries the whole number 240, not the 240.00 shown, and type 3001 for a
		// booking without the trial; the trial gives 3002 below.
		assertEquals("240", order.getOrderAmount());
		assertEquals("3001", order.getOrderType());
	}

	@Test
	public void confirmationShowsOrderAndClosesBooking() throws Exception {
		Intent intent = bookTwo();
		// instance is read before confirming, because confirming sets it to null.
		AppointmentsActivity booking = AppointmentsActivity.instance;
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
		String shown = texts(c.getWindow().getDecorView());
		OrderInfo order = (OrderInfo) intent.getSerializableExtra("order");
		for (String s : new String[] { "订单号：" + order.getOrderNo(), "钢琴启蒙班", "授课老师：王丽", "单价：120元/节",
				"数量：2节", "总价：240元", "未支付" }) {
			// texts ends every view's text with " | ", so each expected string must end one view's
			// text.
			assertTrue(shown, shown.contains(s + " | "));
		}
		c.findViewById(R.id.order_confirm_ok).performClick();
		assertTrue(c.isFinishing());
		assertTrue(booking.isFinishing());
		assertNull(AppointmentsActivity.instance);
	}

	/** The trial books one lesson at 5 元 whatever the count; a course without a trial offers none. */
	@Test
	public void trialPriceAndCourseWithoutTrial() throws Exception {
		login();
		AppointmentsActivity a = open("1");
		a.findViewById(R.id.apts_num_add).performClick();
		CheckBox trial = (CheckBox) a.findViewById(R.id.apts_user_checkbox);
		assertEquals("该课程可以试听", text(a, R.id.apts_user_isls_text));
		trial.setChecked(true);
		// With the trial checked, the total is 5元 although the count is two, and shop_lay turns
		// invisible.
		assertEquals("5元", text(a, R.id.apts_amont));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.shop_lay).getVisibility());
		trial.setChecked(false);
		// Unchecking restores the two-lesson total of 240.00.
		assertEquals("240.00元", text(a, R.id.apts_amont));
		trial.setChecked(true);
		fill(a, "李同学", "13912345678", "9");
		OrderInfo order = (OrderInfo) submit(a).getSerializableExtra("order");
		assertEquals("3002", order.getOrderType());
		assertEquals("1", order.getCourseNum());
		assertEquals("5", order.getOrderAmount());

		// Course 3 offers no trial, so its checkbox is GONE rather than merely invisible.
		AppointmentsActivity none = open("3");
		assertEquals("该课程不可以试听", text(none, R.id.apts_user_isls_text));
		assertEquals(View.GONE, none.findViewById(R.id.apts_user_checkbox).getVisibility());

		// a cleared count: minus leaves it empty, plus makes it one lesson
		EditText count = (EditText) none.findViewById(R.id.apts_edit_num);
		count.setText("");
		// On an empty count, minus leaves it empty without failing, and plus then gives one
		// lesson; 80.00 is course 3's price for that one lesson.
		none.findViewById(R.id.apts_num_det).performClick();
		assertEquals("", count.getText().toString());
		none.findViewById(R.id.apts_num_add).performClick();
		assertEquals("80.00元", text(none, R.id.apts_price));
	}
}
