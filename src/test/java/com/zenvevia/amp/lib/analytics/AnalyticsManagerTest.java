/*
 * Checks what AnalyticsManager sends by reading back the hits recorded on the tracker for the
 * global analytics key, and the events FlurryAgent keeps. Most tests note the hit count first and
 * compare only the hits added after it, because the shared tracker keeps earlier hits. config
 * writes an event configuration into the app domain and then makes the manager parse it again.
 * Event mappings can therefore come from built-in defaults, from that setting, or fall back when
 * the setting is null or not valid JSON.
 */
package com.zenvevia.amp.lib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.schedule.Event;
import com.zenvevia.amp.lib.sponsor.AdItem;
import com.zenvevia.amp.lib.web.PageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	private final Context ctx = LibraryApplication.context;
	private final AnalyticsManager am = AnalyticsManager.sharedInstance;
	/**
	 * Both the manager and this field obtain the tracker through the same key, so hits the manager
	 * sends show up in ga.getHits().
	 */
	private final Tracker ga = GoogleAnalytics.getInstance(ctx).getTracker(ctx.getString(R.string.google_analytics_global_key));

	/** category/action/label of each hit from index n on. */
	private List<String> hits(int n) {
		// Builds one "category/action/label" string per hit. A missing field prints as "null", so
		// a hit without a label reads "X/Y/null".
		List<String> r = new ArrayList<String>();
		List<Map<String, String>> all = ga.getHits();
		// With 7 recorded hits and n = 5, subList(5, 7) yields the last two hits.
		for (Map<String, String> h : all.subList(n, all.size())) {
			r.add(h.get("category") + "/" + h.get("action") + "/" + h.get("label"));
		}
		return r;
	}

	private String last() {
		// Passing size-1 leaves exactly the newest hit. This needs at least one hit, or subList
		// gets a negative start.
		return hits(ga.getHits().size() - 1).get(0);
	}

	private void config(String json) throws Exception {
		// A null value removes the key from "appdomain", so config(null) drops any event
		// configuration there.
		TestContent.setAppDomain("googleanalyticseventconfiguration", json);
		// The setting is read only when this parse runs, so changing the app domain alone would
		// not change the mappings.
		am.parseGoogleAnalyticsEventConfigurationADS();
	}

	@Test
	public void openedPageSendsOneScreenViewAndEventUntilItEnds() {
		Intent intent = LibraryApplication.getNavigationManager().getIntentForItem(ItemManager.getItemForId(1));
		// Ends any "Welcome" view still open from earlier, so opening the page starts a fresh one.
		am.logEndPageView("Welcome");
		int n = ga.getHits().size();
		ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class, intent).setup();
		List<Map<String, String>> sent = ga.getHits().subList(n, ga.getHits().size());
		// Opening the page sends exactly two hits: the screen view and then the template event.
		assertEquals(2, sent.size());
		assertEquals("screenview", sent.get(0).get("hitType"));
		assertEquals("Welcome", sent.get(0).get("screenName"));
		assertEquals(Arrays.asList("TemplateAction/page/Welcome"), hits(n + 1));
		// The event hit carries no screen name, which separates it from the screen view.
		assertEquals(null, sent.get(1).get("screenName"));
		am.logPageView(ctx, "Welcome", "page");
		// While the page is still open, logging the same name again adds no hits.
		assertEquals(n + 2, ga.getHits().size());

		page.pause().stop().destroy();
		am.logPageView(ctx, "Welcome", "page");
		am.logEndPageView("Welcome");
		// Once the page is destroyed, the same name logs again, adding two more hits for n + 4 in
		// total.
		assertEquals(n + 4, ga.getHits().size());
	}

	@Test
	public void logEventTakesConfigurationOnlyWithLabelAndSurvivesBadJson() throws Exception {
		am.logEvent("Mine", "Schedule_Share");
		// With a label, the "Schedule_Share" key is mapped to MySchedule/Shared.
		assertEquals("MySchedule/Shared/Mine", last());
		am.logEvent(null, "schedule_share");
		// A null label with the lower-case key keeps the default Schedule/ShareMySchedule mapping,
		// with the label printed as null.
		assertEquals("Schedule/ShareMySchedule/null", last());
		config(null);
		am.logEvent("Mine", "Schedule_Share");
		// With the configuration removed, the labelled call now gets the default mapping too.
		assertEquals("Schedule/ShareMySchedule/Mine", last());
		config("{bad");
		am.logEvent("", "Beacon_Detection");
		// "{bad" cannot be parsed, yet logging still works through the defaults, and an empty
		// label becomes "Beacon".
		assertEquals("Beacon/BeaconDetection/Beacon", last());
	}

	@Test
	public void adEventsLabelFullScreenByImageAndBannerByName() throws Exception {
		// The full-screen image URL has a directory and a query, so the label test sees only the
		// file name.
		AdItem full = new AdItem(1, "Big", AdItem.AdType.FULL_SCREEN, "http://x/a/big.png?v=1", null, 10);
		AdItem banner = new AdItem(2, "Strip", AdItem.AdType.BANNER, "http://x/strip.png", null, 10);
		config(null);
		int n = ga.getHits().size();
		am.logAdView(full);
		am.logAdClick(full);
		am.logAdView(banner);
		am.logAdClick(banner);
		List<String> sent = hits(n);
		// Full-screen ads are labelled by the image's last path segment without the query:
		// ".../a/big.png?v=1" gives "big.png".
		assertEquals(Arrays.asList("Ad/FullScreenImpression/big.png", "Ad/FullScreenClick/big.png"), sent.subList(0, 2));
		// Banner labels begin with the ad's name, and startsWith allows more text after it.
		assertTrue(sent.get(2).startsWith("Ad/BannerImpression/Strip"));
		assertTrue(sent.get(3).startsWith("Ad/BannerClick/Strip"));

		config("{\"Sponsors_InterstitialImpression\":{\"category\":\"S\",\"action\":\"I\"},"
				+ "\"Sponsors_BannerClick\":{\"category\":\"S\",\"action\":\"B\"}}");
		am.logAdView(full);
		assertEquals("S/I/big.png", last());
		// This overload takes url, type and name directly, and still labels the banner by its
		// name.
		am.logAdClick("http://x/strip.png", AdItem.AdType.BANNER, "Strip");
		assertTrue(last().startsWith("S/B/Strip"));
	}

	@Test
	public void launchLocationNeedsBoundsAndNonZeroPosition() throws Exception {
		int n = ga.getHits().size();
		// No bounds are set yet, so this call must send no hit.
		am.logLaunchLocation(40.5, -74);
		TestContent.setAppDomain("LocationBoundLatNE", "41");
		TestContent.setAppDomain("LocationBoundLongNE", "-73");
		TestContent.setAppDomain("LocationBoundLatsW", "40");
		TestContent.setAppDomain("LocationBoundLongsW", "-75");
		// A 0,0 position is ignored even with bounds set.
		am.logLaunchLocation(0, 0);
		// 40.5 lies within latitude 40 to 41, and -74 within longitude -75 to -73, so this is
		// InBounds. At latitude 45 the next call is OutOfBounds.
		am.logLaunchLocation(40.5, -74);
		am.logLaunchLocation(45, -74);
		assertEquals(Arrays.asList("Location/User Location/InBounds", "Location/User Location/OutOfBounds"), hits(n));
		assertEquals("OutOfBounds", FlurryAgent.events.get(FlurryAgent.events.size() - 1).params.get("User Location"));
	}

	@Test
	public void eachUserActionSendsItsEvent() throws Exception {
		// Item 19 is the event named "Opening Concert" in the expected labels.
		Event event = new Event(ItemManager.getItemForId(19));
		config(null);
		int n = ga.getHits().size();
		// Clearing FlurryAgent's events lets the indexes below count from this test's first call.
		FlurryAgent.events.clear();
		AnalyticsManager.addMyScheduleEvent(ctx, event);
		AnalyticsManager.removeMyScheduleEvent(event);
		am.logEventFavorited(ctx, event);
		am.logEventUnfavorited(event);
		AnalyticsManager.followFriend();
		AnalyticsManager.createPin();
		AnalyticsManager.nearMePressed();
		AnalyticsManager.selectParkingLot("Lot A");
		AnalyticsManager.snComment();
		AnalyticsManager.snPhotoPosted();
		AnalyticsManager.facebookLogin();
		AnalyticsManager.twitterLogin();
		AnalyticsManager.facebookLoginInteractionBar();
		AnalyticsManager.twitterLoginInteractionBar();
		String sn = "SocialNetwork/";
		assertEquals(Arrays.asList("Schedule/AddEvent/Opening Concert", "Schedule/RemoveEvent/Opening Concert",
				"Favorites/AddToFavorites/Opening Concert", "Favorites/RemoveFromFavorites/Opening Concert",
				"FriendFinder/New Friend Being Followed/null", "FriendFinder/User Requested a PIN/null",
				"Map/Near Me Pressed/null", "Map/Parking Lot Selected/Lot A",
				sn + "Social Network Post Made/null", sn + "Facebook Photo Post/null",
				sn + "User Logged into Facebook/null", sn + "User Logged into Twitter/null",
				sn + "User Logged into Facebook via InteractionBar/null",
				sn + "User Logged into Twitter via InteractionBar/null"), hits(n));
		// Fourteen calls give fourteen hits but only twelve Flurry events. "Lot A" sits at index
		// 5, so two of the seven calls before it record no Flurry event.
		assertEquals(12, FlurryAgent.events.size());
		assertEquals("Opening Concert", FlurryAgent.events.get(0).params.get("Event Name"));
		assertEquals("Lot A", FlurryAgent.events.get(5).params.get("Lot Name"));
	}
}
