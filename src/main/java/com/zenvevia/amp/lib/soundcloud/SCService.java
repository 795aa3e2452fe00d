package com.zenvevia.amp.lib.soundcloud;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The SoundCloud API calls the app makes (Retrofit 1).
 */
public interface SCService
{
    @GET("/tracks/{id}")
    void getTrack(@Path("id") int id, @Query("client_id") String clientId, Callback<Track> callback);
}
