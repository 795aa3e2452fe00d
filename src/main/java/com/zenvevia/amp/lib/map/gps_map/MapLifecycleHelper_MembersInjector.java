/*
 * Fills the dependency fields of an existing MapLifecycleHelper through Dagger field injection.
 * The constructor, or the static create factory, takes twenty providers, one for each field that
 * gets injected. Each call to injectMembers then calls get() on every provider and stores the
 * result in the matching field of the given instance, in the order the fields are declared. The
 * object being injected must already exist, so this injector is used after construction and never
 * creates a MapLifecycleHelper itself.
 */
package com.zenvevia.amp.lib.map.gps_map;

import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.challenge.ChallengeTileMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.action_buttons.ActionButtonsPlugin;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.debug.DebugPlugin;
import com.zenvevia.amp.lib.map.gps_map.drop_pin.DropPinPlugin;
import com.zenvevia.amp.lib.map.gps_map.friend.FriendFinderPlugin;
import com.zenvevia.amp.lib.map.gps_map.kml.KmlPlugin;
import com.zenvevia.amp.lib.map.gps_map.locations.LocationDelegate;
import com.zenvevia.amp.lib.map.gps_map.locations.MarkerCardPlugin;
import com.zenvevia.amp.lib.map.gps_map.parking.AdvancedParkingMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.toolbar.ToolbarPlugin;
import com.zenvevia.amp.lib.map.gps_map.tour.ChallengesTourPlugin;
import com.zenvevia.amp.lib.map.gps_map.tour.TourPlugin;
import com.zenvevia.amp.lib.sponsor.SponsorService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector, which sets fields and does not call a constructor. Each
 * instance can be reused across any number of MapLifecycleHelper objects because it keeps no
 * per-target state.
 */
public final class MapLifecycleHelper_MembersInjector implements MembersInjector<MapLifecycleHelper> {
  /**
   * Each provider is stored as given and is only asked for a value inside injectMembers. The
   * provider's binding, not this class, decides whether get() returns a new object each time or a
   * shared one.
   */
  private final Provider<MapController> mapControllerProvider;

  private final Provider<SponsorService> sponsorServiceProvider;

  private final Provider<TileMapPlugin> tileMapPluginProvider;

  private final Provider<ChallengeTileMapPlugin> challengeTileMapPluginProvider;

  private final Provider<LocationDelegate> locationDelegateProvider;

  private final Provider<MapSettings> mapSettingsProvider;

  private final Provider<TourPlugin> tourPluginProvider;

  private final Provider<DropPinPlugin> dropPinPluginProvider;

  private final Provider<ActionButtonsPlugin> actionButtonsPluginProvider;

  private final Provider<ChallengesTourPlugin> challengesTourPluginProvider;

  private final Provider<MapStateDelegate> mapStateDelegateProvider;

  private final Provider<ToolbarPlugin> toolbarPluginProvider;

  private final Provider<SliderPlugin> sliderPluginProvider;

  private final Provider<AdvancedParkingMapPlugin> parkingMapPluginProvider;

  private final Provider<FriendFinderPlugin> friendFinderPluginProvider;

  private final Provider<MyLocationDelegate> myLocationDelegateProvider;

  private final Provider<KmlPlugin> kmlPluginProvider;

  private final Provider<MarkerCardPlugin> markerCardPluginProvider;

  private final Provider<DebugPlugin> debugPluginProvider;

  private final Provider<NavigationManager> navManagerProvider;

