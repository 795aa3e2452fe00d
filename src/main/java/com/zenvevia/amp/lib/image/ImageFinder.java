package com.zenvevia.amp.lib.image;

import android.net.Uri;

/**
 * Names images by their address.
 */
public class ImageFinder {

	/**
	 * The file name of the address's path ("http://x/a/b.png?x=1" gives "b.png"), or null for a
	 * null address or one without a path.
	 */
	public static String getImageName(String url) {
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getLastPathSegment();
	}
}
