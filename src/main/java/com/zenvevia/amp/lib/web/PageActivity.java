/*
 * Opens a page screen by passing a new PageFragment to AmpFragmentActivity's two-argument
 * onCreate.
 */
package com.zenvevia.amp.lib.web;

import android.os.Bundle;

import com.zenvevia.amp.lib.base.AmpFragmentActivity;

/**
 * Hosts the page fragment.
 */
public class PageActivity extends AmpFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, new PageFragment());
	}
}
