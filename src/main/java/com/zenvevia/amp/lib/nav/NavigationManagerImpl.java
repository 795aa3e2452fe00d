/*
 * Maps each item to the activity that shows it and builds its launch intent. getFragment maps that
 * activity back to a fragment, so the screen can also be embedded, as in nested toggle menu tabs.
 * getIntentForItem picks the class through getActivityClass and copies the item and its extra
 * properties into the extras, which getFragment hands to the fragment as its arguments. Every
 * id-based entry point ends in getIntentForItem(Item).
 */
package com.zenvevia.amp.lib.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.challenge.ChallengeCompletionActivity;
import com.zenvevia.amp.lib.challenge.ChallengeCompletionFragment;
import com.zenvevia.amp.lib.challenge.ChallengeInstructionsActivity;
import com.zenvevia.amp.lib.challenge.ChallengeInstructionsFragment;
import com.zenvevia.amp.lib.challenge.ChallengeObjectiveDBManager;
import com.zenvevia.amp.lib.challenge.ChallengeObjectiveTriviaListActivity;
import com.zenvevia.amp.lib.challenge.ChallengeObjectiveTriviaListFragment;
import com.zenvevia.amp.lib.challenge.TriviaObjectiveActivity;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormActivity;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.map.gps_map.GpsMapActivity;
import com.zenvevia.amp.lib.map.gps_map.GpsMapFragment;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.lib.menu.MenuFragment;
import com.zenvevia.amp.lib.menu.NestedToggleMenuActivity;
import com.zenvevia.amp.lib.menu.NestedToggleMenuFragment;
import com.zenvevia.amp.lib.menu.ToggleMenuActivity;
import com.zenvevia.amp.lib.schedule.MyScheduleActivity;
import com.zenvevia.amp.lib.schedule.MyScheduleFragment;
import com.zenvevia.amp.lib.schedule.ScheduleActivity;
import com.zenvevia.amp.lib.schedule.ScheduleFragment;
import com.zenvevia.amp.lib.web.PageActivity;
import com.zenvevia.amp.lib.web.PageFragment;

import java.util.Map;

import javax.inject.Inject;

/**
 * Picks each item's screen by its type and fills the intent with the item's data.
 */
public class NavigationManagerImpl implements NavigationManager {

	/** Set from the last challenge that was navigated to. */
	public static boolean ObjectiveCompletionOrderingRequired = false;

	@Inject
	public NavigationManagerImpl() {
	}

	@Override
	public Intent getIntentForItem(Item item) {
		// An item that is null or has id 0 gets no intent; handleItemClickAndLoadActivity then
		// starts nothing.
		if (item == null || item.getId() == 0) {
			return null;
		}
		Intent intent = new Intent(LibraryApplication.context, getActivityClass(item));
		intent.putExtra("Id", item.getId());
		intent.putExtra("Name", item.getName());
		intent.putExtra("ItemType", item.getItemType());
		intent.putExtra("Content", item.getContent());
		intent.putExtra("Item", item);
		// Each extra goes in twice, under its own key and lower-cased, so an InitialZoom property
		// is also readable as initialzoom, the key MapSettings uses.
		for (Map.Entry<String, String> extra : item.getItemExtraProps().entrySet()) {
			intent.putExtra(extra.getKey(), extra.getValue());
			intent.putExtra(extra.getKey().toLowerCase(), extra.getValue());
		}
		return intent;
	}

	/**
	 * Types are compared ignoring case, and the first match in the order below wins.
	 */
	private Class<?> getActivityClass(Item item) {
		String type = item.getItemType();
		if (type.equalsIgnoreCase("menu")) {
			// A menu becomes a toggle menu only when its MenuType property, key in any case,
			// equals toggle in any case; otherwise it is a list menu.
			String menuType = new IepChecker(item.getItemExtraProps()).getMenuType();
			return "toggle".equalsIgnoreCase(menuType) ? ToggleMenuActivity.class : MenuActivity.class;
		} else if (type.equalsIgnoreCase("myfavorites")) {
			return MenuActivity.class;
		} else if (type.equalsIgnoreCase("challenge")) {
			// The static flag is overwritten whenever an intent is built for a challenge, even one
			// that is never started, such as a child checked for a nested tab.
			ObjectiveCompletionOrderingRequired = item.getItemExtraPropertyBool("ObjectiveCompletionOrderingRequired", false);
			// Once the challenge's instructions have been shown, it opens on its objective list
			// instead of the instructions.
			return ChallengeObjectiveDBManager.instructionsShown(item.getId())
					? ChallengeObjectiveTriviaListActivity.class : ChallengeInstructionsActivity.class;
		} else if (type.equalsIgnoreCase("trivia")) {
			return TriviaObjectiveActivity.class;
		} else if (type.equalsIgnoreCase("schedule")) {
			return ScheduleActivity.class;
		} else if (type.equalsIgnoreCase("myschedule")) {
			return MyScheduleActivity.class;
		} else if (type.equalsIgnoreCase("map")) {
			return GpsMapActivity.class;
		} else if (type.equalsIgnoreCase("datacollection")) {
			return DataCollectionFormActivity.class;
		}
		// Any type not matched above, including an unknown one, opens as a page.
		return PageActivity.class;
	}

	@Override
	public Intent getIntentForItem(int itemId) {
		// An id is resolved through ItemManager first, so it meets the same null and id-0 checks.
		return getIntentForItem(ItemManager.getItemForId(itemId));
	}

	@Override
	public Intent getIntentForItemId(int itemId) {
		return getIntentForItem(itemId);
	}

	@Override
	public void handleItemClickAndLoadActivity(Activity activity, int position, Item item) {
		Intent intent = getIntentForItem(item);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * The item's "MapType" property; plain GPS maps by default.
	 */
	@Override
	public String getMapType(Item item) {
		String mapType = item.getItemExtraProperty("MapType");
		return mapType != null ? mapType : "GpsMap";
	}

	@Override
	public Fragment getFragment(Intent intent) {
		String activityClassName = intent.getComponent().getClassName();
		Fragment fragment;
		// Only these activities have a fragment; toggle menu, trivia and data collection intents
		// get null, which is how NestedToggleMenuFragment leaves such children out of its tabs.
		if (activityClassName.equals(MenuActivity.class.getName())) {
			fragment = new MenuFragment();
		} else if (activityClassName.equals(ChallengeInstructionsActivity.class.getName())) {
			fragment = new ChallengeInstructionsFragment();
		} else if (activityClassName.equals(ChallengeObjectiveTriviaListActivity.class.getName())) {
			fragment = new ChallengeObjectiveTriviaListFragment();
		} else if (activityClassName.equals(ChallengeCompletionActivity.class.getName())) {
			fragment = new ChallengeCompletionFragment();
		} else if (activityClassName.equals(ScheduleActivity.class.getName())) {
			fragment = new ScheduleFragment();
		} else if (activityClassName.equals(MyScheduleActivity.class.getName())) {
			fragment = new MyScheduleFragment();
		} else if (activityClassName.equals(GpsMapActivity.class.getName())) {
			fragment = new GpsMapFragment();
		} else if (activityClassName.equals(PageActivity.class.getName())) {
			fragment = new PageFragment();
		} else if (activityClassName.equals(NestedToggleMenuActivity.class.getName())) {
			fragment = new NestedToggleMenuFragment();
		} else {
			return null;
		}
		Bundle extras = intent.getExtras();
		// With no extras the fragment still gets an empty Bundle, so getArguments is not null.
		fragment.setArguments(extras != null ? extras : new Bundle());
		return fragment;
	}
}
