/*
 * Checks how AmpFragment subclasses build their view from item extras, app domain settings and
 * resource defaults. These cover background colour or image, text colour, the info and SOS bar,
 * static menu headers, and timed page events. Most tests open item 1 in a new PageActivity after
 * changing content through TestContent, because settings are read when the view is built. Image
 * backgrounds arrive asynchronously through ImageLoader, so awaitBitmapBackground polls while
 * running the main looper. Page timing is observed through FlurryAgent's open and ended timed
 * events and BugSenseHandler's breadcrumbs.
 */
package com.zenvevia.amp.lib.base;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.MenuActivity;
import com.zenvevia.amp.lib.schedule.ScheduleActivity;
import com.zenvevia.amp.lib.web.PageActivity;
import com.zenvevia.amp.lib.web.PageFragment;
import com.zenvevia.amp.lib.web.WebViewManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AmpFragmentTest {

	/**
	 * Default app background. It is the same value as 0xFFF4F1EA, which the gradient fallback is
	 * compared against.
	 */
	private static final int APP_BG = Color.rgb(244, 241, 234);

	private static Intent intent(int id) {
		return LibraryApplication.getNavigationManager().getIntentForItem(id);
	}

	private static AmpFragment fragment(AppCompatActivity a) {
		return (AmpFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Always builds a PageActivity, whatever class the intent names, and returns the fragment in
	 * its fragment_container.
	 */
	private static AmpFragment open(Intent i) {
		return fragment(Robolectric.buildActivity(PageActivity.class, i).setup().get());
	}

	private static int bgColor(Intent i) {
		// Casts to ColorDrawable, so a test fails here with a ClassCastException if the background
		// is an image or a gradient.
		return ((ColorDrawable) open(i).getView().getBackground()).getColor();
	}

	private static void awaitBitmapBackground(View v) throws InterruptedException {
		// Polls up to 400 times 25 ms, about 10 seconds, for the image loader to deliver the
		// bitmap.
		for (int n = 0; n < 400 && !(v.getBackground() instanceof BitmapDrawable); n++) {
			Thread.sleep(25);
			// Load results are posted to the main looper, so it must be idled after each sleep or
			// the background never changes.
			ShadowLooper.idleMainLooper();
		}
		assertTrue(v.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void pageShowsContentAsStyledHtml() {
		WebView wv = (WebView) open(intent(1)).getView().findViewById(R.id.page_wv);
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		// The page must load exactly the HTML that WebViewManager builds for item 1's content with
		// these arguments.
		assertEquals(new WebViewManager(1).getHtmlContent(null, ItemManager.getItemForId(1).getContent(), false, "page"), html);
		assertTrue(html.contains("<h1>Welcome</h1>") && html.contains("color:rgba(34,34,34,1.000)"));
	}

	@Test
	public void backgroundFromArguments() throws Exception {
		assertEquals(APP_BG, bgColor(intent(1)));
		// "255,128,0" is read as red, green, blue.
		TestContent.setExtra(1, "backgroundcolor", "255,128,0");
		assertEquals(Color.rgb(255, 128, 0), bgColor(intent(1)));
		TestContent.setExtra(1, "backgroundcolor", "a,b,c");
		// "a,b,c" cannot be parsed, so the background falls back to the app colour.
		assertEquals(APP_BG, bgColor(intent(1)));
		TestContent.setExtra(1, "bgimagepath", "assets://icon.png");
		// An item image path turns the background into a bitmap once the asset loads.
		awaitBitmapBackground(open(intent(1)).getView());
	}

	@Test
	public void backgroundImageLoadSurvivesGarbageCollection() throws Exception {
		ImageLoader.getInstance().clearMemoryCache();
		// Pausing the loader keeps the load pending while the collections run. The background must
		// still be set after resume, so the pending load must not lose its view.
		ImageLoader.getInstance().pause();
		TestContent.setAppDomain("bgimagepath", "assets://icon.png");
		View view = open(intent(1)).getView();
		for (int i = 0; i < 3; i++) {
			System.gc();
		}
		ImageLoader.getInstance().resume();
		awaitBitmapBackground(view);
	}

	@Test
	public void backgroundFromAppDomainThenDefault() throws Exception {
		TestContent.setAppDomain("bgimagepath", "assets://icon.png");
		// An image path in the app domain gives a bitmap background when the item has none.
		awaitBitmapBackground(open(intent(1)).getView());
		TestContent.setAppDomain("usebackgroundcolor", "true");
		// With usebackgroundcolor set, the app colour is used instead of the image.
		assertEquals(APP_BG, bgColor(intent(1)));
		TestContent.setAppDomain("backgroundcolor", null);
		TestContent.setAppDomain("bgimagepath", null);
		// With both colour and image removed, the view gets a GradientDrawable in the default app
		// colour.
		GradientDrawable d = (GradientDrawable) open(intent(1)).getView().getBackground();
		assertEquals(0xFFF4F1EA, d.getColor().getDefaultColor());
	}

	@Test
	public void infoBarShowsInfoAndSosButtons() throws Exception {
		AmpFragment f = open(intent(1));
		View v = f.getView();
		assertEquals(VISIBLE, v.findViewById(R.id.info_bar).getVisibility());
		assertEquals(VISIBLE, v.findViewById(R.id.info_button).getVisibility());
		// Without the SOS flag the alert button is INVISIBLE, not GONE, so it still takes up space
		// in the bar.
		assertEquals(INVISIBLE, v.findViewById(R.id.alert_button).getVisibility());
		v.findViewById(R.id.info_button).performClick();
		Intent info = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), info.getComponent().getClassName());
		// Tapping info opens a PageActivity whose "Content" is item 1's "information" extra.
		assertEquals(ItemManager.getItemForId(1).getItemExtraProperty("information"), info.getStringExtra("Content"));

		TestContent.setExtra(1, "information", " ");
		// Information that is only whitespace counts as none, and the whole bar is GONE.
		assertEquals(GONE, open(intent(1)).getView().findViewById(R.id.info_bar).getVisibility());
		v = open(intent(1).putExtra("showSOS", true)).getView();
		assertEquals(VISIBLE, v.findViewById(R.id.info_bar).getVisibility());
		// With showSOS the bar stays visible for the alert button, while the info button is
		// hidden.
		assertEquals(INVISIBLE, v.findViewById(R.id.info_button).getVisibility());
		assertEquals(VISIBLE, v.findViewById(R.id.alert_button).getVisibility());
		v.findViewById(R.id.alert_button).performClick(); // is_pbn is false
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void scheduleRowsTakeItemTextColor() {
		TestContent.setExtra(18, "ItemTextColor", "10,20,30");
		AppCompatActivity a = Robolectric.buildActivity(ScheduleActivity.class, intent(18)).setup().get();
		ShadowLooper.idleMainLooper();
		// The row colour comes from item 18's ItemTextColor extra, so schedule rows follow the
		// same rule as other fragments.
		assertEquals(Color.rgb(10, 20, 30), ((TextView) a.findViewById(R.id.event_name)).getCurrentTextColor());
	}

	@Test
	public void textColorFallsBackToAppDomainThenResource() throws Exception {
		// A blank item value does not count, so the app domain colour is used.
		TestContent.setExtra(1, "ItemTextColor", " ");
		TestContent.setAppDomain("ItemTextColor", "1,2,3");
		AmpFragment f = open(intent(1));
		TextView tv = new TextView(f.getActivity());
		f.setTextColor(tv);
		assertEquals(Color.rgb(1, 2, 3), tv.getCurrentTextColor());
		TestContent.setAppDomain("ItemTextColor", null);
		f.setTextColor(tv);
		// With neither setting present, the colour comes from resources, the same 34,34,34 that
		// the page HTML uses.
		assertEquals(0xFF222222, tv.getCurrentTextColor());
	}

	@Test
	public void menuWithContentGetsWebViewHeaderThenReusesDetachedOne() {
		// Item 7 has content, so its menu gets a WebView header as the first child of the list
		// container.
		AppCompatActivity a = Robolectric.buildActivity(MenuActivity.class, intent(7)).setup().get();
		ViewGroup c = (ViewGroup) a.findViewById(R.id.menu_list_container);
		WebView h = (WebView) c.getChildAt(0);
		assertTrue(shadowOf(h).getLastLoadDataWithBaseURL().data.contains("Artists, talks and food."));
		AmpFragment f = fragment(a);
		Item item = ItemManager.getItemForId(7);
		c.removeView(h);
		FrameLayout other = new FrameLayout(a);
		// Once detached, the existing header WebView is reused rather than created again.
		f.setupStaticHeader(other, item);
		assertSame(h, other.getChildAt(0));
		f.setupStaticHeader(c, item);
		// The old WebView now has a parent, so a new header is created for c.
		assertNotSame(h, c.getChildAt(0));
	}

	@Test
	public void imageHeaderIsScaledByHeaderHeight() {
		TestContent.setExtra(7, "headertype", "Image");
		TestContent.setExtra(7, "headerheight", "100");
		AppCompatActivity a = Robolectric.buildActivity(MenuActivity.class, intent(7)).setup().get();
		View h = ((ViewGroup) a.findViewById(R.id.menu_list_container)).getChildAt(0);
		assertTrue(h instanceof ImageView);
		// The height scales from a 320-wide base with rounding: a screen width of 480 gives 100 *
		// 480 / 320 + 0.5 = 150.5, truncated to 150.
		assertEquals((int) (100.0 * LibraryApplication.getScreenWidth() / 320 + 0.5), h.getLayoutParams().height);
	}

	@Test
	public void pageResumeAndPauseLogStartAndEnd() {
		FlurryAgent.endedTimedEvents.clear();
		Intent i = intent(1).putExtra("Name", "Pairing");
		ActivityController<PageActivity> c = Robolectric.buildActivity(PageActivity.class, i).setup();
		// A normal page opens a timed event named by its "Name" extra when it resumes and ends it
		// on pause.
		assertTrue(FlurryAgent.openTimedEvents.contains("Pairing"));
		c.pause();
		assertFalse(FlurryAgent.openTimedEvents.contains("Pairing"));
		assertTrue(FlurryAgent.endedTimedEvents.contains("Pairing"));
	}

	@Test
	public void tabPageLogsOnlyWhileShowing() {
		FlurryAgent.endedTimedEvents.clear();
		Intent i = intent(1).putExtra("Name", "Tab").putExtra("isTab", true);
		ActivityController<PageActivity> c = Robolectric.buildActivity(PageActivity.class, i).setup();
		// A tab page ignores resume and pause. Its timed event follows setIsShowing and
		// setIsHidden instead.
		assertFalse(FlurryAgent.openTimedEvents.contains("Tab"));
		c.pause();
		assertFalse(FlurryAgent.endedTimedEvents.contains("Tab"));
		AmpFragment f = fragment(c.get());
		f.setIsShowing();
		assertTrue(FlurryAgent.openTimedEvents.contains("Tab"));
		f.setIsHidden();
		assertFalse(FlurryAgent.openTimedEvents.contains("Tab"));

		// Marked showing before it is created: one page start, when it resumes.
		c.resume();
		PageFragment g = new PageFragment();
		g.setArguments(i.getExtras());
		g.setIsShowing();
		// Marking the fragment as showing before it has a view starts nothing yet.
		assertFalse(FlurryAgent.openTimedEvents.contains("Tab"));
		int starts = Collections.frequency(BugSenseHandler.breadcrumbs, "Tab");
		c.get().getSupportFragmentManager().beginTransaction().add(g, null).commitNow();
		assertTrue(FlurryAgent.openTimedEvents.contains("Tab"));
		// Committing into the resumed activity starts the page once, which the single extra
		// breadcrumb confirms.
		assertEquals(starts + 1, Collections.frequency(BugSenseHandler.breadcrumbs, "Tab"));
	}
}
