/*
 * Tests the profile screen after logging in as the demo user. It checks that user_set_relname
 * shows the nickname, that the real name is edited through a dialog, and that two rows open the
 * nickname and password screens. It also checks that logging out finishes the open screens and
 * clears the session SysApplication holds.
 */
package com.android.quxue.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.fragment.MainFragment;
import com.android.quxue.model.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile; logging out from it. */
public class AccountSettingActivityTest extends AppTest {

	/**
	 * Taps the view with that id and returns the class name of the activity the tap started.
	 * getNextStartedActivity also consumes that intent, so each call sees only its own tap's
	 * start.
	 */
	private static String opens(AccountSettingActivity profile, int id) {
		profile.findViewById(id).performClick();
		return shadowOf(profile).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileShowsUserEditsRealNameAndOpensRows() throws Exception {
		login();
		AccountSettingActivity profile = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		assertEquals("小趣", ((TextView) profile.findViewById(R.id.user_set_relname)).getText().toString());

		profile.findViewById(R.id.user_set_name_lay).performClick();
		// The title check makes sure this is the real-name editor the row's tap opened, not some
		// earlier dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("真实姓名", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		((EditText) dialog.findViewById(R.id.dialog_text)).setText("张三");
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// This is checked right after the click, with no waiting on the looper, so closing the
		// dialog and showing the name must happen at once.
		assertFalse(dialog.isShowing());
		assertEquals("张三", ((TextView) profile.findViewById(R.id.user_set_name)).getText().toString());

		assertEquals(AccountSettingNameActivity.class.getName(), opens(profile, R.id.user_set_relname_lay));
		// user_set_location_lay is the row that opens the password screen.
		assertEquals(AccountSettingPwdActivity.class.getName(), opens(profile, R.id.user_set_location_lay));
	}

	@Test
	public void logOutClosesTheScreens() throws Exception {
		login();
		// The main screen is built before logging out, so the test can see that logout finishes a
		// screen other than the one it was triggered from.
		MainFragment main = Robolectric.buildActivity(MainFragment.class).setup().get();
		AccountSettingActivity profile = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		profile.findViewById(R.id.system_out).performClick();
		assertTrue(main.isFinishing());
		assertTrue(profile.isFinishing());
		assertFalse(SysApplication.getLoginState());
		assertNull(SysApplication.getUSER_INFO());
	}
}
