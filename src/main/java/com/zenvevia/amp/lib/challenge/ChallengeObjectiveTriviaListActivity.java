/*
 * Hosts ChallengeObjectiveTriviaListFragment and recreates or redirects itself when refreshView is
 * called. onCreate keeps the launch extras in a static Bundle so refreshView can reread the item
 * id and re-deliver the same extras, and onPause and onResume track whether the activity is in the
 * foreground. An item id of 0 sends a top-level screen to the first root item and closes others.
 * Otherwise the activity restarts itself only while it is in the foreground.
 */
package com.zenvevia.amp.lib.challenge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;

import java.util.List;

@SuppressLint("NewApi")
public class ChallengeObjectiveTriviaListActivity extends AmpFragmentActivity {
	private final static String TAG = ChallengeObjectiveTriviaListActivity.class.getName();
	/**
	 * Static, so it is shared by all instances and holds the extras of the most recent onCreate.
	 */
	private static Bundle savedExtras;
	private boolean onPauseCalled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ChallengeObjectiveTriviaListFragment fragment = new ChallengeObjectiveTriviaListFragment();
		super.onCreate(savedInstanceState, fragment);
		this.setTitle(getIntent().getStringExtra("Name"));
		ChallengeObjectiveTriviaListActivity.savedExtras = this.getIntent().getExtras();
	}

	public int getRootId() {
		// Defaults to 0 when the intent has no "Id" extra.
		return getIntent().getIntExtra("Id", 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish();
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		onPauseCalled = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		onPauseCalled = true;
	}

	/** Reload the view at any time **/
	@Override
	protected void refreshView() {
		if (ChallengeObjectiveTriviaListActivity.savedExtras != null) {
			Log.d(TAG, "refreshView called");
			int itemId = ChallengeObjectiveTriviaListActivity.savedExtras.getInt("Id");
			Log.d(TAG, "itemId=" + itemId);
			Item item = ItemManager.getItemForId(itemId);
			Log.d(TAG, "item=" + item);
			// When the looked-up item has id 0, this branch leaves the screen.
			if (item.getId() == 0) {
				boolean isTopLevel = getIntent().getBooleanExtra("IsTopLevel", false);
				Log.d(TAG, "isTopLevel=" + isTopLevel);
				if (isTopLevel) {
					List<Item> rootItems = ItemManager.getRootItems();
					// getRootItems must return at least one item, or get(0) throws.
					Log.d(TAG, "rootItems.get(0)=" + rootItems.get(0));
					Intent intent = navManager.getIntentForItem(rootItems.get(0));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("IsTopLevel", true);
					intent.putExtra("Item", rootItems.get(0));
					finish();
					startActivity(intent);
				}
				else {
					this.finish();
				}
			}
			else {
				// Do not recreate this activity if onPause() called it
				if (!onPauseCalled) {
					Log.d(TAG, "onPauseCalled in the view");
					
					// Restarts itself with the same extras, and CLEAR_TOP removes any copies above
					// it in the task.
					Intent intent = new Intent(this, ChallengeObjectiveTriviaListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(savedExtras);
					this.finish();
					startActivity(intent);
				}
				else {
					Log.d(TAG, "onPauseCalled not in the view");
				}
			}
		}
	}
}
