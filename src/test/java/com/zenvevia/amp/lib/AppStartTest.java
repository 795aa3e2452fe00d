/*
 * Runs a full app start under Robolectric with native graphics on a fixed 360x640 dp xhdpi screen,
 * so layout and drawing use real pixel sizes. The single test builds one MainActivity from the
 * intent that LoadingActivity started. It reuses that activity for the tab titles, the screenshot
 * and the walk into Explore, so these steps must stay in this order. selectNested maps a tab
 * position in a nested TabLayout to the menu's item list, so positions there count only non-header
 * items.
 */
package com.zenvevia.amp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.menu.ToggleMenuTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does, from the manifest's launcher, follows the screens it opens to
 * the home screen, prints the home tabs, writes a screenshot to target/home.png and goes down the
 * Explore tab to the pages of its nested toggle menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void launcherOpensHomeWithRootItemsAsTabs() throws Exception {
		// Asks the package manager for the launcher intent, as the home screen would, instead of
		// naming an activity directly.
		Intent launcher = LibraryApplication.context.getPackageManager()
				.getLaunchIntentForPackage(LibraryApplication.context.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so by the time this returns
		// LoadingActivity has already decided where to go and finished itself.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		assertTrue(loading.isFinishing());
		Intent home = null;
		// Drains every intent LoadingActivity started. The loop stops at the first null, and if
		// several target MainActivity, the last one wins.
		for (Intent next; (next = shadowOf(loading).getNextStartedActivity()) != null; ) {
			if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
				home = next;
			}
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Runs work posted to the main looper during setup, such as tab creation, before the tabs
		// are read.
		ShadowLooper.idleMainLooper();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each tab uses a custom view, so the title is read from its tv_title TextView rather
			// than from the Tab's own text.
			titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_title)).getText().toString());
		}
		List<String> rootNames = new ArrayList<String>();
		for (Item item : ItemManager.getRootItems()) {
			rootNames.add(item.getName());
		}
		System.out.println("Home tabs: " + titles);
		// Tabs must follow getRootItems order one for one, so a missing, extra or reordered tab
		// fails here.
		assertEquals(rootNames, titles);

		View decor = main.getWindow().getDecorView();
		// 720x1280 px is 360x640 dp at the xhdpi density of 2, so the drawing matches the
		// configured screen.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/home.png");

		// Explore > Getting Around > Parking, Transit: a toggle menu inside a home tab keeps its toggle-menu child.
		tabs.getTabAt(1).select();
		ShadowLooper.idleMainLooper();
		// The fragment for item 2 in the activity's fragment manager is the Explore toggle menu,
		// and position 1 of its nested tabs is Getting Around.
		Fragment gettingAround = selectNested(ToggleMenuTest.page(main.getSupportFragmentManager(), 2), 1);
		TabLayout inner = (TabLayout) gettingAround.getView().findViewById(R.id.nested_tab_layout);
		assertEquals("Parking", inner.getTabAt(0).getText());
		assertEquals("Transit", inner.getTabAt(1).getText());
		// Selecting position 1 inside Getting Around must show the page whose "Name" argument is
		// Transit.
		assertEquals("Transit", selectNested(gettingAround, 1).getArguments().getString("Name"));
	}

	/** Picks a tab of a nested toggle menu and returns the page it shows. */
	private static Fragment selectNested(Fragment menu, int position) {
		((TabLayout) menu.getView().findViewById(R.id.nested_tab_layout)).getTabAt(position).select();
		// The tab change commits the page fragment through the looper, so the page is only
		// findable after idling.
		ShadowLooper.idleMainLooper();
		// Position indexes getMenuItemsNoHeaders, so header rows in the menu never shift the tab
		// positions.
		Item item = ItemManager.getMenuItemsNoHeaders(menu.getArguments().getInt("Id")).get(position);
		// The shown page is looked up in the menu's child fragment manager, because nested pages
		// belong to the menu fragment and not to the activity.
		return ToggleMenuTest.page(menu.getChildFragmentManager(), item.getId());
	}
}
