/*
 * Drives the main screen through its four tabs and the back key, and through the version check
 * that runs on start. Against the default test server, the check finds a newer version. The test
 * then follows the dialog's yes button into UpdateService, its notification and the install intent
 * for the downloaded file. A third test starts its own server that reports version 1 and points
 * the HTTP proxy port at it, so no dialog appears.
 */
package com.android.quxue.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four tabs and leaving with back twice; the update check and the download. */
public class MainFragmentTest extends AppTest {

	@Test
	public void tabsSwitchAndBackTwiceLeaves() throws Exception {
		MainFragment a = Robolectric.buildActivity(MainFragment.class).setup().get();
		// Tabs are clicked starting with the second, so tab t shows fragment (t + 1) % 4; for
		// example t = 3 clicks lay1 and expects fragment 0, and the loop ends back on the first
		// tab.
		int[] tabs = { R.id.lay2, R.id.lay3, R.id.lay4, R.id.lay1 };
		for (int t = 0; t < 4; t++) {
			a.findViewById(tabs[t]).performClick();
			shadowOf(a.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				// Exactly one of the four static fragments may be visible after each switch.
				assertEquals(i == (t + 1) % 4, MainFragment.fragments[i].isVisible());
			}
			// Only the selected tab's label is checked for bar_blue.
			assertEquals(a.getResources().getColor(R.color.bar_blue),
					MainFragment.textViews[(t + 1) % 4].getCurrentTextColor());
		}
		// The same ACTION_DOWN event is sent twice: the first only shows the toast and keeps the
		// activity, the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出发声", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		MainFragment a = Robolectric.buildActivity(MainFragment.class).setup().get();
		// The version check answers asynchronously, so the test polls until the dialog exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本"));
		dialog.getWindow().findViewById(R.id.update_yes).performClick();
		Intent start = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://downloads.appvendor.example/downloads/quxue.apk", start.getStringExtra("url"));

		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		// called directly, so the main looper does not run the end of the download before the check
		service.onStartCommand(start, 0, 1);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// While the download runs, a notification titled with the app name is shown; it must be
		// gone once the service stops itself.
		assertEquals(a.getString(R.string.app_name), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// The install intent is read from the application's shadow, where the service's start of
		// the activity is recorded.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(service.getFilesDir(), apk.getParentFile());
		// The saved APK must lie in the service's files directory and have the same size as the
		// file the test server serves.
		assertEquals(new File("stubs/server/downloads/quxue.apk").length(), apk.length());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		// Python's -u keeps output unbuffered, so the first line, which starts with "LISTENING "
		// and ends with the port, can be read at once.
		Process server = new ProcessBuilder("python3", "-u", "stubs/server/server.py", "--update-version", "1",
				"--port", "0", "--quiet").start();
		// The previous proxy port is restored in finally, so later tests reach the default server
		// again.
		String port = System.getProperty("http.proxyPort");
		try {
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.setProperty("http.proxyPort", line.substring("LISTENING ".length()));
			MainFragment a = Robolectric.buildActivity(MainFragment.class).setup().get();
			// lastVersion becoming 1 shows this server answered; the sleep and idle then give any
			// dialog the answer would post time to appear before asserting none did.
			waitFor(() -> a.lastVersion == 1);
			Thread.sleep(200);
			shadowOf(a.getMainLooper()).idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.setProperty("http.proxyPort", port);
			server.destroy();
		}
	}
}
