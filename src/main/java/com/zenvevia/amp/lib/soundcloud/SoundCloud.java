package com.zenvevia.amp.lib.soundcloud;

import com.zenvevia.amp.lib.LibraryApplication;

import retrofit.RestAdapter;

/**
 * Builds the SoundCloud service. The endpoint is the app-domain "SoundCloudApiUrl" (the public API
 * when unset), so a run can point it at the stand-in server. Callbacks arrive on the main thread.
 */
public class SoundCloud
{
    public static SCService getService()
    {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(LibraryApplication.getAppDomainSetting("SoundCloudApiUrl", "https://api.soundcloud.com"))
                .build();
        return restAdapter.create(SCService.class);
    }
}
