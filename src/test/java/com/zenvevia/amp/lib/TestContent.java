package com.zenvevia.amp.lib;

import com.zenvevia.amp.lib.item.ItemManager;

import org.json.JSONException;

/**
 * Changes the loaded content of the running app, as a new content.json would.
 */
public class TestContent {

	/** Sets an app domain setting; null removes it. */
	public static void setAppDomain(String key, String value) throws JSONException {
		ItemManager.getContent().getJSONObject("appdomain").put(key, value);
	}

	/** Sets an extra property of a loaded item; null removes it. */
	public static void setExtra(int itemId, String key, String value) {
		if (value == null) {
			ItemManager.getItemForId(itemId).getItemExtraProps().remove(key);
		} else {
			ItemManager.getItemForId(itemId).getItemExtraProps().put(key, value);
		}
	}
}
