package com.zenvevia.amp.lib.color;

import android.graphics.Color;

/**
 * Parses the colour strings of the settings: "r,g,b" (opaque) or "r,g,b,a" with a from 0 to 1.
 */
public class ColorService {

	/**
	 * A null or blank string gives transparent black (0).
	 */
	public static int getColorInt(String colorString) {
		if (colorString == null || colorString.trim().length() == 0) {
			return Color.TRANSPARENT;
		}
		String[] parts = colorString.split(",");
		int alpha = 255;
		if (parts.length > 3) {
			alpha = Math.round(Float.parseFloat(parts[3].trim()) * 255);
		}
		return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
	}

	/**
	 * The colour with the given alpha, 0 to 255, in place of its own.
	 */
	public static int getColorInt(String colorString, String alpha) {
		int color = getColorInt(colorString);
		return Color.argb(Integer.parseInt(alpha), Color.red(color), Color.green(color), Color.blue(color));
	}
}
