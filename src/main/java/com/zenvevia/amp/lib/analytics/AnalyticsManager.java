/*
 * Sends app usage (page views, ad impressions and clicks, schedule, map, social and favorites
 * actions) to Flurry, Google Analytics and, for some calls, a Krux helper. Every Google Analytics
 * hit goes through sendGoogleAnalyticEvent, which sends the same map to the global tracker and to
 * each extra tracker built in setup from a comma-separated app-domain setting. Several loggers
 * start from a default category and action, then let getConfiguration replace them from a JSON
 * object. That object exists only after parseGoogleAnalyticsEventConfigurationADS has run; until
 * then the defaults stand. Page titles sit in waitingPageViews between logPageView and
 * logEndPageView, so an open page is not logged twice.
 */
package com.zenvevia.amp.lib.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;
import com.zenvevia.amp.lib.schedule.Event;
import com.zenvevia.amp.lib.sponsor.AdItem;
import com.zenvevia.amp.lib.sponsor.AdItem.AdType;
import com.zenvevia.amp.lib.util.KruxUtils;
import com.zenvevia.amp.lib.util.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the parsed override JSON and the list of open page views. The trackers are
 * static, so every instance and every static logger shares them, and each construction reruns
 * setup against that shared state.
 */
public class AnalyticsManager
{
	/**
	 * Flurry event names. Several are also reused as Google Analytics actions, and EVENT_NAME,
	 * USER_LOCATION, PAGE_TITLE and LOT_NAME serve as Flurry parameter keys.
	 */
	public static final String LOCATION_LAUNCH_EVENT = "LocationLaunch";
	public static final String EVENT_NAME = "Event Name";
	public static final String USER_LOCATION = "User Location";
	public static final String MY_SCHEDULE_EVENT = "Event added to Schedule";
	public static final String FOLLOW_FRIEND_EVENT = "New Friend Being Followed";
	public static final String CREATE_PIN_EVENT = "User Requested a PIN";
	public static final String PAGE_TITLE = "Page Title";
	public static final String PAGE_VIEW_EVENT = "Page View";
	public static final String NEAR_ME_EVENT = "Near Me Pressed";
	public static final String PARKING_LOT_SELECTED_EVENT = "Parking Lot Selected";
	public static final String LOT_NAME = "Lot Name";
	public static final String POST_TO_SOCIAL_NETWORK_EVENT = "Social Network Post Made";
	public static final String FACEBOOK_PHOTO_POST_EVENT = "Facebook Photo Post";
	public static final String FACEBOOK_LOGIN_INTERACTION_BAR_EVENT = "User Logged into Facebook via InteractionBar";
	public static final String TWITTER_LOGIN_INTERACTION_BAR_EVENT = "User Logged into Twitter via InteractionBar";
	public static final String FACEBOOK_LOGIN_EVENT = "User Logged into Facebook";
	public static final String TWITTER_LOGIN_EVENT = "User Logged into Twitter";
	
	// Useful categories.
	private static final String LOCATION_EVENT_CATEGORY = "Location";
	/**
	 * Google Analytics categories for the static loggers below. They do not go through the JSON
	 * override, so their values reach every tracker as written.
	 */
	private static final String SCHEDULE_EVENT_CATEGORY = "Schedule";
	private static final String FRIEND_FINDER_EVENT_CATEGORY = "FriendFinder";
	private static final String MAP_EVENT_CATEGORY = "Map";
	private static final String SOCIAL_NETWORK_EVENT_CATEGORY = "SocialNetwork";

	/**
	 * Category of the event-style page view that logPageView sends alongside each screen view; the
	 * item type becomes its action.
	 */
	private static final String TEMPLATE_VIEW_EVENT_CATEGORY = "TemplateAction";
	
	// Static Fields
	private static final String TAG = AnalyticsManager.class.getName();
	private static final String GLOBAL_TRACKER_ID = "Global";
	
	/**
	 * Null until setup runs. Senders check for null, so hits before setup are dropped for this
	 * tracker rather than failing.
	 */
	private static Tracker globalTracker = null;
	/**
	 * Keyed by tracking code. setup only puts entries, so a repeated code, or a second setup call,
	 * replaces the tracker stored under that code instead of adding another.
	 */
	private static Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	
	// Singleton
	public static AnalyticsManager sharedInstance = new AnalyticsManager();
	
