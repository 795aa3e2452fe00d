package com.zenvevia.amp.lib.device;

import android.provider.Settings;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {

	public static int getScreenWidth() {
		return LibraryApplication.context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The device's Android id.
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(LibraryApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
