/*
 * Reads the guide's content JSON from assets into static state and answers item queries from it.
 * loadContent parses each object of the "items" array into an Item, then replaces the root object
 * and the item list together and sends ACTION_CONTENT_LOADED locally. Queries scan the list in
 * content order, so menus keep that order, and match children by parent id, with 0 for the root.
 * Favorites are kept apart, in a private SharedPreferences file keyed by item id, so reloads don't
 * clear them.
 */
package com.zenvevia.amp.lib.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Holds the guide's content, read from assets/content.json: the items in display order and the
 * other sections (app domain settings, locations, ads) for their readers.
 */
public class ItemManager {

	/** Sent through the LocalBroadcastManager after every load. */
	public static final String ACTION_CONTENT_LOADED = "com.zenvevia.amp.lib.CONTENT_LOADED";
	private static final String CONTENT_FILE = "content.json";
	private static final String PREFS_FAVORITES = "Favorites";

	/**
	 * Empty at start, so queries before the first load give empty results, not null.
	 */
	private static JSONObject content = new JSONObject();
	private static List<Item> items = new ArrayList<Item>();

	public static void loadContent(Context context) {
		try {
			InputStream in = context.getAssets().open(CONTENT_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The asset is decoded as UTF-8; read or parse failures become an unchecked
			// IllegalStateException.
			loadContent(context, new JSONObject(out.toString("UTF-8")));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + CONTENT_FILE, e);
		}
	}

	/**
	 * Replaces the content with the given root object and tells the open screens.
	 */
	public static void loadContent(Context context, JSONObject root) throws JSONException {
		// Items go into a new list that is assigned only after the loop, so a JSONException, such
		// as an item without id, leaves the old content in place.
		List<Item> loaded = new ArrayList<Item>();
		JSONArray array = root.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject itemJson = array.getJSONObject(i);
			Map<String, String> extras = new HashMap<String, String>();
			JSONObject extrasJson = itemJson.optJSONObject("extras");
			if (extrasJson != null) {
				Iterator<String> keys = extrasJson.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					extras.put(key, extrasJson.getString(key));
				}
			}
			// parentid defaults to 0, making the item a root entry; type defaults to empty so type
			// tests need no null check.
			loaded.add(new Item(itemJson.getInt("id"), itemJson.optInt("parentid", 0), itemJson.optString("name", null),
					itemJson.optString("type", ""), itemJson.optString("content", null), extras));
		}
		content = root;
		items = loaded;
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CONTENT_LOADED));
	}

	public static JSONObject getContent() {
		return content;
	}

	/**
	 * The item of that id, or an empty item of id 0 when there is none.
	 */
	public static Item getItemForId(int id) {
		for (Item item : items) {
			if (item.getId() == id) {
				return item;
			}
		}
		// A new empty item, so callers test getId() == 0 instead of null.
		return new Item();
	}

	public static List<Item> getRootItems() {
		return getMenuItems(0);
	}

	public static List<Item> getMenuItems(int parentId) {
		List<Item> children = new ArrayList<Item>();
		for (Item item : items) {
			if (item.getParentId() == parentId) {
				children.add(item);
			}
		}
		return children;
	}

	public static List<Item> getMenuItemsNoHeaders(int parentId) {
		List<Item> children = new ArrayList<Item>();
		for (Item item : getMenuItems(parentId)) {
			if (!"header".equalsIgnoreCase(item.getItemType())) {
				children.add(item);
			}
		}
		return children;
	}

	/**
	 * The objectives of a challenge: its children, in order.
	 */
	public static List<Item> getChallengeMenuItem(int challengeId) {
		return getMenuItemsNoHeaders(challengeId);
	}

	/**
	 * An unknown id gives 0 through the empty item, the same as a root item.
	 */
	public static int getParentIdForItem(int id) {
		return getItemForId(id).getParentId();
	}

	public static boolean itemIsFavorite(int id) {
		return favorites().getBoolean(String.valueOf(id), false);
	}

	public static void setFavorite(int id, boolean favorite) {
		// commit() writes at once; unmarking stores false rather than removing the key.
		favorites().edit().putBoolean(String.valueOf(id), favorite).commit();
	}

	public static List<Item> getFavoriteItems() {
		List<Item> favoriteItems = new ArrayList<Item>();
		// Ids saved as favorites but absent from the content are not returned.
		for (Item item : items) {
			if (itemIsFavorite(item.getId())) {
				favoriteItems.add(item);
			}
		}
		return favoriteItems;
	}

	private static SharedPreferences favorites() {
		return LibraryApplication.context.getSharedPreferences(PREFS_FAVORITES, Context.MODE_PRIVATE);
	}
}
