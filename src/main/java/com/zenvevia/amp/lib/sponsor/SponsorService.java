package com.zenvevia.amp.lib.sponsor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.item.ItemManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;

/**
 * A plain stand-in for the ad service, which cannot be had here: the ads are the "ads" array of
 * content.json (see AdItem), and ad images are files in the app's assets, named by
 * file:///android_asset/ addresses.
 */
@Singleton
public class SponsorService {

	private static final String TAG = "SponsorService";
	private static final String ASSET_URL_PREFIX = "file:///android_asset/";

	@Inject
	public SponsorService() {
	}

	/** The ads of the loaded content, in order. */
	private List<AdItem> getAds() {
		List<AdItem> ads = new ArrayList<AdItem>();
		JSONArray array = ItemManager.getContent().optJSONArray("ads");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				ads.add(AdItem.fromJson(array.optJSONObject(i)));
			}
		}
		return ads;
	}

	/** The first full-screen ad, or null when there is none. */
	public AdItem getFullScreenAd() {
		for (AdItem ad : getAds()) {
			if (ad.getAdType() == AdItem.AdType.FULL_SCREEN) {
				return ad;
			}
		}
		return null;
	}

	/** The image of the ad with this item id, or null when there is no such ad or image. */
	public Drawable getFullScreenAdDrawable(int itemId) {
		for (AdItem ad : getAds()) {
			if (ad.getItemId() == itemId && ad.getImageUrl() != null && ad.getImageUrl().startsWith(ASSET_URL_PREFIX)) {
				String path = ad.getImageUrl().substring(ASSET_URL_PREFIX.length());
				try {
					InputStream in = LibraryApplication.context.getAssets().open(path);
					try {
						return Drawable.createFromStream(in, path);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.w(TAG, "No ad image " + path, e);
				}
			}
		}
		return null;
	}

	/** The intent that shows the first full-screen ad, or null when there is none. */
	public Intent getFullScreenAdIntent(Context context) {
		AdItem ad = getFullScreenAd();
		if (ad == null) {
			return null;
		}
		Intent intent = new Intent(context, FullScreenSponsorActivity.class);
		intent.putExtra(FullScreenSponsorActivity.AD_ITEM_ID_EXTRA, ad.getItemId());
		intent.putExtra(FullScreenSponsorActivity.AD_NAV_URL_EXTRA, ad.getNavigateUrl());
		intent.putExtra(FullScreenSponsorActivity.AD_NAME, ad.getAdName());
		intent.putExtra(FullScreenSponsorActivity.AD_IMAGE_URL, ad.getImageUrl());
		intent.putExtra(FullScreenSponsorActivity.AD_TIMEOUT, ad.getTimeout());
		return intent;
	}
}
