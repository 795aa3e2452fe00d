package com.zenvevia.amp.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.sponsor.AdItem;
import com.zenvevia.amp.lib.sponsor.SponsorService;

/**
 * The launcher: loads the content, opens the home screen (or the screen of an "ItemIdToLoad"
 * extra that resolves), shows the splash sponsor over it when one is configured, and finishes.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		ItemManager.loadContent(this);

		LibraryApplication app = (LibraryApplication) getApplication();
		Intent next = app.getComponent().navigationManager().getIntentForItemId(getIntent().getIntExtra("ItemIdToLoad", 0));
		if (next == null) {
			next = new Intent(this, MainActivity.class);
		}
		next.putExtra("IsTopLevel", true);
		startActivity(next);

		SponsorService sponsorService = app.getComponent().sponsorService();
		AdItem ad = sponsorService.getFullScreenAd();
		if (ad != null) {
			startActivity(sponsorService.getFullScreenAdIntent(this));
			AnalyticsManager.sharedInstance.logAdView(ad);
		}
		finish();
	}
}
