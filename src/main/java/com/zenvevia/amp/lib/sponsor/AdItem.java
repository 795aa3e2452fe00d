package com.zenvevia.amp.lib.sponsor;

import org.json.JSONObject;

/**
 * One sponsor ad from the "ads" array of content.json:
 * {"itemId", "name", "type" ("fullscreen" or "banner"), "imageUrl", "navigateUrl", "timeout" (seconds)}.
 */
public class AdItem {

	public enum AdType { FULL_SCREEN, BANNER }

	/** Seconds a full-screen ad stays up when the ad names no timeout. */
	public static final int DEFAULT_TIMEOUT = 10;

	private final int itemId;
	private final String adName;
	private final AdType adType;
	private final String imageUrl;
	private final String navigateUrl;
	private final int timeout;

	public AdItem(int itemId, String adName, AdType adType, String imageUrl, String navigateUrl, int timeout) {
		this.itemId = itemId;
		this.adName = adName;
		this.adType = adType;
		this.imageUrl = imageUrl;
		this.navigateUrl = navigateUrl;
		this.timeout = timeout;
	}

	/** Reads an ad object of content.json; any type other than "fullscreen" is a banner. */
	public static AdItem fromJson(JSONObject json) {
		AdType type = "fullscreen".equalsIgnoreCase(json.optString("type")) ? AdType.FULL_SCREEN : AdType.BANNER;
		return new AdItem(json.optInt("itemId"), json.optString("name", null), type,
				json.optString("imageUrl", null), json.optString("navigateUrl", null),
				json.optInt("timeout", DEFAULT_TIMEOUT));
	}

	public int getItemId() {
		return itemId;
	}

	public String getAdName() {
		return adName;
	}

	public AdType getAdType() {
		return adType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNavigateUrl() {
		return navigateUrl;
	}

	public int getTimeout() {
		return timeout;
	}
}
