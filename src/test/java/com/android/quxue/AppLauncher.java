package com.android.quxue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.quxue.activity.SplashActivity;
import com.android.quxue.activity.WelcomeActivity;
import com.android.quxue.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (not part of the test run: README's start command runs it):
 * creates the real launcher, follows the activities the app starts until the main screen, prints
 * each screen and the texts it shows, and writes a screenshot of each to target/screen-*.png. On
 * the guide it does what a user does: goes to the last page and taps the start control.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(activity);
		while (!(activity instanceof MainFragment)) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				System.out.println("no further screen was started");
				return;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			if (activity instanceof WelcomeActivity) {
				show(activity);
				((ViewPager) activity.findViewById(R.id.welcome_viewpage)).setCurrentItem(2);
				System.out.println("user: swipes to the last guide page and taps the start control");
				activity.findViewById(R.id.welcome_start).performClick();
			}
		}
		final Activity main = activity;
		try {
			waitFor(() -> texts(main.getWindow().getDecorView()).length() > 40);
		} catch (AssertionError e) {
			System.out.println("(the main screen's content did not arrive in time)");
		}
		Thread.sleep(1000);
		show(main);
	}

	private static void show(Activity activity) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("screen: " + name);
		System.out.println("texts: " + texts(root));
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screen-" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getPath());
	}
}
