package com.android.quxue.activity;

import android.support.v7.widget.RecyclerView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.model.video.HallVideos;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One user's pictures, reached from a picture's poster. */
public class PeopleVideosActivityTest extends AppTest {

	/** The pictures of the poster of the hall's first card. */
	private static PeopleVideosActivity firstPoster() throws Exception {
		PicInfoActivity info = PicInfoActivityTest.firstPicture();
		info.findViewById(R.id.pic_info_user_lay).performClick();
		PeopleVideosActivity people = Robolectric.buildActivity(PeopleVideosActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		RecyclerView grid = (RecyclerView) people.findViewById(R.id.my_videos_recyclerView);
		waitFor(() -> grid.getChildCount() > 0);
		return people;
	}

	@Test
	public void showsOnlyThePostersPictures() throws Exception {
		PeopleVideosActivity people = firstPoster();
		String nick = ((HallVideos) people.getIntent().getSerializableExtra("hallVideos")).getUserNickName();
		RecyclerView grid = (RecyclerView) people.findViewById(R.id.my_videos_recyclerView);
		assertTrue(texts(people.getWindow().getDecorView()).startsWith(nick + "作品集 | "));
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertTrue(texts(grid.getChildAt(i)).contains(" | " + nick + " | 赞 | "));
		}
		grid.getChildAt(0).performClick();
		assertEquals(PicInfoActivity.class.getName(),
				shadowOf(people).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrollingReachesThePostersLastPage() throws Exception {
		// 数学控 has five pictures, the oldest 年会表演; six more make a second page
		login("15900005555", "123456");
		for (int i = 0; i < 6; i++) {
			PublishedActivity publish = PublishedActivityTest.fill("第" + i + "张");
			waitFor(publish::isFinishing);
		}
		RecyclerView grid = (RecyclerView) firstPoster().findViewById(R.id.my_videos_recyclerView);
		failRequests(true); // a failed next page leaves the later loads possible
		grid.scrollBy(0, 3000);
		waitForFailure();
		failRequests(false);
		grid.scrollBy(0, -50); // back up, so the next scroll goes down again
		waitFor(() -> {
			grid.scrollBy(0, 3000);
			return texts(grid.getChildAt(grid.getChildCount() - 1)).startsWith("年会表演 | 数学控 | ");
		});
	}
}
