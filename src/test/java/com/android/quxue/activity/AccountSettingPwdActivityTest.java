/*
 * Tests changing a freshly registered user's password. New passwords that differ are refused with
 * a toast, a wrong old password gets 修改失败, and the right one gets 修改成功 and closes the screen. The
 * new password then works for a login.
 */
package com.android.quxue.activity;

import android.widget.EditText;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Changing the password. */
public class AccountSettingPwdActivityTest extends AppTest {

	/** Fills the three fields, submits, returns the answer dialog's title once it has come. */
	private static String submit(AccountSettingPwdActivity screen, String old, String new1, String new2) throws Exception {
		((EditText) screen.findViewById(R.id.pwd_set_old)).setText(old);
		((EditText) screen.findViewById(R.id.pwd_set_new)).setText(new1);
		((EditText) screen.findViewById(R.id.pwd_set_sure)).setText(new2);
		screen.findViewById(R.id.pwd_set_submit).performClick();
		// The submit shows a progress dialog whose type changes once the answer is handled; only
		// then does its title tell the result.
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
		return dialog.getTitleText();
	}

	@Test
	public void passwordChangedLogsInWithTheNewOne() throws Exception {
		String phone = RegisterActivityTest.register("abc123");
		AccountSettingPwdActivity screen = Robolectric.buildActivity(AccountSettingPwdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.pwd_set_new)).setText("xyz789");
		((EditText) screen.findViewById(R.id.pwd_set_sure)).setText("xyz788");
		// The old password is left empty, and the mismatch xyz789/xyz788 is toasted right after
		// the click, without waiting.
		screen.findViewById(R.id.pwd_set_submit).performClick();
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

		// abc12 is one character short of the registered abc123.
		assertEquals("修改失败", submit(screen, "abc12", "xyz789", "xyz789"));
		assertEquals("修改成功", submit(screen, "abc123", "xyz789", "xyz789"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(screen.isFinishing());

		// login waits for the login state to turn true, so it is cleared here; otherwise the state
		// left by register would end the wait at once.
		SysApplication.setLoginState(false);
		login(phone, "xyz789");
	}
}
