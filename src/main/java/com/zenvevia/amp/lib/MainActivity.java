package com.zenvevia.amp.lib;

import com.zenvevia.amp.lib.menu.ToggleMenuActivity;

/**
 * The home screen: a toggle menu without an item id, so the root items are its tabs.
 */
public class MainActivity extends ToggleMenuActivity {
}
