/*
 * Robolectric tests of MenuAdapter rows inside MenuActivity. They cover what each row shows, how
 * name size follows saved text options, how the favourite star flips and logs, and how bookmark
 * rows report deletes. open() starts item 7's menu and drains the looper. row() forces a layout so
 * child views exist, and v() finds views inside a row. Some tests build a MenuAdapter by hand,
 * call init with a menu type and put it into the same ListView, so later rows come from it.
 * Favourite state is read back through ItemManager, and logging through the analytics tracker's
 * recorded hits.
 */
package com.zenvevia.amp.lib.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.TestContent;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.web.Bookmark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

	static Activity open(int itemId) {
		Activity a = Robolectric.buildActivity(MenuActivity.class,
				LibraryApplication.getNavigationManager().getIntentForItem(itemId)).setup().get();
		// Draining the main looper lets work the menu posts fill the list before rows are read.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Lays the list out and returns row i. */
	public static View row(Activity a, int i) {
		// A ListView has no children until it is measured and laid out. A 480 by 2000 pixel box is
		// tall enough that child i here is position i, because the first visible position is 0.
		ListView list = (ListView) a.findViewById(R.id.menu_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i);
	}

	static View v(View row, int id) {
		return row.findViewById(id);
	}

	@Test
	public void listMenuShowsRowsAndTapOpensItem() {
		Activity a = open(7);
		ListView list = (ListView) a.findViewById(R.id.menu_list);
		assertEquals(4, list.getCount());
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.menu_list_container)).getChildCount());
		// Row 0 is item 8, Artists. It shows the image, next arrow and subtitle link, keeps the
		// play icon invisible but laid out, and limits the name to one line.
		View artists = row(a, 0);
		assertEquals("Artists", ((TextView) v(artists, R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, v(artists, R.id.image).getVisibility());
		assertEquals(View.VISIBLE, v(artists, R.id.nextarrow).getVisibility());
		assertEquals(View.INVISIBLE, v(artists, R.id.image_play_iv).getVisibility());
		TextView link = (TextView) v(artists, R.id.link);
		assertEquals(View.VISIBLE, link.getVisibility());
		assertEquals("Who plays when", link.getText().toString());
		assertEquals(1, ((TextView) v(artists, R.id.name)).getMaxLines());

		// Row 1 shows the play icon, has no link, and lets the name take two lines.
		View podcast = row(a, 1);
		assertEquals(View.VISIBLE, v(podcast, R.id.image_play_iv).getVisibility());
		assertEquals(View.GONE, v(podcast, R.id.link).getVisibility());
		assertEquals(2, ((TextView) v(podcast, R.id.name)).getMaxLines());

		// A subtitle removed: the recycled row hides and clears its link.
		TestContent.setExtra(8, "Subtitle", null);
		// invalidateViews makes the adapter bind the existing row views again instead of new ones.
		list.invalidateViews();
		link = (TextView) v(row(a, 0), R.id.link);
		assertEquals(View.GONE, link.getVisibility());
		assertEquals("", link.getText().toString());

		// Tapping position 3 starts an activity whose Id extra is 12, the item on that row.
		list.performItemClick(row(a, 3), 3, 3);
		assertEquals(12, shadowOf(a).getNextStartedActivity().getIntExtra("Id", -1));
	}

	@Test
	public void menuSizeLargePicksSizeOfSavedTextOption() throws Exception {
		TestContent.setAppDomain("MenuSizeSmall", "11");
		TestContent.setAppDomain("MenuSizeMedium", "22");
		TestContent.setAppDomain("MenuSizeLarge", "33");
		Activity a = open(7);
		// With no saved option, the name uses MenuSizeMedium, 22 sp. sp() converts it to pixels,
		// the unit getTextSize returns.
		assertEquals(sp(a, 22), ((TextView) v(row(a, 0), R.id.name)).getTextSize(), 0.01);
		for (String[] option : new String[][] {{"small", "11"}, {"large", "33"}}) {
			// commit() writes synchronously, so the rebind below already sees the option: small
			// gives 11 sp and large gives 33 sp.
			a.getSharedPreferences("ttt_prefs", 0).edit().putString("savedTextOption", option[0]).commit();
			((ListView) a.findViewById(R.id.menu_list)).invalidateViews();
			assertEquals(option[0], sp(a, Integer.parseInt(option[1])),
					((TextView) v(row(a, 0), R.id.name)).getTextSize(), 0.01);
		}
	}

	static float sp(Activity a, int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, a.getResources().getDisplayMetrics());
	}

	@Test
	public void starFlipsFavouriteAndLogsAndMyFavouritesListsThem() {
		Activity a = open(7);
		// Each click toggles item 8 in ItemManager and swaps the star's background between
		// un_favorite and favorite. It logs AddToFavorites or RemoveFromFavorites, labelled with
		// the item name.
		View star = v(row(a, 0), R.id.favorite);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertEquals(R.mipmap.un_favorite, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		assertTrue(ItemManager.itemIsFavorite(8));
		assertEquals(R.mipmap.favorite, shadowOf(star.getBackground()).getCreatedFromResId());
		assertEquals("AddToFavorites", lastHit().get("action"));
		assertEquals("Artists", lastHit().get("label"));
		star.performClick();
		assertFalse(ItemManager.itemIsFavorite(8));
		assertEquals(R.mipmap.un_favorite, shadowOf(star.getBackground()).getCreatedFromResId());
		assertEquals("RemoveFromFavorites", lastHit().get("action"));
		// Item 8 was toggled twice and is off again, so only item 11, Food on row 2, is a
		// favourite. Item 13's menu therefore lists exactly that one.
		v(row(a, 2), R.id.favorite).performClick();

		Activity favourites = open(13);
		ListView list = (ListView) favourites.findViewById(R.id.menu_list);
		assertEquals(1, list.getCount());
		assertEquals("Food", ((Item) list.getItemAtPosition(0)).getName());

		// A favourites-type menu with favourites enabled uses the same star.
		MenuAdapter adapter = new MenuAdapter(a);
		// Item 8 is off at this point, so one click on row 0's star in the hand-built FAVORITE
		// adapter turns it on.
		adapter.init(a, ItemManager.getItemForId(7), ItemManager.getMenuItems(7), MenuAdapter.MenuType.FAVORITE);
		((ListView) a.findViewById(R.id.menu_list)).setAdapter(adapter);
		v(row(a, 0), R.id.favorite).performClick();
		assertTrue(ItemManager.itemIsFavorite(8));
	}

	static Map<String, String> lastHit() {
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(LibraryApplication.context)
				.getTracker(LibraryApplication.context.getString(R.string.google_analytics_global_key)).getHits();
		// Returns the newest hit; with no hits, get(-1) throws IndexOutOfBoundsException.
		return hits.get(hits.size() - 1);
	}

	@Test
	public void customFavouriteIconsShowStoredStateAndFlip() throws Exception {
		// Custom icon names make the star show drawables as the ImageView's image. Item 11 starts
		// as a favourite, so its row shows FavoriteIcon while item 8's row shows UnFavoriteIcon.
		TestContent.setAppDomain("FavoriteIcon", "menu_play_marker");
		TestContent.setAppDomain("UnFavoriteIcon", "delete_btn");
		ItemManager.setFavorite(11, true);
		Activity a = open(7);
		ImageView food = (ImageView) v(row(a, 2), R.id.favorite);
		ImageView artists = (ImageView) v(row(a, 0), R.id.favorite);
		assertEquals(R.drawable.menu_play_marker, shadowOf(food.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.delete_btn, shadowOf(artists.getDrawable()).getCreatedFromResId());
		// The click turns item 11 off and swaps its drawable to the unfavourite icon.
		food.performClick();
		assertFalse(ItemManager.itemIsFavorite(11));
		assertEquals(R.drawable.delete_btn, shadowOf(food.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bookmarkRowsShowUrlAndDeleteArrowReportsPosition() {
		Activity a = open(7);
		final List<Integer> toggled = new ArrayList<Integer>();
		MenuAdapter adapter = new MenuAdapter(a);
		List<Item> bookmarks = new ArrayList<Item>(Arrays.asList(new Bookmark(101, "Site", "https://example.org/a"),
				new Bookmark(102, "Tickets", "https://example.org/b")));
		// The BOOKMARK type takes a BookmarkDelegate. Tapping a row's delete arrow calls
		// toggleBookmark with that row's position, here 1.
		adapter.init(a, ItemManager.getItemForId(7), bookmarks, MenuAdapter.MenuType.BOOKMARK,
				new MenuAdapter.BookmarkDelegate() {
					public void toggleBookmark(int position) {
						toggled.add(position);
					}
				});
		ListView list = (ListView) a.findViewById(R.id.menu_list);
		list.setAdapter(adapter);
		// A bookmark row shows its URL as the link, hides the image and draws delete_btn in place
		// of the next arrow.
		View tickets = row(a, 1);
		TextView link = (TextView) v(tickets, R.id.link);
		assertEquals(View.VISIBLE, link.getVisibility());
		assertEquals("https://example.org/b", link.getText().toString());
		assertEquals(View.GONE, v(tickets, R.id.image).getVisibility());
		assertEquals(R.drawable.delete_btn, shadowOf(((ImageView) v(tickets, R.id.nextarrow)).getDrawable()).getCreatedFromResId());
		v(tickets, R.id.nextarrow).performClick();
		assertEquals(Arrays.asList(1), toggled);
	}
}
