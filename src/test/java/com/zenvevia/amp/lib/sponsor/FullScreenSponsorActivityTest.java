/*
 * Checks the full-screen sponsor activity: the intent the sponsor service builds, the image it
 * shows, its timed close, dismiss and tap handling, and the repeat interval. Hits are read from
 * the Google Analytics tracker kept under the global key string. assertClosesAfter moves the main
 * looper clock forward so a timeout is pinned to the exact second.
 */
package com.zenvevia.amp.lib.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FullScreenSponsorActivityTest {

	private final Tracker ga = GoogleAnalytics.getInstance(LibraryApplication.context)
			.getTracker(LibraryApplication.context.getString(R.string.google_analytics_global_key));

	private Intent adIntent() {
		return ((LibraryApplication) LibraryApplication.context).getComponent().sponsorService()
				.getFullScreenAdIntent(LibraryApplication.context);
	}

	private static FullScreenSponsorActivity show(Intent intent) {
		return Robolectric.buildActivity(FullScreenSponsorActivity.class, intent).setup().get();
	}

	private String lastLabel() {
		List<Map<String, String>> hits = ga.getHits();
		return hits.get(hits.size() - 1).get("label");
	}

	private void assertClosesAfter(Activity ad, int seconds) {
		// The ad must still be open one second before the timeout and closed after the last
		// second; for 10, that is 9 seconds and then 1.
		ShadowLooper.idleMainLooper(seconds - 1, TimeUnit.SECONDS);
		assertFalse(ad.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void startShowsTheAdLogsItAndClosesAfterTimeout() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Starting the loading screen has already logged a hit labelled with the ad image name.
		assertEquals("ad_fullscreen.png", lastLabel());
		Intent intent = null;
		// Drains every activity the loading screen started and keeps the last sponsor intent among
		// them.
		for (Intent next; (next = shadowOf(loading).getNextStartedActivity()) != null; ) {
			if (next.getComponent().getClassName().equals(FullScreenSponsorActivity.class.getName())) {
				intent = next;
			}
		}
		assertEquals(900, intent.getIntExtra(FullScreenSponsorActivity.AD_ITEM_ID_EXTRA, 0));
		assertEquals("https://example.com/", intent.getStringExtra(FullScreenSponsorActivity.AD_NAV_URL_EXTRA));
		assertEquals("Main Sponsor", intent.getStringExtra(FullScreenSponsorActivity.AD_NAME));
		assertEquals("file:///android_asset/ad_fullscreen.png", intent.getStringExtra(FullScreenSponsorActivity.AD_IMAGE_URL));

		FullScreenSponsorActivity ad = show(intent);
		BitmapDrawable image = (BitmapDrawable) ((ImageView) ad.findViewById(R.id.sponsor_image)).getDrawable();
		assertEquals(320, image.getBitmap().getWidth());
		// Without an AD_TIMEOUT extra, the ad closes after 10 seconds.
		assertClosesAfter(ad, 10);
	}

	@Test
	public void dismissClosesAndTapLogsClickOnlyWithNameAndOpensUrl() {
		FullScreenSponsorActivity ad = show(adIntent());
		ad.findViewById(R.id.dismiss_button).performClick();
		assertTrue(ad.isFinishing());

		Intent intent = adIntent();
		intent.putExtra(FullScreenSponsorActivity.AD_TIMEOUT, 3);
		for (int i = 0; i < 2; i++) {
			int n = ga.getHits().size();
			ad = show(intent);
			ad.findViewById(R.id.sponsor_image).performClick();
			assertTrue(ad.isFinishing());
			Intent view = shadowOf(ad).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("https://example.com/", view.getDataString());
			// Tapping opens the nav URL and finishes each time. The hit count rises by one only
			// while AD_NAME is present: n + 1 - i gives n + 1 on the first pass and n on the
			// second, after the name was removed.
			assertEquals(n + 1 - i, ga.getHits().size());
			intent.removeExtra(FullScreenSponsorActivity.AD_NAME);
		}
		// The last label is still the image name because the second pass added no hit.
		assertEquals("ad_fullscreen.png", lastLabel());
		assertClosesAfter(show(intent), 3);
		intent.removeExtra(FullScreenSponsorActivity.AD_TIMEOUT);
		assertClosesAfter(show(intent), 10);
	}

	@Test
	public void shownAgainWithinRepeatIntervalClosesAtOnceForThatAdOnly() throws Exception {
		// With a repeat interval set, showing the same ad a second time finishes it at once, while
		// ad 901 still shows.
		TestContent.setAppDomain("SplashScreenRepeatInterval", "60");
		Intent intent = adIntent();
		assertFalse(show(intent).isFinishing());
		assertTrue(show(intent).isFinishing());
		intent.putExtra(FullScreenSponsorActivity.AD_ITEM_ID_EXTRA, 901);
		assertFalse(show(intent).isFinishing());
	}
}
