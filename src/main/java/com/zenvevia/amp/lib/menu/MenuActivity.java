/*
 * Opens the list menu by handing a new MenuFragment to the shared fragment-host setup in onCreate.
 */
package com.zenvevia.amp.lib.menu;

import android.os.Bundle;

import com.zenvevia.amp.lib.base.AmpFragmentActivity;

/**
 * Hosts the list menu.
 */
public class MenuActivity extends AmpFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, new MenuFragment());
    }
}
