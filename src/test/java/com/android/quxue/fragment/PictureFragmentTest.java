/*
 * Checks the hall tab with its picture grid and two-ad banner. Scrolling pages through the grid to
 * the last picture of the data, and a page the server refuses is fetched again. The banner turns
 * on a timer and wraps, and a picture and the publish button each start their activity. hall() is
 * shared by the tests and returns only once the first page is shown.
 */
package com.android.quxue.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.activity.PicInfoActivity;
import com.android.quxue.activity.PublishedActivity;
import com.android.quxue.model.Common;
import com.android.quxue.widget.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hall's grid of pictures under the ad banner. */
public class PictureFragmentTest extends AppTest {

	/** The main screen on its hall tab, once the first page has arrived. */
	public static MainFragment hall() throws Exception {
		MainFragment main = Robolectric.buildActivity(MainFragment.class).setup().get();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
		// Both the adapter count and laid-out children must be nonzero, as the first page arrives
		// from the server after setup.
		waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
		return main;
	}

	@Test
	public void gridLoadsEveryPageAndOpensPictureAndPublishing() throws Exception {
		MainFragment main = hall();
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
		// One page holds 10 pictures.
		assertEquals(10, grid.getAdapter().getItemCount());
		assertEquals(2, ((ViewFlow) main.findViewById(R.id.viewflow)).getCount());
		// scrolling loads the next pages up to the oldest picture of the seed data, the last page
		waitFor(() -> {
			grid.scrollBy(0, 3000);
			View last = grid.getChildAt(grid.getChildCount() - 1);
			// Each 3000-pixel scroll brings the grid's end into view so the next page may load;
			// the loop stops once the last row's text starts with the last picture's title.
			return texts(last).startsWith("年会表演");
		});
		// More than two pages must have arrived.
		assertTrue(grid.getAdapter().getItemCount() > 20);

		grid.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(0).performClick();
		assertEquals(PicInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.picture_title_right_text).performClick();
		assertEquals(PublishedActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A next page the server refuses (status 0) is asked for again on the next scroll. */
	@Test
	public void aPageTheServerRefusesIsAskedForAgain() throws Exception {
		RecyclerView grid = (RecyclerView) hall().findViewById(R.id.recyclerView);
		String url = Common.URL;
		// The fake server answers every request with status 0; Common.URL points at it only until
		// it is hit, then is restored in finally.
		try (FakeServer refusing = new FakeServer("{\"status\":0,\"msg\":\"busy\",\"data\":null}")) {
			Common.URL = refusing.url;
			waitFor(() -> {
				grid.scrollBy(0, 3000);
				return refusing.hits.get() > 0;
			});
		} finally {
			Common.URL = url;
		}
		// Scrolling up a little and down again makes the grid ask once more; with the real server
		// back, the refused second page arrives, for 20 pictures.
		waitFor(() -> {
			grid.scrollBy(0, -100);
			grid.scrollBy(0, 3000);
			return grid.getAdapter().getItemCount() == 20;
		});
	}

	@Test
	public void bannerMovesOnEveryTimeSpanAndWrapsToTheFirstAd() throws Exception {
		ViewFlow flow = (ViewFlow) hall().findViewById(R.id.viewflow);
		// With two ads, one timed step within 9000 ms moves from ad 0 to ad 1, and the next step
		// wraps back to 0.
		assertEquals(0, flow.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertEquals(1, flow.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertEquals(0, flow.getSelectedItemPosition());
	}
}
