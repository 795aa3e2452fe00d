package com.zenvevia.amp.lib.nav;

import java.util.Map;

/**
 * Reads navigation settings from an item's extra properties.
 */
public class IepChecker {

	private final Map<String, String> extras;

	public IepChecker(Map<String, String> extras) {
		this.extras = extras;
	}

	/**
	 * The "MenuType" property, whatever the case of its key, or null.
	 */
	public String getMenuType() {
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("MenuType")) {
				return entry.getValue();
			}
		}
		return null;
	}
}
