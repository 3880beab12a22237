/*
 * Opens the mine tab of the main screen and checks its name label and which activity each entry
 * starts. With no user logged in, the user row and collections lead to LoginActivity, while the
 * wallet opens MyPakeageActivity directly. After AppTest's login(), which shows only once the
 * activity resumes, the same views lead to the account and collection screens.
 */
package com.android.quxue.fragment;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.activity.AccountSettingActivity;
import com.android.quxue.activity.LoginActivity;
import com.android.quxue.activity.MyCollectionActivity;
import com.android.quxue.activity.MyPakeageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, logged out and logged in. */
public class MineFragmentTest extends AppTest {

	/**
	 * Clicks the view with the given id and returns the class name of the activity started; if
	 * none was started, the chained call fails with a NullPointerException.
	 */
	private static String opens(Activity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mineTabShowsUserAndOpensEntries() throws Exception {
		ActivityController<MainFragment> controller = Robolectric.buildActivity(MainFragment.class).setup();
		MainFragment main = controller.get();
		main.findViewById(R.id.lay4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = (TextView) main.findViewById(R.id.mine_name);
		assertEquals("登录", name.getText().toString());
		assertEquals(LoginActivity.class.getName(), opens(main, R.id.mine_user_lay));
		assertEquals(LoginActivity.class.getName(), opens(main, R.id.mine_collection));
		assertEquals(MyPakeageActivity.class.getName(), opens(main, R.id.mine_wallet));

		// login() sits between pause and resume because the same name view must show the user
		// afterwards, and the check relies on the resume to refresh it.
		controller.pause();
		login();
		controller.resume();
		assertEquals("小趣", name.getText().toString());
		assertEquals(AccountSettingActivity.class.getName(), opens(main, R.id.mine_user_lay));
		assertEquals(MyCollectionActivity.class.getName(), opens(main, R.id.mine_collection));
	}
}
