/*
 * Tests that the wallet screen shows its title and the 提现 text, and that its back button finishes
 * it.
 */
package com.android.quxue.activity;

import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet shows its title and 提现; back closes it. */
public class MyPakeageActivityTest extends AppTest {

	@Test
	public void showsTitleAndBackCloses() {
		MyPakeageActivity a = Robolectric.buildActivity(MyPakeageActivity.class).setup().get();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("我的钱包 | ") && shown.contains("提现 | "));
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
	}
}
