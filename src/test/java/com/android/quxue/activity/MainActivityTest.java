/*
 * Tests the main screen's sliding menu. The test opens the menu with the more button and taps each
 * of the eight items in turn. Each tap must toast the item's label, and only the items with a
 * class in opens may start that screen. It then checks that the login link starts LoginActivity.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.widget.ListView;

import com.android.quxue.AppTest;
import com.android.quxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.android.quxue.activity.MyOrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sliding-menu main screen: the menu toggles, its items open their screens, the login link. */
public class MainActivityTest extends AppTest {

	@Test
	public void menuItemsOpenTheirScreens() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) a.findViewById(R.id.slidingmenu_listview);
		// The menu list starts hidden and main_more shows it.
		assertFalse(menu.isShown());
		a.findViewById(R.id.main_more).performClick();
		assertTrue(menu.isShown());

		String[] texts = { "主页", "我的老师", "我的订单", "我的收藏", "账户设置", "我的评论", "我的课表", "关于我们" };
		// A null entry means the item only toasts its label and starts no activity.
		Class<?>[] opens = { null, MyTeacherActivity.class, null, MyCollectionActivity.class,
				AccountSettingActivity.class, MyCommentActivity.class, null, null };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i] + " | ", rows(menu).get(i));
			// The menu is a plain ListView, so position i is item i and also serves as the id.
			menu.performItemClick(null, i, i);
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(a).getNextStartedActivity();
			if (opens[i] == null) {
				assertNull(next);
			} else {
				assertEquals(opens[i].getName(), next.getComponent().getClassName());
			}
		}
		// After the item taps the menu is hidden again.
		assertFalse(menu.isShown());
		a.findViewById(R.id.main_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
