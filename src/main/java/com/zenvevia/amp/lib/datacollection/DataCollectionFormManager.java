package com.zenvevia.amp.lib.datacollection;

import android.content.Context;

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
}
