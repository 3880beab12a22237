/*
 * Tests the login screen. Each attempt builds a fresh LoginActivity, fills the phone and password
 * fields and taps the confirm button. The tests check three outcomes: the demo user's login, which
 * stores the nickname and closes the screen; the toasts for local input checks; and the error
 * dialog for a refused password, after which the login state stays false and the screen stays
 * open.
 */
package com.android.quxue.activity;

import android.os.Looper;
import android.widget.EditText;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in through the login screen. */
public class LoginActivityTest extends AppTest {

	@Test
	public void demoUserLogsInAndScreenCloses() throws Exception {
		LoginActivity activity = login();
		assertEquals("小趣", SysApplication.getUSER_INFO().getUserNickName());
		// The screen does not finish at once; advancing the main looper by 500 ms runs the posted
		// work before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}

	/** Tries phone/password and returns the screen after any answer. */
	private static LoginActivity attempt(String phone, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_user)).setText(phone);
		((EditText) activity.findViewById(R.id.login_password)).setText(pwd);
		activity.findViewById(R.id.login_ensure_button).performClick();
		return activity;
	}

	@Test
	public void wrongInputIsRefused() throws Exception {
		// Ten digits instead of eleven is refused with a toast.
		attempt("1380013800", "123456");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// An empty password is refused with a toast.
		attempt("13800138000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		LoginActivity activity = attempt("13800138000", "654321");
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// The SweetAlertDialog shows a progress state first and switches to ERROR_TYPE only when
		// the server's refusal arrives.
		waitFor(() -> dialog.getAlerType() == SweetAlertDialog.ERROR_TYPE);
		assertEquals("登陆失败", dialog.getTitleText());
		assertEquals("用户名或密码错误", dialog.getContentText());
		assertFalse(SysApplication.getLoginState());
		assertFalse(activity.isFinishing());
	}
}
