/*
 * Opens the My Schedule screen by passing a new MyScheduleFragment to AmpFragmentActivity's
 * two-argument onCreate.
 */
package com.zenvevia.amp.lib.schedule;

import android.os.Bundle;

import com.zenvevia.amp.lib.base.AmpFragmentActivity;

/**
 * Hosts a MyScheduleFragment.
 */
public class MyScheduleActivity extends AmpFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, new MyScheduleFragment());
	}
}
