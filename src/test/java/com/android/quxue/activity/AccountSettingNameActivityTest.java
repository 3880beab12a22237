/*
 * Tests the nickname screen. A freshly registered user's nickname is edited, shown on the profile
 * once it resumes, and then found again after a new login. An expired-session answer to the save
 * clears the login state with a toast, while the screen stays open.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Changing the nickname from the profile. */
public class AccountSettingNameActivityTest extends AppTest {

	@Test
	public void nicknameChangedIsShownOnReturnAndKeptByServer() throws Exception {
		// register returns the new phone number, and the preset nickname is 新 plus the phone from
		// index 7 on; for 13800138000 that is 新8000.
		String phone = RegisterActivityTest.register("abc123");
		ActivityController<AccountSettingActivity> controller = Robolectric.buildActivity(AccountSettingActivity.class).setup();
		AccountSettingActivity profile = controller.get();
		profile.findViewById(R.id.user_set_relname_lay).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		AccountSettingNameActivity screen = Robolectric.buildActivity(AccountSettingNameActivity.class, intent).setup().get();
		EditText field = (EditText) screen.findViewById(R.id.setting_name_text);
		assertEquals("新" + phone.substring(7), field.getText().toString());
		field.setText("改名" + phone.substring(7));
		// The profile is paused before the save and resumed after it, so the assertion below
		// checks that returning to it shows the new nickname.
		controller.pause();
		screen.findViewById(R.id.setting_name_save).performClick();
		// The save is answered asynchronously, and the screen only finishes once that answer is
		// handled, hence the wait.
		waitFor(() -> screen.isFinishing());
		controller.resume();
		assertEquals("改名" + phone.substring(7), ((TextView) profile.findViewById(R.id.user_set_relname)).getText().toString());

		// The user info after this login must still carry the changed nickname.
		login(phone, "abc123");
		assertEquals("改名" + phone.substring(7), SysApplication.getUSER_INFO().getUserNickName());
	}

	@Test
	public void expiredSessionClearsLoginState() throws Exception {
		// The logged-in state and an empty UserInfo are set directly, without a login; the save
		// made with them gets the expired-session answer asserted below.
		SysApplication.setLoginState(true);
		SysApplication.setUSER_INFO(new UserInfo());
		AccountSettingNameActivity screen = Robolectric.buildActivity(AccountSettingNameActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.setting_name_text)).setText("谁");
		screen.findViewById(R.id.setting_name_save).performClick();
		waitFor(() -> !SysApplication.getLoginState());
		assertEquals("请重新登陆", ShadowToast.getTextOfLatestToast());
		// Unlike a successful save, this failure leaves the screen open.
		assertFalse(screen.isFinishing());
	}
}
