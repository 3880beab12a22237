/*
 * Tests the publish screen. Without a login it closes at once and sends the user to login. When
 * logged in, fill types a text, checks that submitting without a picture is refused, answers the
 * gallery pick with a real PNG file, and submits. The new post then heads the hall. A login the
 * server does not recognise is cleared and the screen stays open.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.fragment.PictureFragmentTest;
import com.android.quxue.model.SysApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a text with a picture picked from the gallery. */
public class PublishedActivityTest extends AppTest {

	/** Opens the screen, types the text and answers the gallery pick with a real PNG file. */
	static PublishedActivity fill(String text) throws Exception {
		// The caller must log in before this, or the screen finishes at once and starts the login
		// screen.
		PublishedActivity publish = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		((EditText) publish.findViewById(R.id.published_text)).setText(text);
		// The first submit has a text but no picture, so it must be refused with the 请选择图片 toast.
		publish.findViewById(R.id.published_submit).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.published_img).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// A real 60 by 40 PNG file is written because the screen reads the returned URI as an
		// image; the file is deleted when the JVM exits.
		File png = File.createTempFile("pick", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		// Delivers RESULT_OK with the file URI as if the gallery had answered, then submits again.
		// The method does not wait for the upload, so callers wait for isFinishing.
		shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		publish.findViewById(R.id.published_submit).performClick();
		return publish;
	}

	@Test
	public void needsLoginThenPublishesAPictureThatHeadsTheHall() throws Exception {
		// Not logged in: the activity finishes while it is created and starts LoginActivity.
		PublishedActivity out = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		assertTrue(out.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		login();
		// The nanoTime suffix makes the text unique, so the first hall card is known to be this
		// post and not one from an earlier run.
		String text = "春游 " + System.nanoTime();
		PublishedActivity publish = fill(text);
		waitFor(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		RecyclerView grid = (RecyclerView) PictureFragmentTest.hall().findViewById(R.id.recyclerView);
		// The post shows the logged-in user's nickname, 小趣, after its text.
		assertTrue(texts(grid.getChildAt(0)).startsWith(text + " | 小趣 | "));
	}

	@Test
	public void expiredLoginIsCleared() throws Exception {
		// logged in as far as the app knows, but the server has no session
		SysApplication.setLoginState(true);
		// Only the local flag says logged in, so the server refuses the upload; the screen then
		// clears the flag, shows 请重新登陆 and does not finish.
		PublishedActivity publish = fill("x");
		waitFor(() -> !SysApplication.getLoginState());
		assertEquals("请重新登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
	}
}