  /**
   * The parameters have distinct generic types, so passing them in the wrong order fails to
   * compile instead of wiring the wrong dependency into a field.
   */
  public MapLifecycleHelper_MembersInjector(
      Provider<MapController> mapControllerProvider,
      Provider<SponsorService> sponsorServiceProvider,
      Provider<TileMapPlugin> tileMapPluginProvider,
      Provider<ChallengeTileMapPlugin> challengeTileMapPluginProvider,
      Provider<LocationDelegate> locationDelegateProvider,
      Provider<MapSettings> mapSettingsProvider,
      Provider<TourPlugin> tourPluginProvider,
      Provider<DropPinPlugin> dropPinPluginProvider,
      Provider<ActionButtonsPlugin> actionButtonsPluginProvider,
      Provider<ChallengesTourPlugin> challengesTourPluginProvider,
      Provider<MapStateDelegate> mapStateDelegateProvider,
      Provider<ToolbarPlugin> toolbarPluginProvider,
      Provider<SliderPlugin> sliderPluginProvider,
      Provider<AdvancedParkingMapPlugin> parkingMapPluginProvider,
      Provider<FriendFinderPlugin> friendFinderPluginProvider,
      Provider<MyLocationDelegate> myLocationDelegateProvider,
      Provider<KmlPlugin> kmlPluginProvider,
      Provider<MarkerCardPlugin> markerCardPluginProvider,
      Provider<DebugPlugin> debugPluginProvider,
      Provider<NavigationManager> navManagerProvider) {
    // These asserts only run when assertions are enabled, and the JVM leaves them off by default.
    // With assertions off, a null provider is accepted here and fails with a NullPointerException
    // only later, when injectMembers calls get() on it.
    assert mapControllerProvider != null;
    this.mapControllerProvider = mapControllerProvider;
    assert sponsorServiceProvider != null;
    this.sponsorServiceProvider = sponsorServiceProvider;
    assert tileMapPluginProvider != null;
    this.tileMapPluginProvider = tileMapPluginProvider;
    assert challengeTileMapPluginProvider != null;
    this.challengeTileMapPluginProvider = challengeTileMapPluginProvider;
    assert locationDelegateProvider != null;
    this.locationDelegateProvider = locationDelegateProvider;
    assert mapSettingsProvider != null;
    this.mapSettingsProvider = mapSettingsProvider;
    assert tourPluginProvider != null;
    this.tourPluginProvider = tourPluginProvider;
    assert dropPinPluginProvider != null;
    this.dropPinPluginProvider = dropPinPluginProvider;
    assert actionButtonsPluginProvider != null;
    this.actionButtonsPluginProvider = actionButtonsPluginProvider;
    assert challengesTourPluginProvider != null;
    this.challengesTourPluginProvider = challengesTourPluginProvider;
    assert mapStateDelegateProvider != null;
    this.mapStateDelegateProvider = mapStateDelegateProvider;
    assert toolbarPluginProvider != null;
    this.toolbarPluginProvider = toolbarPluginProvider;
    assert sliderPluginProvider != null;
    this.sliderPluginProvider = sliderPluginProvider;
    assert parkingMapPluginProvider != null;
    this.parkingMapPluginProvider = parkingMapPluginProvider;
    assert friendFinderPluginProvider != null;
    this.friendFinderPluginProvider = friendFinderPluginProvider;
    assert myLocationDelegateProvider != null;
    this.myLocationDelegateProvider = myLocationDelegateProvider;
    assert kmlPluginProvider != null;
    this.kmlPluginProvider = kmlPluginProvider;
    assert markerCardPluginProvider != null;
    this.markerCardPluginProvider = markerCardPluginProvider;
    assert debugPluginProvider != null;
    this.debugPluginProvider = debugPluginProvider;
    assert navManagerProvider != null;
    this.navManagerProvider = navManagerProvider;
  }

