package com.zenvevia.amp.lib.util;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Converts density-independent pixels to device pixels.
 */
public class PxConverter {

	public static float convertDpToPixel(float dp) {
		return dp * LibraryApplication.context.getResources().getDisplayMetrics().density;
	}
}
