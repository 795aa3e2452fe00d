package com.zenvevia.amp.lib.di;

/**
 * Implemented by activities whose fragments and helpers are injected from the activity's
 * component.
 */
public interface HasActivityComponent {

	ActivityComponent getComponent();
}
