/*
 * Checks that a notification tap opens the item's screen directly when the item is known. An
 * unknown id goes through LoadingActivity, which keeps the id and then reaches MainActivity.
 */
package com.zenvevia.amp.lib.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvevia.amp.lib.LoadingActivity;
import com.zenvevia.amp.lib.MainActivity;
import com.zenvevia.amp.lib.web.PageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivity2Test {

	@Test
	public void tapOpensItemScreenOrGoesHomeThroughLoading() {
		Activity tap = open(NotificationActivity2.class, new Intent().putExtra("ItemIdToLoad", 3));
		assertTrue(tap.isFinishing());
		Intent page = shadowOf(tap).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		// Item 3 is known, so its screen opens at once with the id passed on as "Id".
		assertEquals(3, page.getIntExtra("Id", 0));

		tap = open(NotificationActivity2.class, new Intent().putExtra("ItemIdToLoad", 999));
		assertTrue(tap.isFinishing());
		Intent loading = shadowOf(tap).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		// Id 999 is not loaded, so LoadingActivity gets it under the same "ItemIdToLoad" key to
		// carry on after loading.
		assertEquals(999, loading.getIntExtra("ItemIdToLoad", 0));
		Activity loader = open(LoadingActivity.class, loading);
		List<String> started = new ArrayList<String>();
		// Collects every activity the loader started, because MainActivity need not be the only or
		// the last one.
		for (Intent next; (next = shadowOf(loader).getNextStartedActivity()) != null; ) {
			started.add(next.getComponent().getClassName());
		}
		assertTrue(started.contains(MainActivity.class.getName()));
	}

	private static Activity open(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
