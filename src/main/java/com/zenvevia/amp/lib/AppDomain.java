package com.zenvevia.amp.lib;

import android.content.Context;

/**
 * Looks up the app's own resources by name.
 */
public class AppDomain {

	/**
	 * The id of the named resource of that type, or 0 when the app has none.
	 */
	public static int getResID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
