package com.zenvevia.amp.lib.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.datacollection.DataCollectionFormActivity;
import com.zenvevia.amp.lib.di.ActivityComponent;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.di.HasApplicationComponent;
import com.zenvevia.amp.lib.item.ItemManager;

import javax.inject.Inject;

/**
 * Base of the app's screens: the shared layout (fragment container, tab bar, pager and ad
 * container), the activity component, and a refresh whenever the content is reloaded.
 */
public class AmpFragmentActivity extends AppCompatActivity implements HasActivityComponent {

	/** Request code of the user data collection form. */
	protected static final int USER_DATA_COLLECTION_REQUEST = 3676;

	protected View mView;

	@Inject
	protected NavigationManager navManager;

	private ActivityComponent component;

	private final BroadcastReceiver contentLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setupActivity(savedInstanceState);
	}

	/**
	 * Shows the fragment, with the intent's extras as its arguments, in the fragment container.
	 */
	public void onCreate(Bundle savedInstanceState, Fragment fragment) {
		setupActivity(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			fragment.setArguments(extras != null ? extras : new Bundle());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	private void setupActivity(Bundle savedInstanceState) {
		component = ((HasApplicationComponent) getApplication()).provideActivityComponent(this);
		component.inject(this);
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(R.layout.activity_amp, null);
		setContentView(mView);
		LocalBroadcastManager.getInstance(this).registerReceiver(contentLoadedReceiver,
				new IntentFilter(ItemManager.ACTION_CONTENT_LOADED));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(contentLoadedReceiver);
		super.onDestroy();
	}

	@Override
	public ActivityComponent getComponent() {
		return component;
	}

	/**
	 * Called when the content is reloaded: a screen whose item is gone closes.
	 */
	protected void refreshView() {
		int itemId = getIntent().getIntExtra("Id", 0);
		if (itemId != 0 && ItemManager.getItemForId(itemId).getId() == 0) {
			finish();
		}
	}

	/**
	 * A user data collection form that was left with back closes the screen that opened it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == USER_DATA_COLLECTION_REQUEST && resultCode == DataCollectionFormActivity.RESULT_BACK) {
			finish();
		}
	}
}
