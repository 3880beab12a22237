/*
 * Taps the banner currently shown on the main hall and checks that the intent carries the ad as a
 * recommendHtml extra, and that the web screen opened from it loads the ad's href with ?fr=native
 * appended.
 */
package com.android.quxue.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.android.quxue.AppTest;
import com.android.quxue.R;
import com.android.quxue.fragment.MainFragment;
import com.android.quxue.fragment.PictureFragmentTest;
import com.android.quxue.model.RecommendHtml;
import com.android.quxue.widget.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A banner ad opens its web page. */
public class RecommendActivityTest extends AppTest {

	@Test
	public void bannerTapLoadsTheAdsPage() throws Exception {
		MainFragment main = PictureFragmentTest.hall();
		((ViewFlow) main.findViewById(R.id.viewflow)).getSelectedView().performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		RecommendHtml ad = (RecommendHtml) intent.getSerializableExtra("recommendHtml");
		assertEquals("http://www.appvendor.example/activity/spring.html", ad.getHref());
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
		// The WebView loads the href with the fr=native query added, not the bare href.
		assertEquals(ad.getHref() + "?fr=native",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
