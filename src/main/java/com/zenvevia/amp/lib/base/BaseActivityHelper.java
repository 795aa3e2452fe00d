package com.zenvevia.amp.lib.base;

import android.app.Activity;

/**
 * Common set-up of a screen for the page it shows.
 */
public class BaseActivityHelper {

	private final Activity activity;

	public BaseActivityHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Titles the screen with the name of the page it was opened for; pages shown in its tabs
	 * leave the title alone.
	 */
	public void onCreate(String name) {
		if (name != null && name.equals(activity.getIntent().getStringExtra("Name"))) {
			activity.setTitle(name);
		}
	}
}
