/*
 * Checks KruxUtils against KruxEventAggregator, whose page views, config id and init count are
 * static and read back here. sent asserts the name of the latest page view and returns its
 * attributes. Settings changed through TestContent.setAppDomain turn off page views, the device
 * id, custom attributes and beacon fields, and each test checks which attributes the next view
 * carries.
 */
package com.zenvevia.amp.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager.AmpBeaconNotification;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KruxUtilsTest {

	private final Application app = (Application) LibraryApplication.context;
	private final List<KruxEventAggregator.PageView> views = KruxEventAggregator.pageViews;

	private Bundle sent(String page) {
		KruxEventAggregator.PageView view = views.get(views.size() - 1);
		assertEquals(page, view.page);
		return view.pageAttributes;
	}

	@Test
	public void startInitialisesKruxAndPageViewsNeedItEnabledWithTitle() throws Exception {
		// Startup has already initialised Krux with this config id.
		assertEquals("guide-krux", KruxEventAggregator.configId);
		KruxUtils.trackGenericPageView(app, "Home");
		assertEquals("guide", sent("Home").getString("app"));
		int n = views.size();
		int inits = KruxEventAggregator.initializeCount;
		// An empty title, KruxSendPageView false and disabled integration each suppress the view.
		// With integration disabled, initializeKrux also leaves the init count unchanged.
		KruxUtils.trackPageView(app, "");
		TestContent.setAppDomain("KruxSendPageView", "false");
		KruxUtils.trackGenericPageView(app, "Home");
		TestContent.setAppDomain("KruxIntegrationEnabled", "false");
		KruxUtils.trackPageView(app, "Home");
		KruxUtils.initializeKrux(app);
		assertEquals(n, views.size());
		assertEquals(inits, KruxEventAggregator.initializeCount);
	}

	@Test
	public void attributesFollowDeviceIdentifierAndCustomAttributeSettings() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		KruxUtils.trackPageView(app, "A");
		assertFalse(sent("A").containsKey("DeviceID"));
		// DeviceID is sent only after READ_PHONE_STATE is granted and Krux is initialised again;
		// it then carries ANDROID_ID.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		KruxUtils.initializeKrux(app);
		KruxUtils.trackPageView(app, "A");
		assertEquals("dev1", sent("A").getString("DeviceID"));
		// Either identifier setting drops DeviceID.
		for (String value : new String[] {"none", "idfa/aaid"}) {
			TestContent.setAppDomain("KruxDeviceIdentifierValue", value);
			KruxUtils.trackPageView(app, "A");
			assertFalse(sent("A").containsKey("DeviceID"));
		}
		TestContent.setAppDomain("KruxSendCustomAttributes", "false");
		KruxUtils.trackPageView(app, "A");
		// Turning off custom attributes drops "app".
		assertFalse(sent("A").containsKey("app"));
	}

	@Test
	public void favouriteScheduleAndBeaconReportsCarryTheirAttributes() throws Exception {
		// Item 8 is reported on the "Guide" page under "favorited".
		KruxUtils.trackFavoriteAdded(app, 8);
		assertEquals("Artists", sent("Guide").getString("favorited"));
		KruxUtils.trackMyScheduleAdded(app, 19);
		assertEquals("Opening Concert", sent("Schedule").getString("scheduled"));

		int n = views.size();
		// Beacon reporting is off by default, so no view is sent.
		KruxUtils.trackBeaconDetected(app, new AmpBeaconNotification(1, "X", 100, 7, "Gate", "near"));
		assertEquals(n, views.size());
		String[][] settings = {{"KruxReportBeaconEvents", "true"}, {"KruxReportBeaconEventsBeaconIdentifier", "true"},
				{"KruxReportBeaconEventsBeaconIdentifierId", "bid"}, {"KruxReportBeaconEventsNameId", "bname"},
				{"KruxReportBeaconEventsProximityEvent", "true"}, {"KruxReportBeaconEventsProximityEventId", "prox"}};
		for (String[] s : settings) {
			TestContent.setAppDomain(s[0], s[1]);
		}
		KruxUtils.trackBeaconDetected(app, new AmpBeaconNotification(1, "X", 100, 7, "Gate", "near"));
		Bundle beacon = sent("Beacon");
		// The identifier joins the second, third and fourth constructor values with hyphens,
		// giving "X-100-7". No name is sent because KruxReportBeaconEventsName has not been set
		// yet.
		assertEquals("X-100-7", beacon.getString("bid"));
		assertFalse(beacon.containsKey("bname"));
		assertEquals("near", beacon.getString("prox"));
		// A first value of -1 drops the identifier.
		KruxUtils.trackBeaconDetected(app, new AmpBeaconNotification(-1, "X", 100, 7, "Gate", "near"));
		assertFalse(sent("Beacon").containsKey("bid"));
		TestContent.setAppDomain("KruxReportBeaconEventsBeaconIdentifier", "false");
		TestContent.setAppDomain("KruxReportBeaconEventsName", "true");
		// With the identifier off and the name on, "Gate" is sent under "bname" and "bid" is
		// absent.
		KruxUtils.trackBeaconDetected(app, new AmpBeaconNotification(1, "X", 100, 7, "Gate", "near"));
		assertFalse(sent("Beacon").containsKey("bid"));
		assertEquals("Gate", sent("Beacon").getString("bname"));
	}
}
