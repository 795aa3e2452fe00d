package com.zenvevia.amp.lib.util;

import android.support.design.widget.TabLayout;

/**
 * Applies the app's common look to shared widgets.
 */
public class AppStyler {

	/**
	 * Tabs scroll by default, so many tabs stay readable; callers switch small bars to fixed mode.
	 */
	public static void styleTabLayout(TabLayout tabLayout) {
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
	}
}
