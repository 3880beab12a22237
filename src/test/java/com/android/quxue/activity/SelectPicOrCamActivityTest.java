/*
 * Checks that the picture-source screen shows exactly its three choices: 拍照, 从相册选择 and 取消.
 */
package com.android.quxue.activity;

import com.android.quxue.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The picture source screen shows its three choices. */
public class SelectPicOrCamActivityTest extends AppTest {

	@Test
	public void showsItsChoices() {
		SelectPicOrCamActivity a = Robolectric.buildActivity(SelectPicOrCamActivity.class).setup().get();
		assertEquals("拍照 | 从相册选择 | 取消 | ", texts(a.getWindow().getDecorView()));
	}
}
