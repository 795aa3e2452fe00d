/*
 * Builds the SOS dialog: showSosAlert reads the number from the app domain, puts it in the message
 * and opens the dialer with it when the call button is pressed.
 */
package com.zenvevia.amp.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

/**
 * Builds the app's shared dialogs.
 */
public class Factory {

	@Inject
	public Factory() {
	}

	/**
	 * Offers to dial the app domain's "SOSPhoneNumber".
	 */
	public static void showSosAlert(final Activity activity) {
		// Gives "911" only when the key is absent or JSON null; an empty value is kept as it is.
		final String number = LibraryApplication.getAppDomainSetting("SOSPhoneNumber", "911");
		new AlertDialog.Builder(activity)
				.setTitle(R.string.sos_title)
				.setMessage(activity.getString(R.string.sos_message, number))
				.setPositiveButton(R.string.sos_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
