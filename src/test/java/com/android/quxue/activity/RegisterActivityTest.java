package com.android.quxue.activity;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a new phone number with its SMS code. */
public class RegisterActivityTest extends AppTest {

	/**
	 * Sets the text of the EditText with the given id; the fields keep their text across clicks.
	 */
	private static void type(RegisterActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the register screen on a fresh random phone number and asks for its code. */
	private static RegisterActivity askCode() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// 10000000 + nextInt(90000000) ranges over 10000000 to 99999999, so the number is always
		// 139 plus eight digits, eleven in all, and is almost never one that an earlier run
		// registered.
		type(a, R.id.register_userphone_edittext, "139" + (10000000 + new Random().nextInt(90000000)));
		a.findViewById(R.id.register_getno_button).performClick();
		return a;
	}

	/**
	 * Registers a fresh phone number with password pwd through the register screen: a wrong code
	 * is refused, then the code the server sent registers and logs in. Returns the phone number.
	 */
	public static String register(String pwd) throws Exception {
		RegisterActivity a = askCode();
		String phone = ((EditText) a.findViewById(R.id.register_userphone_edittext)).getText().toString();
		// A one-element array lets the lambda below store the code it finds.
		String[] code = new String[1];
		waitFor(() -> {
			// Rescans the whole server output on each poll; if more than one line matches, the
			// last one wins.
			for (String line : serverOutput()) {
				if (line.startsWith("SMS " + phone + " ")) {
					// "SMS " is 4 characters, the phone number 11 and the following space 1, so
					// the code starts at index 16.
					code[0] = line.substring(16);
				}
			}
			return code[0] != null;
		});
		type(a, R.id.register_pwd_edittext, pwd);
		// The nickname is 新 plus the last four digits: substring(7) of an 11-digit number skips
		// the first seven.
		type(a, R.id.register_username_edittext, "新" + phone.substring(7));
		// The wrong code must differ from the real one, so 000000 is used unless that is the code
		// sent, in which case 111111 is used.
		type(a, R.id.register_no_edittext, code[0].equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.register_ensure_button).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must leave the user logged out.
		assertFalse(SysApplication.getLoginState());
		type(a, R.id.register_no_edittext, code[0]);
		a.findViewById(R.id.register_ensure_button).performClick();
		// The right code registers and logs in; the screen then finishes and the stored user
		// carries the chosen nickname.
		waitFor(() -> SysApplication.getLoginState());
		assertTrue(a.isFinishing());
		assertEquals("新" + phone.substring(7), SysApplication.getUSER_INFO().getUserNickName());
		return phone;
	}

	@Test
	public void newUserRegistersAndLogsInAgainWithNewPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen's register link leads here.
		login.findViewById(R.id.login_register_text).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String phone = register("abc123");
		AccountSettingActivity profile = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		// system_out logs out, so the following login proves that the new password works on the
		// server.
		profile.findViewById(R.id.system_out).performClick();
		assertFalse(SysApplication.getLoginState());
		login(phone, "abc123");
		assertEquals("新" + phone.substring(7), SysApplication.getUSER_INFO().getUserNickName());
	}

	@Test
	public void codeButtonCountsDownThenResets() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button button = (Button) a.findViewById(R.id.register_getno_button);
		// Seven digits fail the phone check, so the button shows a toast and, after the looper has
		// run, still reads 获取验证码: no countdown started.
		type(a, R.id.register_userphone_edittext, "1390000");
		button.performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("获取验证码", button.getText().toString());

		button = (Button) askCode().findViewById(R.id.register_getno_button);
		// Running the main looper lets the countdown's first tick set 60秒后重发 and disable the
		// button.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60秒后重发", button.getText().toString());
		assertFalse(button.isEnabled());
		// One second later it reads 59; sixty more seconds end the countdown, restoring the label
		// and enabling the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重发", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	/**
	 * Sets one field, submits and returns the latest toast. The fields stay filled between calls,
	 * so each call passes one more check than the last.
	 */
	private static String refusal(RegisterActivity a, int field, String text) {
		type(a, field, text);
		a.findViewById(R.id.register_ensure_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerInputIsCheckedInOrder() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The checks run in a fixed order: phone, code, password, nickname. 12800138000 fails
		// because of its prefix; the valid number then reaches the missing code; the code reaches
		// the password check because the password is still empty; abc123 passes it and reaches the
		// empty nickname.
		assertEquals("请输入正确的手机号码", refusal(a, R.id.register_userphone_edittext, "12800138000"));
		assertEquals("请输入短信验证码", refusal(a, R.id.register_userphone_edittext, "13900000001"));
		assertEquals("密码格式不正确，请重新输入", refusal(a, R.id.register_no_edittext, "123456"));
		assertEquals("请输入昵称", refusal(a, R.id.register_pwd_edittext, "abc123"));
		// Every attempt is refused, so the screen never finishes.
		assertFalse(a.isFinishing());
	}
}
