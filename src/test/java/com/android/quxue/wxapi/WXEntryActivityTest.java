package com.android.quxue.wxapi;

import com.android.quxue.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The WeChat entry opens and hands back at once. */
public class WXEntryActivityTest extends AppTest {

	@Test
	public void opensAndCloses() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
