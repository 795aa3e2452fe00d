/*
 * Sets up the app once per process and exposes its shared state statically. onCreate loads the
 * content, reads the SoundCloud id from it, builds the Dagger component and then starts the image
 * loader, analytics and Krux. The app domain getters read the content's "appdomain" object on each
 * call; the typed ones parse that string and fall back to a default.
 */
package com.zenvevia.amp.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.base.AnalyticsHolder;
import com.zenvevia.amp.lib.di.ActivityComponent;
import com.zenvevia.amp.lib.di.ActivityModule;
import com.zenvevia.amp.lib.di.ApplicationComponent;
import com.zenvevia.amp.lib.di.ApplicationModule;
import com.zenvevia.amp.lib.di.DaggerApplicationComponent;
import com.zenvevia.amp.lib.di.HasApplicationComponent;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.util.KruxUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

/**
 * The app: loads the content once, builds the injection graph and starts the image loader,
 * analytics and Krux. App domain settings are the "appdomain" object of the content.
 */
public class LibraryApplication extends Application implements HasApplicationComponent {

	public static Context context;
	public static String SOUND_CLOUD_CLIENT_ID;

	private static ApplicationComponent component;
	private AnalyticsHolder analyticsHolder;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		ItemManager.loadContent(this);
		// Must follow loadContent, since app domain settings come from the loaded content; it is
		// read once, so a later reload leaves it unchanged.
		SOUND_CLOUD_CLIENT_ID = getAppDomainSetting("SoundCloudClientId");
		// Until this line component is null, so getNavigationManager or provideActivityComponent
		// called earlier would throw.
		component = DaggerApplicationComponent.builder().applicationModule(new ApplicationModule(this)).build();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		analyticsHolder = new AnalyticsHolder(this);
		AnalyticsManager.sharedInstance.parseGoogleAnalyticsEventConfigurationADS();
		KruxUtils.initializeKrux(this);
	}

	@Override
	public ApplicationComponent getComponent() {
		return component;
	}

	@Override
	public ActivityComponent provideActivityComponent(Activity activity) {
		return component.activityComponent(new ActivityModule(activity));
	}

	public static NavigationManager getNavigationManager() {
		return component.navigationManager();
	}

	public AnalyticsHolder getAnalyticsHolderClass() {
		return analyticsHolder;
	}

	public Class<?> getLoadingActivityClass() {
		return LoadingActivity.class;
	}

	/**
	 * No advertising id is known in this app.
	 */
	public static String getGoogleAdvertisingId() {
		return null;
	}

	public static int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The setting of that exact key, or null when it is absent.
	 */
	public static String getAppDomainSetting(String key) {
		JSONObject appDomain = ItemManager.getContent().optJSONObject("appdomain");
		// isNull is true for a missing key and for a JSON null, so both give null instead of the
		// text optString would return.
		if (appDomain == null || appDomain.isNull(key)) {
			return null;
		}
		// Non-string values come back as text, e.g. a JSON true becomes "true", which the typed
		// getters below parse.
		return appDomain.optString(key);
	}

	public static String getAppDomainSetting(String key, String defaultValue) {
		String value = getAppDomainSetting(key);
		return value == null ? defaultValue : value;
	}

	public static boolean getAppDomainSettingBoolean(String key, boolean defaultValue) {
		String value = getAppDomainSetting(key);
		// parseBoolean ignores case and gives false for anything but "true", so "yes" reads as
		// false rather than the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * A missing or non-numeric setting gives the default.
	 */
	public static int getAppDomainSettingInt(String key, int defaultValue) {
		try {
			// A missing key makes trim throw NullPointerException, caught like a parse error: " 12
			// " gives 12, "1.5" gives the default.
			return Integer.parseInt(getAppDomainSetting(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double getAppDomainSettingDouble(String key, double defaultValue) {
		try {
			return Double.parseDouble(getAppDomainSetting(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return defaultValue;
		}
	}
}
