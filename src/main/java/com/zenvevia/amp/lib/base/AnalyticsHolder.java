package com.zenvevia.amp.lib.base;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * The app's analytics session: a Flurry session runs while a screen is resumed.
 */
public class AnalyticsHolder {

	private final Context context;
	private String activityName;

	public AnalyticsHolder(Context context) {
		this.context = context;
	}

	/** Remembers the screen that was created last. */
	public void onCreateActivity(String name) {
		activityName = name;
	}

	public void onResumeActivity() {
		FlurryAgent.onStartSession(context);
	}

	public void onPauseActivity() {
		FlurryAgent.onEndSession(context);
	}
}
