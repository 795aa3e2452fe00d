/*
 * Adapts the shared schedule screen to the user's own schedule. It sets the schedule type to
 * "myschedule", takes the day count from resources and reads the "Id" and "Item" arguments when
 * the view is created. On every resume it refreshes the schedule and, when the parent of rootId is
 * a toggle-type menu, removes the sponsor bar. The options menu shows only share, which sends the
 * events in myEvents as plain text through a system chooser.
 */
package com.zenvevia.amp.lib.schedule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.nav.IepChecker;
import com.zenvevia.amp.lib.util.Utils;

/**
 * Used for My Schedule.
 */
public class MyScheduleFragment extends AbstractScheduleFragment {
	/**
	 * Tag for the debug logs written in onViewCreated.
	 */
	private static String TAG = MyScheduleFragment.class.getName();
	private View rootView;
	private int scheduleItemId;
	private Item scheduleItem;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Passes a fixed maxCacheAge of 250 to the two-argument overload.
		onActivityCreated(savedInstanceState, 250);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState, int maxCacheAge) {
		super.onActivityCreated(savedInstanceState, maxCacheAge);

		getActivity().getIntent();
	}

	@Override
	public void setScheduleType() {
		setScheduleType("myschedule");
	}

	@Override
	public int getNumDays() {
		// Returns -1 when hide_old_events is true; otherwise it parses schedule_num_days, and
		// Integer.parseInt throws if that string is not an integer.
		int numDays = -1;
		boolean hideOldEvents = getResources().getBoolean(R.bool.hide_old_events);
		if (!hideOldEvents)
			numDays = Integer.parseInt(getResources().getString(R.string.schedule_num_days));

		return numDays;
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rootView = view;

		// The fragment must have an arguments bundle or this throws; a missing "Id" gives -1.
		scheduleItemId = getArguments().getInt("Id", -1);
		// May be null; it is only logged here and used as the analytics name when sharing.
		scheduleItem = (Item) getArguments().get("Item");
		Log.d(TAG, "itemId=" + scheduleItemId);
		Log.d(TAG, "item=" + scheduleItem);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes on every resume, not only at creation.
		refreshSchedule();

		// Only a positive rootId is looked up; its parent item decides whether the sponsor bar
		// stays.
		if (rootId > 0) {
			Item parentItem = ItemManager.getItemForId(ItemManager.getParentIdForItem(rootId));
			if (parentItem != null && parentItem.getItemExtraProps() != null) {
				IepChecker iepChecker = new IepChecker(parentItem.getItemExtraProps());

				// Both type checks ignore case, so "Menu" and "TOGGLE" also match.
				if (parentItem.getItemType().equalsIgnoreCase("menu")) {
					if (iepChecker != null && iepChecker.getMenuType() != null
							&& iepChecker.getMenuType().equalsIgnoreCase("toggle")) {
						// remove sponsor bar
						View sponsorButton = getView().findViewById(R.id.sponsor_bar);
						// After the first removal, findViewById returns null on later resumes, so
						// this check keeps repeat resumes from failing.
						if (sponsorButton != null)
							((ViewManager) sponsorButton.getParent()).removeView(sponsorButton);
					}
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is "there".
		inflater.inflate(R.menu.menu_calendar, menu);

		MenuItem menuitem_share = menu.findItem(R.id.menuitem_share);
		MenuItem menuitem_mysched = menu.findItem(R.id.menuitem_mysched);
		MenuItem menuitem_filter = menu.findItem(R.id.menuitem_filter);
		MenuItem menuitem_locations = menu.findItem(R.id.menuitem_locations);

		if (!isInCalendarView) {
		}
		// Share is the only visible and enabled item, whatever isInCalendarView holds.
		menuitem_share.setVisible(true);
		menuitem_share.setEnabled(true);
		menuitem_mysched.setVisible(false);
		menuitem_mysched.setEnabled(false);
		menuitem_filter.setVisible(false);
		menuitem_filter.setEnabled(false);
		menuitem_locations.setVisible(false);
		menuitem_locations.setEnabled(false);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuitem_share) {
			share();

			// Logs only when an Item argument was supplied.
			if (scheduleItem != null)
				AnalyticsManager.sharedInstance.logEvent(scheduleItem.getName(), "Schedule_Share");
		}

		// Share is handled above and the item still passes to the base class.
		return super.onOptionsItemSelected(item);
	}

	public void share() {
		// Builds one line per event, and any field that Utils.isNullOrEmpty flags becomes empty;
		// an event with date D1, time T1, name N and no location gives "D1 T1 - N, " plus a
		// newline. An empty myEvents shares empty text.
		String text = "";
		for (Event e : myEvents) {
			String startDate = e.getStartDateString();
			if (Utils.isNullOrEmpty(startDate))
				startDate = "";
			String startTime = e.getStartTimeString();
			if (Utils.isNullOrEmpty(startTime))
				startTime = "";
			String eventName = e.getName();
			if (Utils.isNullOrEmpty(eventName))
				eventName = "";
			String locationName = e.getLocationName();
			if (Utils.isNullOrEmpty(locationName))
				locationName = "";
			text += startDate + " " + startTime + " - " + eventName + ", " + locationName + "\n";
		}

		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser, given no title, lists the apps that accept ACTION_SEND with text/plain.
		Intent mailer = Intent.createChooser(intent, null);
		startActivity(mailer);
	}
}
