/*
 * Hosts MsgFragment in a bare FragmentActivity after logging in, then clicks its three IM entries
 * and its contact entry. The IM entries start no activity but leave lines under the RongIM log
 * tag. The contact entry starts SubConversationListActivtiy, which is then built from that intent
 * to check its recycler view exists.
 */
package com.android.quxue.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.activity.SubConversationListActivtiy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages fragment, hosted here as no screen hosts it: its entries and the contact list. */
public class MsgFragmentTest extends AppTest {

	@Test
	public void entriesCallTheImAndContactOpensList() throws Exception {
		login();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment synchronously, so its views can be found right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MsgFragment()).commitNow();
		for (int id : new int[] { R.id.rong_start_conversation, R.id.rong_start_conversationlist,
				R.id.rong_start_subconversationlist }) {
			host.findViewById(id).performClick();
			assertNull(shadowOf(host).getNextStartedActivity());
		}
		// The IM calls are checked through the log tag, as they start nothing in the host's
		// shadow; the whole log is also the failure message.
		String im = ShadowLog.getLogsForTag("RongIM").toString();
		assertTrue(im, im.contains("startPrivateChat(1, 小趣)") && im.contains("startConversationList()"));
		host.findViewById(R.id.rong_start_contact).performClick();
		Intent contact = shadowOf(host).getNextStartedActivity();
		assertEquals(SubConversationListActivtiy.class.getName(), contact.getComponent().getClassName());
		View list = Robolectric.buildActivity(SubConversationListActivtiy.class, contact).setup().get()
				.findViewById(R.id.recyclerView);
		assertNotNull(list);
	}
}
