/*
 * Tests changing a user's head image from the profile screen, through both the gallery and the
 * camera branch of the head dialog. Robolectric starts no activity by itself, so choose plays each
 * hop of the chain. It builds the dialog from the profile's request, feeds the picker's result to
 * the dialog, and forwards the dialog's result to the profile. It then waits for the upload dialog
 * to finish. The test checks the stored head image value after each upload, and it checks the
 * width of the bitmap the profile shows, which tells the 40-wide gallery picture from the 20-wide
 * camera photo.
 */
package com.android.quxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.SysApplication;
import com.android.quxue.widget.CircleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new head image from the gallery and from the camera, uploaded and shown on the profile. */
public class HeadDialogActivityTest extends AppTest {

	/** Taps the head, answers the picker (action) that the button opens with data, returns the profile's upload dialog. */
	private static SweetAlertDialog choose(AccountSettingActivity profile, int button, String action, Intent data) throws Exception {
		profile.findViewById(R.id.user_set_head).performClick();
		// The head tap starts HeadDialogActivity for a result; the test builds that activity
		// itself from the captured intent.
		ShadowActivity.IntentForResult toDialog = shadowOf(profile).getNextStartedActivityForResult();
		HeadDialogActivity dialog = Robolectric.buildActivity(HeadDialogActivity.class, toDialog.intent).setup().get();
		dialog.findViewById(button).performClick();
		// The chosen button starts the picker for a result, and its action tells which branch ran
		// (ACTION_PICK or ACTION_IMAGE_CAPTURE).
		Intent picker = shadowOf(dialog).getNextStartedActivityForResult().intent;
		assertEquals(action, picker.getAction());
		shadowOf(dialog).receiveResult(picker, Activity.RESULT_OK, data);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The dialog's result goes back to the profile under the profile's original request
		// intent, so the profile's result handler sees its own request.
		shadowOf(profile).receiveResult(toDialog.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		SweetAlertDialog upload = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// The latest dialog is the profile's upload SweetAlertDialog; it stays in PROGRESS_TYPE
		// until the upload answers.
		waitFor(() -> upload.getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
		return upload;
	}

	@Test
	public void headFromGalleryAndCameraIsUploadedAndShown() throws Exception {
		// A freshly registered user supplies the head image value that serves as the baseline.
		RegisterActivityTest.register("abc123");
		AccountSettingActivity profile = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		String before = SysApplication.getUSER_INFO().getHeadImg();

		// A 40 by 30 red PNG is served for the content uri, so the gallery branch reads real image
		// bytes through the content resolver.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		assertEquals("上传成功", choose(profile, R.id.head_dialog_album, Intent.ACTION_PICK, new Intent().setData(uri)).getTitleText());
		String fromGallery = SysApplication.getUSER_INFO().getHeadImg();
		assertNotEquals(before, fromGallery);
		assertEquals(40, ((BitmapDrawable) ((CircleImageView) profile.findViewById(R.id.user_set_head)).getDrawable()).getBitmap().getWidth());

		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// The camera branch gets its picture as a Bitmap in the "data" extra, not through a uri.
		assertEquals("上传成功", choose(profile, R.id.head_dialog_camera, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo)).getTitleText());
		assertNotEquals(fromGallery, SysApplication.getUSER_INFO().getHeadImg());
		assertEquals(20, ((BitmapDrawable) ((CircleImageView) profile.findViewById(R.id.user_set_head)).getDrawable()).getBitmap().getWidth());
	}
}
