/*
 * Opens the challenge completion screen: the base activity shows a new ChallengeCompletionFragment
 * with this intent's extras, unless restoring saved state.
 */
package com.zenvevia.amp.lib.challenge;

import android.os.Bundle;

import com.zenvevia.amp.lib.base.AmpFragmentActivity;

/**
 * Hosts the challenge completion fragment.
 */
public class ChallengeCompletionActivity extends AmpFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, new ChallengeCompletionFragment());
	}
}
