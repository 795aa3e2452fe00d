/*
 * Robolectric tests of the tabbed menu screens: ToggleMenuActivity, and MainActivity, which
 * select(home, …) requires to be a ToggleMenuActivity. They check which page each tab shows,
 * Flurry and Google Analytics logging, divider and tab-mode layout, page reloads on tab change and
 * the floating-button tab. They also check the data-collection form gate, the response to content
 * reloads and downloaded tab icons. Helpers open a screen with setup and then drain the main
 * looper; select() picks a tab, drains again and returns visibleFragment. Content edits through
 * TestContent change what later opens in the same test see.
 */
package com.zenvevia.amp.lib.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.MainActivity;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormActivity;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.web.PageActivity;
import com.zenvevia.amp.lib.web.PageFragment;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToggleMenuTest {

	@Before
	public void freshAnalytics() {
		// A new manager forgets page views still open from earlier tests and makes a new GA tracker.
		AnalyticsManager.sharedInstance = new AnalyticsManager();
	}

	@Test
	public void homeTabsOpenTheirScreensAndLogPageViews() {
		MainActivity home = home();
		Tracker ga = GoogleAnalytics.getInstance(home).getTracker(home.getString(R.string.google_analytics_global_key));
		String[] screens = {"PageFragment", "NestedToggleMenuFragment", "MenuFragment", "MenuFragment",
				"ChallengeInstructionsFragment", "ScheduleFragment", "MyScheduleFragment", "GpsMapFragment"};
		List<Item> roots = ItemManager.getRootItems();
		// k runs from 1 to size and i = k % size, so tabs are visited in the order 1 to size-1 and
		// then 0. Tab 0 is already selected when home opens, so selecting it first would only
		// reselect it; coming back from the last tab changes the page.
		for (int k = 1; k <= roots.size(); k++) {
			int i = k % roots.size();
			Item item = roots.get(i);
			// Clearing Flurry events and noting the GA hit count limits the checks to logging
			// caused by this selection.
			FlurryAgent.events.clear();
			int hits = ga.getHits().size();
			select(home, i);
			assertEquals(screens[i], page(home, item.getId()).getClass().getSimpleName());
			boolean flurry = false, screen = false;
			for (FlurryAgent.LoggedEvent e : FlurryAgent.events) {
				// A timed Flurry event named after the item and a GA hit with that screenName must
				// both appear.
				flurry |= e.timed && e.name.equals(item.getName());
			}
			for (Map<String, String> hit : ga.getHits().subList(hits, ga.getHits().size())) {
				screen |= item.getName().equals(hit.get("screenName"));
			}
			assertTrue(item.getName(), flurry && screen);
		}
	}

	@Test
	public void homeBarSitsAtBottomScrollsAndShowsSubtitles() {
		MainActivity home = home();
		// The home bar sits at the bottom, with the bottom divider shown and the top one hidden,
		// and it scrolls. Tab 0 shows its subtitle; tab 1 hides its subtitle view.
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_bottom_divider).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.iv_top_divider).getVisibility());
		assertEquals(TabLayout.MODE_SCROLLABLE, tabs(home).getTabMode());
		TextView subtitle = (TextView) tabs(home).getTabAt(0).getCustomView().findViewById(R.id.tv_subtitle);
		assertEquals(View.VISIBLE, subtitle.getVisibility());
		assertEquals("Start here", subtitle.getText().toString());
		assertEquals(View.GONE, tabs(home).getTabAt(1).getCustomView().findViewById(R.id.tv_subtitle).getVisibility());
	}

	@Test
	public void toggleMenuAtTopWithNestedTabsEndsPageViewOfLeftTab() {
		// Item 2 opens as a non-home menu, with a top divider, fixed tabs and a PageFragment on
		// tab 0.
		ToggleMenuActivity menu = open(2);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_top_divider).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.iv_bottom_divider).getVisibility());
		assertEquals(TabLayout.MODE_FIXED, tabs(menu).getTabMode());
		Fragment venues = menu.visibleFragment;
		assertTrue(venues instanceof PageFragment);
		// Switching to the nested tab must end the timed Flurry event named by the left page's
		// Name argument.
		FlurryAgent.endedTimedEvents.clear();
		assertTrue(select(menu, 1) instanceof NestedToggleMenuFragment);
		assertTrue(FlurryAgent.endedTimedEvents.contains(venues.getArguments().getString("Name")));
	}

	@Test
	public void favoritableItemsReloadPagesOnTabChange() {
		// Without hasfavoritableitems, tab pages survive a tab change. Setting it on item 3 makes
		// item 2's menu rebuild them.
		assertFalse(reloads(open(2)));
		TestContent.setExtra(3, "hasfavoritableitems", "true");
		assertTrue(reloads(open(2)));
		// Item 7 no longer says so, but the myfavorites item after it still does.
		TestContent.setExtra(7, "hasfavoritableitems", "false");
		assertTrue(reloads(home()));
	}

	@Test
	public void floatingButtonItemGetsNoTab() throws Exception {
		// The floating-button item 7 gets no home tab, which leaves 7 tabs. The Favorites tab at
		// index 2 shows item 13 as a MenuFragment.
		TestContent.setAppDomain("showfloatingbutton", "true");
		TestContent.setAppDomain("floatingbuttonitemid", "7");
		MainActivity home = home();
		assertEquals(7, tabs(home).getTabCount());
		assertEquals("Favorites", ((TextView) tabs(home).getTabAt(2).getCustomView().findViewById(R.id.tv_title)).getText());
		select(home, 2);
		assertTrue(page(home, 13) instanceof MenuFragment);
	}

	@Test
	public void dataCollectionFormShowsUntilSubmittedAndBackClosesOpener() {
		// A form id on item 2 makes the menu start DataCollectionFormActivity for result, with
		// request code 3676.
		TestContent.setExtra(2, "UserDataCollectionFormId", "12");
		ToggleMenuActivity menu = open(2);
		IntentForResult form = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(3676, form.requestCode);
		assertEquals(DataCollectionFormActivity.class.getName(), form.intent.getComponent().getClassName());
		Activity back = Robolectric.buildActivity(DataCollectionFormActivity.class, form.intent).setup().get();
		back.onBackPressed();
		// The form's result after Back is handed back to the menu, which then finishes. A
		// PageActivity opener does the same on RESULT_BACK.
		shadowOf(menu).receiveResult(form.intent, shadowOf(back).getResultCode(), null);
		assertTrue(menu.isFinishing());

		TestContent.setExtra(3, "UserDataCollectionFormId", "12");
		Activity page = Robolectric.buildActivity(PageActivity.class, intent(3)).setup().get();
		form = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(DataCollectionFormActivity.class.getName(), form.intent.getComponent().getClassName());
		shadowOf(page).receiveResult(form.intent, DataCollectionFormActivity.RESULT_BACK, null);
		assertTrue(page.isFinishing());

		// Submitting sets RESULT_OK and stores true under the id in DataCollectionSubmitted. After
		// that, item 2 starts no form.
		Activity submit = Robolectric.buildActivity(DataCollectionFormActivity.class, form.intent).setup().get();
		submit.findViewById(R.id.data_collection_form_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		assertTrue(submit.getSharedPreferences("DataCollectionSubmitted", Context.MODE_PRIVATE).getBoolean("12", false));
		assertNull(shadowOf(open(2)).getNextStartedActivityForResult());

		// With the record cleared, id 0 shows no form either.
		submit.getSharedPreferences("DataCollectionSubmitted", Context.MODE_PRIVATE).edit().clear().commit();
		TestContent.setExtra(2, "UserDataCollectionFormId", "0");
		TestContent.setExtra(3, "UserDataCollectionFormId", "0");
		assertNull(shadowOf(open(2)).getNextStartedActivityForResult());

		// A form id that is not a number, or no extras at all, shows no form.
		TestContent.setExtra(2, "UserDataCollectionFormId", "abc");
		TestContent.setExtra(3, "UserDataCollectionFormId", "abc");
		assertNull(shadowOf(open(2)).getNextStartedActivityForResult());
		assertNull(shadowOf(Robolectric.buildActivity(PageActivity.class, intent(3)).setup().get()).getNextStartedActivityForResult());
		// A ToggleMenuActivity built with no intent shows one tab per root item.
		ToggleMenuActivity bare = idle(Robolectric.buildActivity(ToggleMenuActivity.class).setup().get());
		assertEquals(ItemManager.getRootItems().size(), tabs(bare).getTabCount());
	}

	@Test
	public void reloadRelaunchesMenuInFrontAndClosesOneWhoseItemIsGone() throws Exception {
		// Loading content while a menu is resumed finishes it and starts a new ToggleMenuActivity
		// with the same Id, 2.
		ActivityController<ToggleMenuActivity> front = Robolectric.buildActivity(ToggleMenuActivity.class, intent(2)).setup();
		ItemManager.loadContent(front.get());
		ShadowLooper.idleMainLooper();
		assertTrue(front.get().isFinishing());
		Intent again = shadowOf(front.get()).getNextStartedActivity();
		assertEquals(ToggleMenuActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("Id", 0));
		front.destroy();

		// A paused menu keeps running when content loads.
		ActivityController<ToggleMenuActivity> paused = Robolectric.buildActivity(ToggleMenuActivity.class, intent(2)).setup().pause();
		ItemManager.loadContent(paused.get());
		ShadowLooper.idleMainLooper();
		assertFalse(paused.get().isFinishing());
		paused.stop().destroy();

		// Only the top-level one of the two menus whose item is gone starts a screen: the first root item.
		JSONObject content = ItemManager.getContent();
		content.getJSONArray("items").remove(1);
		ToggleMenuActivity gone = Robolectric.buildActivity(ToggleMenuActivity.class, intent(2)).setup().get();
		ToggleMenuActivity top = Robolectric.buildActivity(ToggleMenuActivity.class,
				intent(2).putExtra("IsTopLevel", true)).setup().get();
		ItemManager.loadContent(top, content);
		ShadowLooper.idleMainLooper();
		// Both menus finish. The null from the second getNextStartedActivity shows that the
		// top-level menu started exactly one activity, PageActivity for Id 1.
		assertTrue(gone.isFinishing() && top.isFinishing());
		Intent first = shadowOf(top).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(1, first.getIntExtra("Id", 0));
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void iconTabsSwapOnPaging() throws Exception {
		// Each entry ends with a comma, so a + a lists two selected icons and b + b two unselected
		// ones.
		String a = "file:///android_asset/tab_selected.png,", b = "file:///android_asset/tab_unselected.png,";
		TestContent.setExtra(2, "ToggleMenuSelectedImages", a + a);
		TestContent.setExtra(2, "ToggleMenuUnselectedImages", b + b);
		ToggleMenuActivity menu = open(2);
		// Tab 0 starts on its selected icon and tab 1 on its unselected one; selecting tab 1 swaps
		// both.
		TabLayout tabs = iconTabs(menu, 2);
		assertSame(menu.selectedTabIcons.get(0), icon(tabs, 0));
		assertSame(menu.unselectedTabIcons.get(1), icon(tabs, 1));
		select(menu, 1);
		assertSame(menu.unselectedTabIcons.get(0), icon(tabs, 0));
		assertSame(menu.selectedTabIcons.get(1), icon(tabs, 1));

		// One selected icon for two tabs, and more unselected icons than tabs.
		TestContent.setExtra(2, "ToggleMenuSelectedImages", a);
		TestContent.setExtra(2, "ToggleMenuUnselectedImages", b + b + b);
		menu = open(2);
		tabs = iconTabs(menu, 3);
		// With only one selected icon, both tabs show unselected icons after tab 1 is selected.
		select(menu, 1);
		assertSame(menu.unselectedTabIcons.get(0), icon(tabs, 0));
		assertSame(menu.unselectedTabIcons.get(1), icon(tabs, 1));
	}

	/** Waits for both icon downloads (the unselected one, of n images, runs last) to put their views on the tabs. */
	private static TabLayout iconTabs(ToggleMenuActivity menu, int n) throws InterruptedException {
		TabLayout tabs = tabs(menu);
		// Polls up to 500 times with 10 ms sleeps, about five seconds, draining the main looper
		// each round so the downloads' posted results land. It stops once n unselected icons exist
		// and tab 1 has a custom view.
		for (int i = 0; i < 500 && (menu.unselectedTabIcons.size() < n || tabs.getTabAt(1).getCustomView() == null); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// A final pause and drain lets the last posted view update apply before the caller
		// asserts.
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		return tabs;
	}

	private static Object icon(TabLayout tabs, int i) {
		// Callers compare icons by identity with assertSame, so the background Drawable object
		// itself is returned.
		return tabs.getTabAt(i).getCustomView().findViewById(R.id.icon).getBackground();
	}

	private static Intent intent(int itemId) {
		return LibraryApplication.getNavigationManager().getIntentForItem(itemId);
	}

	private static MainActivity home() {
		Intent intent = new Intent(LibraryApplication.context, MainActivity.class).putExtra("IsTopLevel", true);
		return idle(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
	}

	private static ToggleMenuActivity open(int itemId) {
		return idle(Robolectric.buildActivity(ToggleMenuActivity.class, intent(itemId)).setup().get());
	}

	private static <T> T idle(T activity) {
		// Draining posted work makes tabs and pages created after setup exist before the caller
		// reads them.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static TabLayout tabs(Activity activity) {
		return (TabLayout) activity.findViewById(R.id.tab_layout);
	}

	private static Fragment select(ToggleMenuActivity menu, int position) {
		// Selecting the Tab runs the activity's tab listener. Draining the looper lets any posted
		// fragment transaction finish before visibleFragment is read.
		tabs(menu).getTabAt(position).select();
		ShadowLooper.idleMainLooper();
		return menu.visibleFragment;
	}

	private static Fragment page(FragmentActivity activity, int itemId) {
		return page(activity.getSupportFragmentManager(), itemId);
	}

	/** The resumed page of the item, with its view. */
	public static Fragment page(FragmentManager fragments, int itemId) {
		for (Fragment f : fragments.getFragments()) {
			// Only a resumed fragment that has a view and whose Id argument matches is returned;
			// null if none does.
			if (f.isResumed() && f.getView() != null && f.getArguments().getInt("Id") == itemId) {
				return f;
			}
		}
		return null;
	}

	/** Whether changing from the first tab to the second rebuilds the first tab's page. */
	private static boolean reloads(ToggleMenuActivity menu) {
		// The first fragment in the manager's list is taken as tab 0's page. If the tab change
		// rebuilds it, the old instance is removed and isAdded() turns false.
		Fragment first = menu.getSupportFragmentManager().getFragments().get(0);
		select(menu, 1);
		return !first.isAdded();
	}
}
