/*
 * Robolectric tests that open GpsMapActivity from item 23's intent and check the map state its
 * fragment builds. They cover where the camera starts, zoom and map type, location-listener
 * registration, the location-button feedback and the delayed bearing reset. open() keeps the
 * newest ActivityController in screen and reads the fragment's private MapLifecycleHelper by
 * reflection, so its controller, settings and state delegate can be read and called directly.
 * Fixes enter through the shadow LocationManager in lm via simulate(). The tests rely on
 * last-known fixes and provider flags set on lm being seen by screens opened later in the same
 * test.
 */
package com.zenvevia.amp.lib.map.gps_map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.locations.LocationInfoManager;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsMapFragmentTest {

	/**
	 * Shadow of the application's LocationManager. The opened screens read the simulated fixes,
	 * enabled flags and last-known locations set here.
	 */
	ShadowLocationManager lm = shadowOf((LocationManager) LibraryApplication.context.getSystemService(Context.LOCATION_SERVICE));
	/**
	 * Controller of the most recently opened activity. simulate callers and screen.pause() act on
	 * it, so opening another screen retargets them.
	 */
	ActivityController<GpsMapActivity> screen;

	/** The map item's intent; pairs of extra key and value, a null value removes the extra. */
	static Intent intent(String... extras) {
		// Edits the navigation manager's intent in place. Arguments must come in key/value pairs;
		// an odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
		Intent intent = LibraryApplication.getNavigationManager().getIntentForItem(23);
		for (int i = 0; i < extras.length; i += 2) {
			// For example, intent("defaultmapmode", null) drops the extra so the app-domain
			// default applies.
			if (extras[i + 1] == null) intent.removeExtra(extras[i]);
			else intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	static Intent noCorners() {
		// With all four corners gone there is no midpoint to centre on, so the screen must use a
		// fix, a kept location or 0,0.
		return intent("nelat", null, "nelon", null, "swlat", null, "swlon", null);
	}

	MapLifecycleHelper open(Intent intent) throws Exception {
		// setup() runs the lifecycle through resume, so location listeners are registered by the
		// time this returns.
		screen = Robolectric.buildActivity(GpsMapActivity.class, intent).setup();
		// mapLifecycleHelper is private, so it is read by reflection from the fragment held in
		// fragment_container.
		Field field = GpsMapFragment.class.getDeclaredField("mapLifecycleHelper");
		field.setAccessible(true);
		return (MapLifecycleHelper) field.get(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
	}

	static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	/**
	 * The 1e-9 tolerance absorbs floating-point error from midpoint and span arithmetic while
	 * still telling 40.5 from 40.6.
	 */
	static void assertAt(double lat, double lon, LatLngPair at) {
		assertEquals(lat, at.latitude, 1e-9);
		assertEquals(lon, at.longitude, 1e-9);
	}

	void simulate(double lat, double lon) {
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lon));
		// Draining the main looper after delivery makes handlers the fragment posts in response
		// run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mapItemOpensOnCornerMidpointWithItsZoomAndTypeAndFollowsLocationWhileResumed() throws Exception {
		MapLifecycleHelper helper = open(intent());
		// With the default intent the camera starts at the corner midpoint 40.5,-74, zoom 12 and
		// type 3, and no dialog is shown.
		assertAt(40.5, -74, helper.mapController.getMapCenter());
		assertEquals(12f, helper.mapController.getMapZoomLevel(), 0);
		assertEquals(3, helper.mapController.getMapType());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Listeners exist while resumed and the fix reaches the state delegate; pause() then
		// removes every listener.
		assertFalse(lm.getLocationUpdateListeners().isEmpty());
		simulate(40.2, -74.5);
		assertEquals(40.2, helper.mapStateDelegate.getCurrentLocation().getLatitude(), 0);
		screen.pause();
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void injectorFillsAllTwentyFields() throws Exception {
		MapLifecycleHelper helper = open(intent());
		int injected = 0;
		// Only fields declared on MapLifecycleHelper itself are counted. field.get without
		// setAccessible needs them to be accessible from this package.
		for (Field field : MapLifecycleHelper.class.getDeclaredFields()) {
			if (field.isAnnotationPresent(Inject.class)) {
				assertNotNull(field.getName(), field.get(helper));
				injected++;
			}
		}
		// Adding or removing an @Inject field changes this count and fails the test.
		assertEquals(20, injected);
	}

	@Test
	public void centreFollowsGetMapCentersOrder() throws Exception {
		MapLifecycleHelper helper = open(intent());
		// A landmark location comes first: item 1 gives 40.6,-74.1.
		helper.mapStateDelegate.setLandmarkLocation(LocationInfoManager.getLocationForItem(1));
		assertAt(40.6, -74.1, helper.mapStateDelegate.getMapCenter());
		// A friend pin outranks an initialmapcenter string given alongside it. An unparseable
		// string such as abc falls back to the corner midpoint.
		Intent friend = intent("initialmapcenter", "40.5,-74.25").putExtra("FriendPin", true)
				.putExtra("FriendLat", 40.7).putExtra("FriendLon", -74.0);
		assertAt(40.7, -74.0, open(friend).mapSettings.getInitialMapCenter());
		assertAt(40.5, -74.25, open(intent("initialmapcenter", "40.5,-74.25")).mapSettings.getInitialMapCenter());
		assertAt(40.5, -74, open(intent("initialmapcenter", "abc")).mapSettings.getInitialMapCenter());
		// Worked span: centre 42,-70 with spansetting 2 puts NE at 43,-69 and SW at 41,-71, one
		// unit on either side.
		Intent span = intent("mapcenterlat", "42", "mapcenterlon", "-70", "spansetting", "2");
		MapLifecycleHelper spanned = open(span);
		assertAt(42, -70, spanned.mapSettings.getInitialMapCenter());
		assertAt(43, -69, spanned.mapStateDelegate.cornerNE);
		assertAt(41, -71, spanned.mapStateDelegate.cornerSW);
		// Without corners the last known fix is used. Once GPS has one too, GPS wins over network,
		// giving 1,2 rather than 3,4.
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 3, 4));
		assertAt(3, 4, open(noCorners()).mapSettings.getInitialMapCenter());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 2));
		assertAt(1, 2, open(noCorners()).mapSettings.getInitialMapCenter());
	}

	@Test
	public void withoutAnyCentreTheMapWaitsForTheNextFixThenUsesTheKeptOne() throws Exception {
		MapLifecycleHelper helper = open(noCorners());
		// With no centre source the camera sits at 0,0 until the first fix. It moves there once
		// and ignores later fixes.
		assertAt(0, 0, helper.mapController.getMapCenter());
		simulate(5, 6);
		assertAt(5, 6, helper.mapController.getMapCenter());
		simulate(7, 8);
		assertAt(5, 6, helper.mapController.getMapCenter());
		screen.pause();
		// With GPS last-known cleared, the next screen starts at 7,8, the newest fix from the
		// earlier screen, and not at a lm last-known location.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertAt(7, 8, open(noCorners()).mapSettings.getInitialMapCenter());
	}

	@Test
	public void defaultMapModeSetsMapType() throws Exception {
		// The app-domain default, satellite, gives 4 when the intent has no defaultmapmode. Intent
		// values override it: normal gives 1 and none gives 0.
		TestContent.setAppDomain("defaultmapmode", "satellite");
		assertEquals(4, open(intent("defaultmapmode", null)).mapController.getMapType());
		assertEquals(1, open(intent("defaultmapmode", "normal")).mapController.getMapType());
		MapLifecycleHelper helper = open(intent("defaultmapmode", "none"));
		assertEquals(0, helper.mapController.getMapType());
		// Re-initialising settings with roads and calling setMapType again leaves the type at 0.
		helper.mapSettings.init(intent("defaultmapmode", "roads").getExtras());
		helper.mapStateDelegate.setMapType();
		assertEquals(0, helper.mapController.getMapType());
	}

	@Test
	public void locationOffOrUnknownOrOffTheMapIsExplainedAndLeavesTheCamera() throws Exception {
		// With both providers off, resuming shows a dialog, and each tap of the location button
		// shows a new one.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MapLifecycleHelper helper = open(intent());
		AlertDialog onResume = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(onResume.isShowing());
		onResume.dismiss();
		screen.get().findViewById(R.id.my_location_button).performClick();
		assertNotSame(onResume, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Network on but no fix yet gives the location_unavailable toast.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		screen.get().findViewById(R.id.my_location_button).performClick();
		assertEquals(screen.get().getString(R.string.location_unavailable), ShadowToast.getTextOfLatestToast());
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// 50,10 is outside the map's bounds: the off-map toast shows and the camera stays on
		// 40.5,-74. A fix inside the bounds moves it.
		simulate(50, 10);
		screen.get().findViewById(R.id.my_location_button).performClick();
		assertEquals(screen.get().getString(R.string.location_off_map), ShadowToast.getTextOfLatestToast());
		assertAt(40.5, -74, helper.mapController.getMapCenter());
		simulate(40.2, -74.5);
		screen.get().findViewById(R.id.my_location_button).performClick();
		assertAt(40.2, -74.5, helper.mapController.getMapCenter());
	}

	@Test
	public void unrestrictedBoundsMoveToAFixOffTheMap() throws Exception {
		// With dontrestrictmapbounds, the same 50,10 fix that is refused in the previous test
		// moves the camera.
		MapLifecycleHelper helper = open(intent("dontrestrictmapbounds", "true"));
		simulate(50, 10);
		screen.get().findViewById(R.id.my_location_button).performClick();
		assertAt(50, 10, helper.mapController.getMapCenter());
	}

	@Test
	public void initialZoomRotatesBackAfterHalfASecondUnlessAnimationsAreOff() throws Exception {
		MapLifecycleHelper helper = open(intent());
		// Idling one second lets delayed startup work finish before the camera is moved by hand.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		helper.mapController.moveCamera(1, 2, 5, 90);
		// zoomToActualInitialZoom restores the midpoint and zoom 12 at once, replacing the 1,2
		// camera at zoom 5.
		helper.mapStateDelegate.zoomToActualInitialZoom();
		assertAt(40.5, -74, helper.mapController.getMapCenter());
		assertEquals(12f, helper.mapController.getMapZoomLevel(), 0);
		helper.mapController.animateRotate(45);
		// The bearing reset fires 500 ms later: at 499 ms the 45 remains, and one more ms turns it
		// to 0.
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertEquals(45f, helper.mapController.getBearing(), 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(0f, helper.mapController.getBearing(), 0);

		// With usemapanimations false no reset happens, so 45 survives a full second.
		TestContent.setAppDomain("usemapanimations", "false");
		helper.mapController.animateRotate(45);
		helper.mapStateDelegate.zoomToActualInitialZoom();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(45f, helper.mapController.getBearing(), 0);

		// A tour intent opens with the camera at 0,0 instead of the corner midpoint.
		helper = open(intent("istour", "true"));
		assertAt(0, 0, helper.mapController.getMapCenter());
	}
}
