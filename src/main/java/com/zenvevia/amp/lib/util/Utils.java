package com.zenvevia.amp.lib.util;

/**
 * Small string helpers shared by the app.
 */
public class Utils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