  /**
   * Writes straight to the target's fields, so those fields must stay accessible from this
   * package. Making any of them private, or renaming one, breaks this class. Calling this again on
   * the same instance calls every provider again and overwrites all twenty fields.
   */
  @Override
  public void injectMembers(MapLifecycleHelper instance) {
    // The explicit check gives a clear message instead of a bare NullPointerException at the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments happen one after another with no rollback. If, for example, the provider for
    // tileMapPlugin throws, mapController and sponsorService are already set, and every field from
    // tileMapPlugin onward keeps its previous value.
    instance.mapController = mapControllerProvider.get();
    instance.sponsorService = sponsorServiceProvider.get();
    instance.tileMapPlugin = tileMapPluginProvider.get();
    instance.challengeTileMapPlugin = challengeTileMapPluginProvider.get();
    instance.locationDelegate = locationDelegateProvider.get();
    // Provider calls happen in this fixed order. If one provider's construction depends on another
    // binding, that ordering is resolved inside the providers, not by the sequence here.
    instance.mapSettings = mapSettingsProvider.get();
    instance.tourPlugin = tourPluginProvider.get();
    instance.dropPinPlugin = dropPinPluginProvider.get();
    instance.actionButtonsPlugin = actionButtonsPluginProvider.get();
    instance.challengesTourPlugin = challengesTourPluginProvider.get();
    instance.mapStateDelegate = mapStateDelegateProvider.get();
    instance.toolbarPlugin = toolbarPluginProvider.get();
    instance.sliderPlugin = sliderPluginProvider.get();
    instance.parkingMapPlugin = parkingMapPluginProvider.get();
    instance.friendFinderPlugin = friendFinderPluginProvider.get();
    instance.myLocationDelegate = myLocationDelegateProvider.get();
    instance.kmlPlugin = kmlPluginProvider.get();
    instance.markerCardPlugin = markerCardPluginProvider.get();
    instance.debugPlugin = debugPluginProvider.get();
    // This is the last of the twenty assignments, matching the last constructor parameter and
    // field. A new dependency needs a field, a constructor parameter, a create parameter and a
    // line here.
    instance.navManager = navManagerProvider.get();
  }

  /**
   * A static factory that takes the same twenty providers in the same order as the constructor. It
   * returns the MembersInjector interface type, so callers do not depend on this concrete class.
   */
  public static MembersInjector<MapLifecycleHelper> create(
      Provider<MapController> mapControllerProvider,
      Provider<SponsorService> sponsorServiceProvider,
      Provider<TileMapPlugin> tileMapPluginProvider,
      Provider<ChallengeTileMapPlugin> challengeTileMapPluginProvider,
      Provider<LocationDelegate> locationDelegateProvider,
      Provider<MapSettings> mapSettingsProvider,
      Provider<TourPlugin> tourPluginProvider,
      Provider<DropPinPlugin> dropPinPluginProvider,
      Provider<ActionButtonsPlugin> actionButtonsPluginProvider,
      Provider<ChallengesTourPlugin> challengesTourPluginProvider,
      Provider<MapStateDelegate> mapStateDelegateProvider,
      Provider<ToolbarPlugin> toolbarPluginProvider,
      Provider<SliderPlugin> sliderPluginProvider,
      Provider<AdvancedParkingMapPlugin> parkingMapPluginProvider,
      Provider<FriendFinderPlugin> friendFinderPluginProvider,
      Provider<MyLocationDelegate> myLocationDelegateProvider,
      Provider<KmlPlugin> kmlPluginProvider,
      Provider<MarkerCardPlugin> markerCardPluginProvider,
      Provider<DebugPlugin> debugPluginProvider,
      Provider<NavigationManager> navManagerProvider) {
    // Passes the arguments straight through, so the same null-provider behaviour as the
    // constructor applies here.
    return new MapLifecycleHelper_MembersInjector(mapControllerProvider, sponsorServiceProvider, tileMapPluginProvider, challengeTileMapPluginProvider, locationDelegateProvider, mapSettingsProvider, tourPluginProvider, dropPinPluginProvider, actionButtonsPluginProvider, challengesTourPluginProvider, mapStateDelegateProvider, toolbarPluginProvider, sliderPluginProvider, parkingMapPluginProvider, friendFinderPluginProvider, myLocationDelegateProvider, kmlPluginProvider, markerCardPluginProvider, debugPluginProvider, navManagerProvider);
  }
}
