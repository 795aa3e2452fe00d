package com.zenvevia.amp.lib.datacollection;

import android.content.Context;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Tells whether a user data collection form still has to be shown. Submitted forms are kept in the
 * "DataCollectionSubmitted" preferences under the form id.
 */
public class DataCollectionFormManager {

	public static final String SUBMITTED_PREFS = "DataCollectionSubmitted";

	/** True until the form was submitted. */
	public static boolean showForm(int formId) {
		return !LibraryApplication.context.getSharedPreferences(SUBMITTED_PREFS, Context.MODE_PRIVATE)
				.getBoolean(String.valueOf(formId), false);
	}

	/** The id of a form setting; text that is not a decimal integer names no form, 0. */
	public static int parseFormId(String formIdString) {
		try {
			return Integer.parseInt(formIdString);
		} catch (NumberFormatException e) {
			Log.e("DataCollectionFormManager", "form id is not a number:" + formIdString);
			return 0;
		}
	}
}
