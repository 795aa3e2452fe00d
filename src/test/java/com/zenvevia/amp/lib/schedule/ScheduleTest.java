/*
 * Drives the schedule screen (item 18) and the My Schedule screen (item 22), reading their list
 * rows back as strings. It checks what the rows show, how start-date windows and keyword and
 * location filters narrow them, and which analytics hits and Krux page views adding, removing and
 * sharing produce. The helpers open an activity from the navigation manager's intent, idle the
 * main looper so posted work has run, and flatten the visible rows into "name|date time|location"
 * lists. The filter helpers share the static dialog field, so filter must run before checks or
 * check. The date tests show that events 19, 20 and 21 are Opening Concert, Poetry Hour and Jazz
 * Night.
 */
package com.zenvevia.amp.lib.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.item.ItemManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> open(Intent intent) throws Exception {
		// Loads the activity class by name from the intent's component, so any screen the
		// navigation manager routes to can be built. setup takes it through create, start and
		// resume.
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// Runs the work posted during setup before callers read any views.
		ShadowLooper.idleMainLooper();
		return c;
	}

	static Activity open(int id) throws Exception {
		return open(LibraryApplication.getNavigationManager().getIntentForItem(id)).get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		// Idles first so rows from a refresh that was just posted are laid out. Only the
		// ListView's current children are read.
		ShadowLooper.idleMainLooper();
		return (ListView) a.findViewById(R.id.schedule_list);
	}

	static String rows(Activity a) {
		ListView list = list(a);
		List<String> rows = new ArrayList<String>();
		// For example, the first row becomes "Opening Concert|6/1 8:00 PM|Main Stage", and the
		// list's toString wraps the rows in brackets separated by ", ", as ALL shows.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.event_name) + "|" + text(row, R.id.event_datetime) + "|" + text(row, R.id.event_location));
		}
		return rows.toString();
	}

	static String names(Activity a) {
		// Removes each "|" and everything up to the next comma or closing bracket, leaving only
		// the names. For example, "[Opening Concert|6/1 8:00 PM|Main Stage, Jazz Night|6/2 9:00
		// PM|Main Stage]" becomes "[Opening Concert, Jazz Night]".
		return rows(a).replaceAll("\\|[^,\\]]*", "");
	}

	/**
	 * A negative count gives a future date, so daysAgo(-1) is tomorrow's date.
	 */
	static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	static void toggle(Activity a, int position) {
		// Clicks the row's add/remove control, which adds the event to My Schedule or removes it
		// if it is already there.
		list(a).getChildAt(position).findViewById(R.id.event_mysched).performClick();
	}

	static List<Map<String, String>> hits() {
		return GoogleAnalytics.getInstance(LibraryApplication.context).getTracker("UA-00000000-1").getHits();
	}

	static Map<String, String> lastHit() {
		// Throws instead of asserting if no hit has been logged yet.
		return hits().get(hits().size() - 1);
	}

	static final String ALL = "[Opening Concert|6/1 8:00 PM|Main Stage, Poetry Hour|6/2 2:30 PM|Garden Tent, "
			+ "Jazz Night|6/2 9:00 PM|Main Stage]";

	@Test
	public void scheduleListsEventsAndLogsAddAndRemove() throws Exception {
		Activity a = open(18);
		assertEquals(ALL, rows(a));
		// Remembers the starting count so the views this test causes can be read by index.
		int krux = KruxEventAggregator.pageViews.size();
		toggle(a, 0);
		assertEquals("AddEvent", lastHit().get("action"));
		assertEquals("Opening Concert", lastHit().get("label"));
		// The add also sends a Krux "Schedule" page view that carries the event name as
		// "scheduled".
		assertEquals("Schedule", KruxEventAggregator.pageViews.get(krux).page);
		assertEquals("Opening Concert", KruxEventAggregator.pageViews.get(krux).pageAttributes.getString("scheduled"));
		toggle(a, 0);
		assertEquals("RemoveEvent", lastHit().get("action"));
		// With this off, the add at row 1 still logs a hit but sends no Krux view. The count ends
		// only one above the start because the remove sent no view either.
		TestContent.setAppDomain("KruxReportAddToMySchedule", "false");
		toggle(a, 1);
		assertEquals("Poetry Hour", lastHit().get("label"));
		assertEquals(krux + 1, KruxEventAggregator.pageViews.size());
	}

	@Test
	public void scheduleHidesEventsStartedMoreThanNumDaysAgo() throws Exception {
		// An event that started 29 days ago stays and one that started 31 days ago is hidden, so
		// the default window lies between the two. An event with no start date is kept.
		TestContent.setExtra(19, "StartDate", daysAgo(29));
		TestContent.setExtra(20, "StartDate", daysAgo(31));
		TestContent.setExtra(21, "StartDate", null);
		assertEquals("[Opening Concert, Jazz Night]", names(open(18)));
	}

	/** As ScheduleFragment with hide_old_events true. */
	public static class HideStarted extends ScheduleFragment {
		@Override
		public int getNumDays() {
			// A negative count hides every event whose start has passed. In the test below, 19
			// (yesterday) is hidden, while 20 (tomorrow) and 21 (no date) stay.
			return -1;
		}
	}

	@Test
	public void negativeNumDaysHidesStartedEvents() throws Exception {
		TestContent.setExtra(19, "StartDate", daysAgo(1));
		TestContent.setExtra(20, "StartDate", daysAgo(-1));
		TestContent.setExtra(21, "StartDate", null);
		FragmentActivity a = (FragmentActivity) open(18);
		HideStarted f = new HideStarted();
		f.setArguments(a.getIntent().getExtras());
		// commitNow puts the replacement fragment in place before the rows are read.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commitNow();
		assertEquals("[Poetry Hour, Jazz Night]", names(a));
	}

	@Test
	public void myScheduleListsAddedEventsByStartFreshOnResume() throws Exception {
		Activity schedule = open(18);
		// Jazz Night is added first, yet My Schedule lists Opening Concert first, so rows follow
		// start time, not the order they were added.
		toggle(schedule, 2);
		toggle(schedule, 0);
		ActivityController<Activity> my = open(LibraryApplication.getNavigationManager().getIntentForItem(22));
		assertEquals("[Opening Concert|6/1 8:00 PM|Main Stage, Jazz Night|6/2 9:00 PM|Main Stage]", rows(my.get()));
		my.pause();
		// This add happens while My Schedule is paused and appears after the resume, so the list
		// reloads on resume.
		toggle(schedule, 1);
		my.resume();
		assertEquals("[Opening Concert, Poetry Hour, Jazz Night]", names(my.get()));
		toggle(my.get(), 0);
		assertEquals("[Poetry Hour, Jazz Night]", names(my.get()));
	}

	@Test
	public void myScheduleMenuSharesOneLinePerEvent() throws Exception {
		Activity schedule = open(18);
		toggle(schedule, 0);
		toggle(schedule, 2);
		// With start time and location cleared, the shared line keeps the date but leaves the time
		// and location empty: "6/2  - Jazz Night, ".
		TestContent.setExtra(21, "StartTime", null);
		TestContent.setExtra(21, "LocationId", null);
		Activity my = open(22);
		Menu menu = shadowOf(my).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menuitem_share).isVisible());
		// On My Schedule only sharing is offered; the add, keyword and location items are hidden.
		assertFalse(menu.findItem(R.id.menuitem_mysched).isVisible() || menu.findItem(R.id.menuitem_filter).isVisible()
				|| menu.findItem(R.id.menuitem_locations).isVisible());
		assertEquals("6/1 8:00 PM - Opening Concert, Main Stage\n6/2  - Jazz Night, \n", share(my));
		assertEquals("MySchedule/Shared/My Schedule", lastHit().get("category") + "/" + lastHit().get("action") + "/" + lastHit().get("label"));
	}

	@Test
	public void emptyMyScheduleSharesEmptyTextAndLogsNothingWithoutItem() throws Exception {
		Intent intent = LibraryApplication.getNavigationManager().getIntentForItem(22);
		// Without the "Item" extra, sharing an empty list gives empty text and adds no hit.
		intent.removeExtra("Item");
		Activity my = open(intent).get();
		int n = hits().size();
		assertEquals("", share(my));
		assertEquals(n, hits().size());
	}

	static String share(Activity a) {
		shadowOf(a).clickMenuItem(R.id.menuitem_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Returns the text of the share intent wrapped inside the chooser.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static ActivityController<Activity> mySchedule(int parentId) throws Exception {
		// Moves item 22 under the given parent by rewriting its parentid in the loaded content and
		// reloading that content, then opens it.
		JSONArray items = ItemManager.getContent().getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("id") == 22)
				items.getJSONObject(i).put("parentid", parentId);
		}
		ItemManager.loadContent(LibraryApplication.context, ItemManager.getContent());
		return open(LibraryApplication.getNavigationManager().getIntentForItem(22));
	}

	@Test
	public void myScheduleUnderToggleMenuRemovesSponsorBar() throws Exception {
		assertNotNull(mySchedule(7).get().findViewById(R.id.sponsor_bar));
		ActivityController<Activity> my = mySchedule(2);
		// Under parent 2 the sponsor bar is absent, and a pause and resume does not bring it back.
		assertNull(my.get().findViewById(R.id.sponsor_bar));
		my.pause().resume();
		assertNull(my.get().findViewById(R.id.sponsor_bar));
	}

	/**
	 * Set by filter and then read by checks and check.
	 */
	static AlertDialog dialog;

	static String filter(Activity a, int menuItem) {
		shadowOf(a).clickMenuItem(menuItem);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return checks();
	}

	static String checks() {
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) dialog.findViewById(R.id.filter_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1);
			rows.add(box.getText() + " " + box.isChecked());
		}
		// Gives each box as "label state", then whether the clear button is enabled, for example
		// "[Music false, Opening false, Talks true] true".
		return rows + " " + dialog.findViewById(R.id.clear_filter_button).isEnabled();
	}

	static void check(int position) {
		((ListView) dialog.findViewById(R.id.filter_list)).getChildAt(position).findViewById(R.id.checkBox1).performClick();
	}

	@Test
	public void keywordFilterChecksClearsAndNarrowsSchedule() throws Exception {
		Activity a = open(18);
		assertEquals("[Music false, Opening false, Talks false] false", filter(a, R.id.menuitem_filter));
		// Checking Talks enables clear, and OK narrows the schedule to Poetry Hour alone.
		check(2);
		assertEquals("[Music false, Opening false, Talks true] true", checks());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[Poetry Hour|6/2 2:30 PM|Garden Tent]", rows(a));
		assertEquals("[Music false, Opening false, Talks true] true", filter(a, R.id.menuitem_filter));
		// Clear unchecks every box and disables itself; OK then brings back all the events.
		dialog.findViewById(R.id.clear_filter_button).performClick();
		assertEquals("[Music false, Opening false, Talks false] false", checks());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ALL, rows(a));
	}

	@Test
	public void locationFilterLogsChecksAndNarrowsSchedule() throws Exception {
		Activity a = open(18);
		assertEquals("[Main Stage false, Garden Tent false] false", filter(a, R.id.menuitem_locations));
		check(0);
		// Checking a box logs a hit at once, before OK, labelled "location/checked".
		assertEquals("Main Stage/true", lastHit().get("label"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[Opening Concert, Jazz Night]", names(a));
		assertEquals("[Main Stage true, Garden Tent false] true", filter(a, R.id.menuitem_locations));
		dialog.findViewById(R.id.clear_filter_button).performClick();
		assertEquals("[Main Stage false, Garden Tent false] false", checks());
	}
}
