/*
 * Follows the launch flow: the first launch goes from SplashActivity to the welcome guide, whose
 * start button on the last page opens MainFragment and saves SplashActivity.version under
 * isFirstIn in first_pref. A second launch then goes straight to MainFragment.
 */
package com.android.quxue.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The first launch shows the guide, whose start control opens the main screen and stores the version. */
public class SplashActivityTest extends AppTest {

	/**
	 * Runs SplashActivity through its lifecycle and returns the intent it started, which is the
	 * only result the tests look at.
	 */
	private Intent launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenMainScreenDirectly() {
		Intent first = launch();
		assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, first).setup().get();
		((ViewPager) welcome.findViewById(R.id.welcome_viewpage)).setCurrentItem(2);
		welcome.findViewById(R.id.welcome_start).performClick();
		assertEquals(MainFragment.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// The stored value is the version string, not a boolean, which is what the second launch
		// checks.
		assertEquals(SplashActivity.version, RuntimeEnvironment.getApplication()
				.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("isFirstIn", null));

		assertEquals(MainFragment.class.getName(), launch().getComponent().getClassName());
	}
}
