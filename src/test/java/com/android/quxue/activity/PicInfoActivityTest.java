/*
 * Opens the detail screen of the first picture card in the main hall and checks that it shows that
 * card's poster, text, praise count and comment count from the hallVideos extra. Tapping the
 * poster area starts PeopleVideosActivity for the same user id.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.fragment.MainFragment;
import com.android.quxue.fragment.PictureFragmentTest;
import com.android.quxue.model.video.HallVideos;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A hall card's picture detail, whose poster opens the poster's pictures. */
public class PicInfoActivityTest extends AppTest {

	/** The detail screen of the hall's first card. */
	static PicInfoActivity firstPicture() throws Exception {
		// Returns the main screen with the hall grid already loaded.
		MainFragment main = PictureFragmentTest.hall();
		((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
		// The card's tap starts the detail intent, and that intent carries the card's data as the
		// hallVideos extra.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PicInfoActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePictureAndOpensThePostersPictures() throws Exception {
		PicInfoActivity info = firstPicture();
		HallVideos picture = (HallVideos) info.getIntent().getSerializableExtra("hallVideos");
		String shown = texts(info.getWindow().getDecorView());
		// Every expected piece is built from the extra itself, so the check does not depend on
		// which picture heads the hall.
		assertTrue(shown, shown.contains(picture.getUserNickName() + " | ")
				&& shown.contains(picture.getUerMind() + " | 赞 " + picture.getPraiseTimes()
						+ " | 评论 " + picture.getCommentTimes()));

		// Tapping the poster area passes on a hallVideos extra with the same userId, which the
		// people screen uses to list that user's pictures.
		info.findViewById(R.id.pic_info_user_lay).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(PeopleVideosActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(picture.getUserId(),
				((HallVideos) next.getSerializableExtra("hallVideos")).getUserId());
	}
}
