package com.zenvevia.amp.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.item.Item;

/**
 * Turns items into the screens that show them.
 */
public interface NavigationManager {

	/** The screen intent of the item, or null for no item or the empty item. */
	Intent getIntentForItem(Item item);

	Intent getIntentForItem(int itemId);

	Intent getIntentForItemId(int itemId);

	/** Starts the item's screen from the activity; nothing when the item has none. */
	void handleItemClickAndLoadActivity(Activity activity, int position, Item item);

	/** The kind of map a map item shows. */
	String getMapType(Item item);

	/** The fragment of the intent's screen with the intent's extras as arguments, or null. */
	Fragment getFragment(Intent intent);
}
