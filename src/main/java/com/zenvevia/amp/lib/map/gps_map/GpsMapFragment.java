package com.zenvevia.amp.lib.map.gps_map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragment;
import com.zenvevia.amp.lib.di.HasActivityComponent;

/**
 * The map screen of a map item: a placeholder for the map (the renderer is the MapController
 * stand-in) and a my-location button. A MapLifecycleHelper does the work; this fragment forwards
 * its lifecycle to it. The hosting activity must implement HasActivityComponent.
 */
public class GpsMapFragment extends AmpFragment {

    private MapLifecycleHelper mapLifecycleHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapLifecycleHelper = new MapLifecycleHelper();
        ((HasActivityComponent) getActivity()).getComponent().mapLifecycleHelperInjector().injectMembers(mapLifecycleHelper);
        mapLifecycleHelper.onCreate(getArguments(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.gps_map_view);
        view.findViewById(R.id.my_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapLifecycleHelper.myLocationDelegate.goToMyLocation(mapLifecycleHelper.mapStateDelegate);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapLifecycleHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapLifecycleHelper.onPause();
    }
}