	// State
	private JSONObject parseGoogleAnalyticsEventConfigurationADSJSON;
	/**
	 * Titles whose timed Flurry events have started and not yet ended. Entries are only added
	 * after a contains check, so each title appears at most once.
	 */
	private List<String> waitingPageViews = new ArrayList<String>();
	
	// Constructor
	public AnalyticsManager()
	{
		// The static sharedInstance initializer reaches this on first use of the class, so
		// LibraryApplication.context must already be set by then.
		setup();
	}
	
	public void setup()
	{
		// Returns the app-wide Google Analytics instance that creates every tracker below.
		GoogleAnalytics ga = GoogleAnalytics.getInstance(LibraryApplication.context);
		
		// Set up global tracker.
		globalTracker = ga.newTracker(LibraryApplication.context.getString(R.string.google_analytics_global_key));
		globalTracker.setAppName(LibraryApplication.context.getString(R.string.app_name));
		// Applied to each tracker built in setup, global and extra alike, so all of them report
		// the same way.
		globalTracker.enableAdvertisingIdCollection(true);

		// Fill in other trackers.
		try
		{
			// Reads this package's own versionName. If the lookup throws, the rest of the block is
			// skipped: the global tracker gets no version and no extra trackers are built.
			String appVersion = LibraryApplication.context.getPackageManager().getPackageInfo(LibraryApplication.context.getPackageName(), 0).versionName;
			globalTracker.setAppVersion(appVersion);

			// A missing setting gives null here, and then no extra trackers are created.
			String trackingCodesStr = LibraryApplication.getAppDomainSetting("googleanalyticsandroidcodes", null);
			if (trackingCodesStr != null)
			{
				// Codes are used exactly as split, with no trimming; for example "A,B" builds two
				// trackers keyed "A" and "B".
				for (String code : trackingCodesStr.split(","))
				{
					// Each extra tracker gets the same app name, version and advertising-ID
					// setting as the global one.
					Tracker tracker = ga.newTracker(code);
					tracker.setAppName(LibraryApplication.context.getString(R.string.app_name));
					tracker.setAppVersion(appVersion);
					tracker.enableAdvertisingIdCollection(true);
					trackers.put(code, tracker);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The failure is only printed. The global tracker built above stays in place and keeps
			// working.
			e.printStackTrace();
		}
	}
	
	// Ad Views
	public void logAdView(AdItem ad)
	{
		// "Ad" is kept only when no JSON override applies; an override replaces both category and
		// action.
		String category = "Ad";
		String action = null;
		String label = null;
		
		// Main image URL's file name doubles as label by default.
		label = ImageFinder.getImageName(ad.getImageUrl());
		
		// Handle differences between banner and interstitial.
		if (ad.getAdType() == AdType.FULL_SCREEN)
		{
			// Full-screen ads keep the bare image name as label. When the
			// Sponsors_InterstitialImpression entry is configured, its category and action replace
			// the defaults.
			String[] adConfig = getConfiguration(CONFIGURATION_SPONSORS_INTERSTITIAL_IMPRESSION);
			// getConfiguration returns either null or a filled two-element array, so a length
			// above zero guarantees index 1 exists.
			if (adConfig != null && adConfig.length > 0)
			{	
				category = adConfig[0];
				action = adConfig[1];
			}
			else
			{
				action = "FullScreenImpression";
			}
		}
		else
		{
			// For banner ads, the ad name goes before the image name in the label.
			label = ad.getAdName() + "-" + label;
			
			// Any ad type other than FULL_SCREEN takes the banner path, whose label is adName +
			// "-" + the image name.
			String[] adConfig = getConfiguration(CONFIGURATION_SPONSORS_BANNER_IMPRESSION);
			if (adConfig != null && adConfig.length > 0)
			{	
				category = adConfig[0];
				action = adConfig[1];
			}
			else
			{
				action = "BannerImpression";
			}
		}
		
		// Example: a banner named "Top" with no override is sent as category "Ad", action
		// "BannerImpression", label "Top-" followed by the image name.
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}

	/**
	 * Same selection as logAdView, but looks up the click configuration keys and falls back to
	 * "FullScreenClick" or "BannerClick".
	 */
	public void logAdClick(AdItem ad)
	{
		String category = "Ad";
		String action = null;
		String label = null;
		
		// Main image URL's file name doubles as label by default.
		label = ImageFinder.getImageName(ad.getImageUrl());
		
		// Handle differences between banner and interstitial.
		if (ad.getAdType() == AdType.FULL_SCREEN)
		{
			String[] adConfig = getConfiguration(CONFIGURATION_SPONSORS_INTERSTITIAL_CLICK);
			if (adConfig != null && adConfig.length > 0)
			{	
				category = adConfig[0];
				action = adConfig[1];
			}
			else
			{
				action = "FullScreenClick";
			}
		}
		else
		{
			// For banner ads, the ad name goes before the image name in the label.
			label = ad.getAdName() + "-" + label;
			
			String[] adConfig = getConfiguration(CONFIGURATION_SPONSORS_BANNER_CLICK);
			if (adConfig != null && adConfig.length > 0)
			{	
				category = adConfig[0];
				action = adConfig[1];
			}
			else
			{
				action = "BannerClick";
			}
		}
		
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Takes the ad fields directly instead of an AdItem. It repeats the branch logic of the
	 * overload above, so both must change together to keep their hits identical.
	 */
	public void logAdClick(String imageUrl, AdType adType, String adName)
	{
		String category = "Ad";
		String action = null;
		String label = null;
		
		// Main image URL's file name doubles as label by default.
		label = ImageFinder.getImageName(imageUrl);
		
		// Handle differences between banner and interstitial.
		if (adType == AdType.FULL_SCREEN)
		{
			String[] adConfig = getConfiguration(CONFIGURATION_SPONSORS_INTERSTITIAL_CLICK);
			if (adConfig != null && adConfig.length > 0)
			{	
				category = adConfig[0];
				action = adConfig[1];
			}
			else
			{
				action = "FullScreenClick";
			}
		}
		else
		{
			// For banner ads, the ad name goes before the image name in the label.
			label = adName + "-" + label;
			
			String[] adConfig = getConfiguration(CONFIGURATION_SPONSORS_BANNER_CLICK);
			if (adConfig != null && adConfig.length > 0)
			{	
				category = adConfig[0];
				action = adConfig[1];
			}
			else
			{
				action = "BannerClick";
			}
		}
		
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	// Page Views
	public void logPageView(Context context, String pageTitle, String itemType)
	{
		// Ignore page that is already being logged.
		if (!waitingPageViews.contains(pageTitle))
		{	
			// Named Flurry page view.
			Map<String,String> flurryEvent = new HashMap<String,String>();
			// Flurry receives a timed "Page View" event carrying the title, plus a second timed
			// event named by the title itself. logEndPageView ends both.
			flurryEvent.put(PAGE_TITLE, pageTitle);
			FlurryAgent.onPageView();
			// The final true marks the event as timed, so its duration runs until endTimedEvent is
			// called with the same name.
			FlurryAgent.logEvent(PAGE_VIEW_EVENT, flurryEvent, true);
			FlurryAgent.logEvent(pageTitle, true);
			
			// Named Google Analytics page view.
			if (globalTracker != null)
			{
				// The screen name is stored on the tracker and attached to later hits. It is
				// cleared right after the send so later event hits are not tagged with this page.
				globalTracker.setScreenName(pageTitle);
				globalTracker.send(new HitBuilders.ScreenViewBuilder().build());
				globalTracker.setScreenName(null);
			}
			// Each extra tracker gets its own screen view, built the same way as the global one.
			for (Tracker tracker : trackers.values())
			{
				if (tracker != null)
				{
					tracker.setScreenName(pageTitle);
					tracker.send(new HitBuilders.ScreenViewBuilder().build());
					tracker.setScreenName(null);
				}
			}
			
			// Event based Google Analytics page view.
			Map<String,String> event = new HitBuilders.EventBuilder()
					.setCategory(TEMPLATE_VIEW_EVENT_CATEGORY)
					.setAction(itemType)
					.setLabel(pageTitle)
					.build();
			// A second Google Analytics hit records the same view as an event: category
			// TemplateAction, action itemType, label pageTitle.
			AnalyticsManager.sendGoogleAnalyticEvent(event);
			
			// Named Krux page view.
			KruxUtils.trackGenericPageView(context, pageTitle);
			
			// Marked open only after every send above, so a call that throws part way leaves the
			// title unmarked. Until logEndPageView removes it, further calls with this title send
			// nothing.
			waitingPageViews.add(pageTitle);
		}
	}
	
	/**
	 * Static so the static loggers can use it. The same built map goes to the global tracker and
	 * then to every extra tracker; with none configured, nothing is sent.
	 */
	private static void sendGoogleAnalyticEvent(Map<String,String> event)
	{
		if (globalTracker != null)
		{
			globalTracker.send(event);
		}
		for (Tracker tracker : trackers.values())
		{
			if (tracker != null)
			{
				tracker.send(event);
			}
		}
	}
	
	/**
	 * Runs whether or not the title was open. remove on a title that is absent changes nothing.
	 */
	public void logEndPageView(String pageTitle)
	{
		FlurryAgent.endTimedEvent(PAGE_VIEW_EVENT);
		FlurryAgent.endTimedEvent(pageTitle);
		waitingPageViews.remove(pageTitle);
	}
	
	/**
	 * Bounds come from app-domain settings, and a missing setting reads as 0.
	 */
	public void logLaunchLocation(double lattitude, double longitude)
	{
		double latNE = LibraryApplication.getAppDomainSettingDouble("LocationBoundLatNE", 0);
		double longNE = LibraryApplication.getAppDomainSettingDouble("LocationBoundLongNE", 0);
		double latSW = LibraryApplication.getAppDomainSettingDouble("LocationBoundLatsW", 0);
		double longSW = LibraryApplication.getAppDomainSettingDouble("LocationBoundLongsW", 0);

		// Zero means unset. Each corner and the user position need at least one nonzero
		// coordinate; for example, a user reported at (0, 0) logs nothing.
		if ((latNE != 0 || longNE != 0) && (lattitude != 0 || longitude != 0) && (latSW != 0 || longSW != 0))
		{
			// User Location
			MapBounds bounds = new MapBounds(latNE, latSW, longNE, longSW);
			// The label is "InBounds" when MapBounds.contains accepts the point and "OutOfBounds"
			// otherwise. Flurry and Google Analytics get the same label.
			String inOutBounds = bounds.contains(new LatLngPair(lattitude, longitude))
					? "InBounds" : "OutOfBounds";
				
			// Flurry
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put(USER_LOCATION, inOutBounds);
			FlurryAgent.onEvent(LOCATION_LAUNCH_EVENT, flurryParams);
			
			// Google Analytics
			Map<String,String> event = new HitBuilders.EventBuilder()
					.setCategory(LOCATION_EVENT_CATEGORY)
					.setAction(USER_LOCATION)
					.setLabel(inOutBounds)
					.build();
			AnalyticsManager.sendGoogleAnalyticEvent(event);
		}
	}
	
	/**
	 * Logs to all three services; Krux gets the event's item id, not its name.
	 */
	public static void addMyScheduleEvent(Context context, Event event)
	{
		// Flurry
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put(EVENT_NAME, event.getName());
		FlurryAgent.onEvent(MY_SCHEDULE_EVENT, flurryParams);
		
		// Google Analytics
		Map<String,String> googleEvent = new HitBuilders.EventBuilder()
				.setCategory(SCHEDULE_EVENT_CATEGORY)
				.setAction("AddEvent")
				.setLabel(event.getName())
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(googleEvent);
		
		KruxUtils.trackMyScheduleAdded(context, event.getItemId());
	}
	
	/**
	 * Reuses the same Flurry event name as addMyScheduleEvent, so only the Google Analytics action
	 * "RemoveEvent" tells a removal from an addition. No Krux call is made.
	 */
	public static void removeMyScheduleEvent(Event event)
	{
		// Flurry
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put(EVENT_NAME, event.getName());
		FlurryAgent.onEvent(MY_SCHEDULE_EVENT, flurryParams);
		
		// Google Analytics
		Map<String,String> googleEvent = new HitBuilders.EventBuilder()
				.setCategory(SCHEDULE_EVENT_CATEGORY)
				.setAction("RemoveEvent")
				.setLabel(event.getName())
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(googleEvent);
	}
	
	
	/**
	 * No label is set, so every follow produces an identical hit.
	 */
	public static void followFriend()
	{
		// Flurry
		FlurryAgent.onEvent(FOLLOW_FRIEND_EVENT);
		
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(FRIEND_FINDER_EVENT_CATEGORY)
				.setAction(FOLLOW_FRIEND_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Shares the FriendFinder category with followFriend and differs only in action.
	 */
	public static void createPin()
	{
		// Flurry
		FlurryAgent.onEvent(CREATE_PIN_EVENT);
		
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(FRIEND_FINDER_EVENT_CATEGORY)
				.setAction(CREATE_PIN_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	public static void nearMePressed()
	{
		// Flurry
		FlurryAgent.onEvent(NEAR_ME_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(MAP_EVENT_CATEGORY)
				.setAction(NEAR_ME_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * The lot name is both the Flurry parameter and the Google Analytics label, so both services
	 * can be grouped by lot.
	 */
	public static void selectParkingLot(String lotName)
	{
		// Flurry
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put(LOT_NAME, lotName);
		FlurryAgent.onEvent(PARKING_LOT_SELECTED_EVENT, flurryParams);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(MAP_EVENT_CATEGORY)
				.setAction(PARKING_LOT_SELECTED_EVENT)
				.setLabel(lotName)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Like the social-network loggers below, it sends a fixed Flurry event and a Google Analytics
	 * hit with no label.
	 */
	public static void snComment()
	{
		// Flurry
		FlurryAgent.onEvent(POST_TO_SOCIAL_NETWORK_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(SOCIAL_NETWORK_EVENT_CATEGORY)
				.setAction(POST_TO_SOCIAL_NETWORK_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}

	/**
	 * Sends the photo-post event under the same SocialNetwork category as snComment.
	 */
	public static void snPhotoPosted()
	{
		// Flurry
		FlurryAgent.onEvent(FACEBOOK_PHOTO_POST_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(SOCIAL_NETWORK_EVENT_CATEGORY)
				.setAction(FACEBOOK_PHOTO_POST_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Paired with facebookLoginInteractionBar; the two differ only in event name and action.
	 */
	public static void facebookLogin()
	{
		// Flurry
		FlurryAgent.onEvent(FACEBOOK_LOGIN_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(SOCIAL_NETWORK_EVENT_CATEGORY)
				.setAction(FACEBOOK_LOGIN_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Paired with twitterLoginInteractionBar; the two differ only in event name and action.
	 */
	public static void twitterLogin()
	{
		// Flurry
		FlurryAgent.onEvent(TWITTER_LOGIN_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(SOCIAL_NETWORK_EVENT_CATEGORY)
				.setAction(TWITTER_LOGIN_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Separates logins started from the interaction bar from those counted by twitterLogin.
	 */
	public static void twitterLoginInteractionBar()
	{
		// Flurry
		FlurryAgent.onEvent(TWITTER_LOGIN_INTERACTION_BAR_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(SOCIAL_NETWORK_EVENT_CATEGORY)
				.setAction(TWITTER_LOGIN_INTERACTION_BAR_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	/**
	 * Separates logins started from the interaction bar from those counted by facebookLogin.
	 */
	public static void facebookLoginInteractionBar()
	{
		// Flurry
		FlurryAgent.onEvent(FACEBOOK_LOGIN_INTERACTION_BAR_EVENT);
		
		// Google Analytics
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(SOCIAL_NETWORK_EVENT_CATEGORY)
				.setAction(FACEBOOK_LOGIN_INTERACTION_BAR_EVENT)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	// Favorites
	public void logEventFavorited(Context context, Event row)
	{
		String category = "Favorites";
		String action = "AddToFavorites";
		// A Favorites_Add entry in the JSON replaces both defaults.
		String[] adConfig = getConfiguration(CONFIGURATION_FAVORITES_ADD);
		if (adConfig != null && adConfig.length > 0)
		{	
			category = adConfig[0];
			action = adConfig[1];
		}
		
		// Besides the label, the event name, start date, start time and event id are set as extra
		// hit fields under the literal keys given here.
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(row.getName())
				.set("Event name", row.getName())
				.set("Event date", row.getStartDateString())
				.set("Event time", row.getStartTimeString())
				.set("Event ID", String.valueOf(row.getEventId()))
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
		
		// Only adding a favorite is reported to Krux; logEventUnfavorited sends no Krux call.
		KruxUtils.trackFavoriteAdded(context, row.getItemId());
	}
	
	public void logEventUnfavorited(Event row)
	{
		String category = "Favorites";
		String action = "RemoveFromFavorites";
		// Uses the Favorites_Remove entry; otherwise it builds the same hit as logEventFavorited.
		String[] adConfig = getConfiguration(CONFIGURATION_FAVORITES_REMOVE);
		if (adConfig != null && adConfig.length > 0)
		{	
			category = adConfig[0];
			action = adConfig[1];
		}
		
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(row.getName())
				.set("Event name", row.getName())
				.set("Event date", row.getStartDateString())
				.set("Event time", row.getStartTimeString())
				.set("Event ID", String.valueOf(row.getEventId()))
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	// Public Event Logging
	public static final String CONFIGURATION_BEACON_DETECTION = "Beacon_Detection";
	public static final String CONFIGURATION_FAVORITES_ADD = "Favorites_Add";
	public static final String CONFIGURATION_FAVORITES_REMOVE = "Favorites_Remove";
	public static final String CONFIGURATION_MAP_DROP_PIN = "Map_DropPin";
	public static final String CONFIGURATION_MAP_CATEGORY_ON = "Map_Category_On";
	public static final String CONFIGURATION_MAP_CATEGORY_OFF = "Map_Category_Off";
	public static final String CONFIGURATION_MAP_SELECT_PIN = "Map_SelectPin";
	public static final String CONFIGURATION_MAP_SELECT_PIN_INFO = "Map_SelectPinInfo";
	public static final String CONFIGURATION_MESSAGES_SELECT_INBOX = "Messages_SelectInbox";
	public static final String CONFIGURATION_MESSAGES_NAVIGATE_APP = "Messages_NavigateApp";
	public static final String CONFIGURATION_SCHEDULE_ADD = "Schedule_Add";
	public static final String CONFIGURATION_SCHEDULE_REMOVE = "Schedule_Remove";
	public static final String CONFIGURATION_SCHEDULE_SELECT_DAY = "Schedule_SelectDay";
	public static final String CONFIGURATION_SCHEDULE_SELECT_FILTER = "Schedule_SelectFilter";
	public static final String CONFIGURATION_SCHEDULE_SHARE = "Schedule_Share";
	public static final String CONFIGURATION_SIDE_MENU_OPEN = "SideMenu_Open";
	public static final String CONFIGURATION_SIDE_MENU_SELECT_ITEM = "SideMenu_SelectItem";
	public static final String CONFIGURATION_SPONSORS_BANNER_IMPRESSION = "Sponsors_BannerImpression";
	public static final String CONFIGURATION_SPONSORS_BANNER_CLICK = "Sponsors_BannerClick";
	public static final String CONFIGURATION_SPONSORS_INTERSTITIAL_IMPRESSION = "Sponsors_InterstitialImpression";
	public static final String CONFIGURATION_SPONSORS_INTERSTITIAL_CLICK = "Sponsors_InterstitialClick";
	public static final String CONFIGURATION_WEBVIEW_VIEW_WEBSITE = "WebView_ViewWebsite";
	
	/**
	 * templateConfigKey must be non-null, because equalsIgnoreCase is called on it. Matching the
	 * defaults ignores case, but the JSON lookup does not: "favorites_add" picks the Favorites
	 * defaults yet misses a "Favorites_Add" override. A key with no branch, such as
	 * Map_SelectPinInfo, leaves category and action null unless the JSON supplies them.
	 */
	public void logEvent(String label, String templateConfigKey)
	{
		String category = null;
		String action = null;
		
		// Defaults.
		if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_BEACON_DETECTION))
		{
			category = "Beacon";
			action = "BeaconDetection";
			// Only beacon detection and app navigation supply a label when the caller passes none.
			if (Utils.isNullOrEmpty(label))
			{
				label = "Beacon";
			}
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_FAVORITES_ADD))
		{
			category = "Favorites";
			action = "AddToFavorites";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_FAVORITES_REMOVE))
		{
			category = "Favorites";
			action = "RemoveFromFavorites";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_MAP_DROP_PIN))
		{
			category = "Map";
			action = "DropPin";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_MAP_CATEGORY_ON))
		{
			category = "Map";
			action = "SelectCategoryOn";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_MAP_CATEGORY_OFF))
		{
			category = "Map";
			action = "SelectCategoryOff";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_MAP_SELECT_PIN))
		{
			category = "Map";
			action = "SelectPin";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_MESSAGES_SELECT_INBOX))
		{
			category = "Messsages";
			action = "SelectInBox";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_MESSAGES_NAVIGATE_APP))
		{
			category = "Messsages";
			action = "ClickIntoApp";
			if (Utils.isNullOrEmpty(label))
			{
				label = "None";
			}
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SCHEDULE_ADD))
		{
			category = "Schedule";
			action = "AddToSchedule";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SCHEDULE_REMOVE))
		{
			category = "Schedule";
			action = "RemoveFromSchedule";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SCHEDULE_SELECT_DAY))
		{
			category = "Schedule";
			action = "SelectDay";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SCHEDULE_SELECT_FILTER))
		{
			category = "Schedule";
			action = "SelectFilter";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SCHEDULE_SHARE))
		{
			category = "Schedule";
			action = "ShareMySchedule";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SIDE_MENU_OPEN))
		{
			category = "SideMenu";
			action = "OpenSideMenu";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SIDE_MENU_SELECT_ITEM))
		{
			category = "SideMenu";
			action = "SelectMenuItem";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SPONSORS_BANNER_IMPRESSION))
		{
			category = "Sponsors";
			action = "BannerImpression";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SPONSORS_BANNER_CLICK))
		{
			category = "Sponsors";
			action = "BannerClick";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SPONSORS_INTERSTITIAL_IMPRESSION))
		{
			category = "Sponsors";
			action = "InterstitialImpression";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_SPONSORS_INTERSTITIAL_CLICK))
		{
			category = "Sponsors";
			action = "InterstitialClick";
		}
		else if (templateConfigKey.equalsIgnoreCase(CONFIGURATION_WEBVIEW_VIEW_WEBSITE))
		{
			category = "WebView";
			action = "View";
		}
		
		// Supplier overrides.
		String[] adConfig = getConfiguration(templateConfigKey);
		// Overrides apply only when a label is present. For example, Favorites_Add called with a
		// null label keeps "Favorites" and "AddToFavorites" even when the JSON has an entry.
		if (adConfig != null && adConfig.length > 0 && label != null)
		{
			category = adConfig[0];
			action = adConfig[1];
		}
		
		// Built and sent on every call, including when no branch and no override matched.
		Map<String,String> event = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build();
		AnalyticsManager.sendGoogleAnalyticEvent(event);
	}
	
	// Supplier Override Configuration
	public void parseGoogleAnalyticsEventConfigurationADS()
	{
		// Can be called again to reload. Until it runs, getConfiguration returns null and every
		// logger keeps its defaults.
		String googleAnalyticsEventConfigurationADS = 
				LibraryApplication.getAppDomainSetting("googleanalyticseventconfiguration");
		// A missing or empty setting clears any previously parsed overrides.
		if (Utils.isNullOrEmpty(googleAnalyticsEventConfigurationADS))
		{
			parseGoogleAnalyticsEventConfigurationADSJSON = null;
		}
		else
		{
			try
			{
				// If parsing fails, the catch only logs, so the previously parsed object, if any,
				// stays in effect.
				parseGoogleAnalyticsEventConfigurationADSJSON = new JSONObject(googleAnalyticsEventConfigurationADS);
			}
			catch (Throwable t)
			{
				Log.e(TAG, "Could not parse malformed JSON: \"" + googleAnalyticsEventConfigurationADS + "\"");
			}
		}
	}
	
	/**
	 * Returns null when no configuration has been parsed or the key or one of its attributes is
	 * absent from the JSON, so the caller keeps its defaults. Otherwise it returns a two-element
	 * array of category and action.
	 */
	private String[] getConfiguration(String eventType)
	{
		String[] r = null;
		
		if (parseGoogleAnalyticsEventConfigurationADSJSON != null)
		{
			r = new String[2];
			
			// Attribute names.
			String categoryAttributeName = "category";
			String actionAttributeName = "action";
			
			try
			{
				// Throws JSONException when the key is absent or not an object, or when either
				// attribute is missing; getString turns non-string values into strings. Example:
				// {"Favorites_Add":{"category":"Faves","action":"Add"}} yields ["Faves","Add"].
				JSONObject eventConfig = parseGoogleAnalyticsEventConfigurationADSJSON.getJSONObject(eventType);
				r[0] = eventConfig.getString(categoryAttributeName);
				r[1] = eventConfig.getString(actionAttributeName);
			}
			catch (JSONException e)
			{
				// A partly filled array is discarded, so callers never get one slot filled and the
				// other null.
				r = null;
			}
		}
		
		return r;
	}
}
