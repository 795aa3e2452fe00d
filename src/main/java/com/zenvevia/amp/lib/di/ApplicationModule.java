/*
 * Dagger module that supplies the context given at construction, binds NavigationManager to
 * NavigationManagerImpl and shares the image loader's process-wide instance.
 */
package com.zenvevia.amp.lib.di;

import android.content.Context;

import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;
import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Binds the application context, the navigation manager and the shared image loader.
 */
@Module
public class ApplicationModule {

	private final Context context;

	public ApplicationModule(Context context) {
		this.context = context;
	}

	/**
	 * Unscoped, but every call returns the same context held since construction.
	 */
	@Provides
	Context provideContext() {
		return context;
	}

	@Provides
	@Singleton
	NavigationManager provideNavigationManager(NavigationManagerImpl navigationManager) {
		return navigationManager;
	}

	@Provides
	@Singleton
	ImageLoader provideImageLoader() {
		return ImageLoader.getInstance();
	}
}
