/*
 * Dagger component for the app-wide singletons: it injects the full-screen sponsor activity,
 * exposes the navigation manager and sponsor service, and builds activity components.
 */
package com.zenvevia.amp.lib.di;

import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.sponsor.FullScreenSponsorActivity;
import com.zenvevia.amp.lib.sponsor.SponsorService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app-wide singletons.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

	void inject(FullScreenSponsorActivity activity);

	NavigationManager navigationManager();

	SponsorService sponsorService();

	/**
	 * Each call builds a new activity component from the given module.
	 */
	ActivityComponent activityComponent(ActivityModule module);
}
