/*
 * Exercises SoundCloud playback from the menu screen for item 7 against a local API stub that
 * serves tracks 1001 and 1002. Tapping a row icon fetches a track, stores it as JSON under "Track"
 * in the SoundCloud preferences and starts BackgroundAudioService with a stream URL. Each test
 * points the SoundCloudApiUrl setting at a freshly started stub and stops the stub afterwards. The
 * fetch ends after the tap returns, so the tests poll with await. Once a running service is faked,
 * a tap either opens the player screen or, for a different track, stops the service and fetches
 * again.
 */
package com.zenvevia.amp.lib.soundcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.lib.menu.MenuAdapter;
import com.zenvevia.amp.lib.web.PageActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import soundcloud.SoundCloudApiStub;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudStreamingTest {

	SoundCloudApiStub server = new SoundCloudApiStub().addTrack(1001, "Episode 1", new byte[] {1})
			.addTrack(1002, "Episode 2", new byte[] {2});
	String base;
	Activity guide;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Uses the value start returns as the port in the base URL.
		base = "http://127.0.0.1:" + server.start(0);
		TestContent.setAppDomain("SoundCloudApiUrl", base);
		guide = Robolectric.buildActivity(MenuActivity.class,
				LibraryApplication.getNavigationManager().getIntentForItem(7)).setup().get();
		prefs = guide.getSharedPreferences(MenuAdapter.PREFS_SOUND_CLOUD, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void tapIcon(int row) {
		com.zenvevia.amp.lib.menu.MenuAdapterTest.row(guide, row).findViewById(R.id.image).performClick();
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Checks up to 100 times, 100 ms apart (about ten seconds), idling the main looper each
		// time so callbacks posted to it run. The last assert fails the test if the condition
		// never held.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	Track awaitTrack(final int id) throws Exception {
		// Waits for the stored JSON to name this id, because an earlier track stays stored until
		// the new one arrives.
		await(() -> prefs.getString("Track", "").contains("\"id\":" + id));
		return new Gson().fromJson(prefs.getString("Track", ""), Track.class);
	}

	@Test
	public void iconFetchesTrackStartsPlayerAndSecondTapOpensPlayerScreen() throws Exception {
		tapIcon(1);
		Track track = awaitTrack(1001);
		assertEquals(9, track.getItemId());
		assertTrue(prefs.getBoolean(MenuAdapter.PREFS_SHOW_SOUND_CLOUD_PLAYER, false));
		Intent start = shadowOf(guide).getNextStartedService();
		String url = base + "/stream/1001?client_id=guide-client";
		assertEquals(url, start.getStringExtra(BackgroundAudioService.INTENT_EXTRA_URL));
		// Gives the media player shadow a 1000 ms duration and no preparation delay for this URL,
		// so the service's player can prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, start)
				.create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		assertTrue(service.player.isPlaying());

		// With the service listed as running, the second tap opens the player screen instead of
		// fetching again.
		running();
		tapIcon(1);
		Intent player = shadowOf(guide).getNextStartedActivity();
		assertEquals(SoundCloudPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(9, player.getIntExtra("INTENT_EXTRA_SHOWN_FROM_ITEM", -1));
		Activity screen = Robolectric.buildActivity(SoundCloudPlayerActivity.class, player).setup().get();
		assertEquals("Episode 1", ((android.widget.TextView) screen.findViewById(R.id.soundcloud_track_title)).getText().toString());
		// Stop stops the service, clears the show-player flag and finishes the screen.
		screen.findViewById(R.id.soundcloud_stop_button).performClick();
		assertEquals(BackgroundAudioService.class.getName(),
				shadowOf(guide).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean(MenuAdapter.PREFS_SHOW_SOUND_CLOUD_PLAYER, true));
		assertTrue(screen.isFinishing());
	}

	/** Robolectric does not list started services; the system would. */
	void running() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(guide, BackgroundAudioService.class);
		// Replaces the shadow's whole list of running services with this one entry.
		shadowOf((ActivityManager) guide.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
	}

	@Test
	public void anotherTrackWhileRunningStopsServiceAndFetchesIt() throws Exception {
		tapIcon(1);
		awaitTrack(1001);
		running();
		// Pointing item 10 at track 1002 makes the next tap on row 1 stop the running service and
		// fetch the new track.
		TestContent.setExtra(10, "StreamingMediaUrl", "https://soundcloud.com/festival/tracks/1002");
		tapIcon(1);
		assertNotNull(shadowOf(guide).getNextStoppedService());
		assertEquals("Episode 2", awaitTrack(1002).getTitle());
	}

	@Test
	public void badUrlOrUnknownTrackShowsAlertAndPlainItemOpens() throws Exception {
		// The first URL has no track number and the second names a track the stub does not serve;
		// both must show the error alert.
		for (String url : new String[] {"https://soundcloud.com/festival/tracks/latest",
				"https://soundcloud.com/festival/tracks/999"}) {
			// Resets so that the dialog from the previous URL cannot satisfy the wait.
			ShadowAlertDialog.reset();
			TestContent.setExtra(10, "StreamingMediaUrl", url);
			tapIcon(1);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(guide.getString(R.string.soundcloud_error_title),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		assertNull(shadowOf(guide).getNextStartedService());
		// Row 0 opens PageActivity for item 8 and starts no service.
		tapIcon(0);
		Intent page = shadowOf(guide).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(8, page.getIntExtra("Id", -1));
	}
}
