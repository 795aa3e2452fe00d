package com.zenvevia.amp.lib.di;

import android.app.Activity;

/**
 * Implemented by the application: it holds the application component and makes one activity
 * component per activity.
 */
public interface HasApplicationComponent {

	ApplicationComponent getComponent();

	ActivityComponent provideActivityComponent(Activity activity);
}
