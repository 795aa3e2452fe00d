package com.zenvevia.amp.lib;

import android.os.Bundle;

import com.zenvevia.amp.lib.item.ItemManager;

/**
 * Reads settings from an item's extra properties, from a bundle of extras, or from the app domain.
 */
public class SettingsManager {

	/**
	 * The item's extra property as an integer; a missing or non-numeric value gives the default.
	 */
	public static int getIntegerSetting(int itemId, String key, int defaultValue) {
		try {
			return Integer.parseInt(getStringSetting(itemId, key, null).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String getStringSetting(int itemId, String key, String defaultValue) {
		String value = ItemManager.getItemForId(itemId).getItemExtraProperty(key);
		return value == null ? defaultValue : value;
	}

	public static boolean getBooleanSetting(String key, boolean defaultValue) {
		return LibraryApplication.getAppDomainSettingBoolean(key, defaultValue);
	}

	/**
	 * The bundle's value, else the app domain's, else null.
	 */
	public static String getStringSetting(Bundle bundle, String key) {
		return getStringSetting(bundle, key, null);
	}

	public static String getStringSetting(Bundle bundle, String key, String defaultValue) {
		String value = bundle != null ? bundle.getString(key) : null;
		if (value == null) {
			value = LibraryApplication.getAppDomainSetting(key, defaultValue);
		}
		return value;
	}
}
