/*
 * Dagger subcomponent holding one activity's bindings, with ActivityModule supplying that
 * Activity. AmpFragmentActivity gets it from the application and injects itself before
 * super.onCreate, which fills navManager. Each inject overload fills the @Inject members of its
 * parameter type, while MapLifecycleHelper is filled through a members injector instead.
 */
package com.zenvevia.amp.lib.di;

import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.beacon.NotificationActivity2;
import com.zenvevia.amp.lib.challenge.ChallengeCompletionFragment;
import com.zenvevia.amp.lib.challenge.ChallengeInstructionsFragment;
import com.zenvevia.amp.lib.challenge.ChallengeObjectiveTriviaListFragment;
import com.zenvevia.amp.lib.map.gps_map.MapLifecycleHelper;
import com.zenvevia.amp.lib.map.gps_map.MapStateDelegate;
import com.zenvevia.amp.lib.menu.MenuFragment;
import com.zenvevia.amp.lib.menu.ToggleMenuActivity;

import dagger.MembersInjector;
import dagger.Subcomponent;

/**
 * Injects the screens of one activity.
 */
@Subcomponent(modules = ActivityModule.class)
public interface ActivityComponent {

	void inject(AmpFragmentActivity activity);

	/**
	 * Dagger picks the overload by the argument's static type and fills members of that type and
	 * its superclasses only, so a subclass needs its own overload.
	 */
	void inject(ToggleMenuActivity activity);

	void inject(NotificationActivity2 activity);

	void inject(AmpFragment fragment);

	void inject(ChallengeCompletionFragment fragment);

	void inject(ChallengeInstructionsFragment fragment);

	void inject(ChallengeObjectiveTriviaListFragment fragment);

	void inject(MenuFragment fragment);

	void inject(MapStateDelegate delegate);

	/** MapLifecycleHelper is filled by MapLifecycleHelper_MembersInjector. */
	MembersInjector<MapLifecycleHelper> mapLifecycleHelperInjector();
}
