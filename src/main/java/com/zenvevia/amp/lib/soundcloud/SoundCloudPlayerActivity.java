package com.zenvevia.amp.lib.soundcloud;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.menu.MenuAdapter;
import com.google.gson.Gson;

/**
 * Shows the track the audio service plays (stored as "Track" JSON in PREFS_SOUND_CLOUD) with a
 * stop button, which stops the service, clears the player flag and closes this screen.
 */
public class SoundCloudPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soundcloud_player);
        final SharedPreferences prefs = getSharedPreferences(MenuAdapter.PREFS_SOUND_CLOUD, MODE_PRIVATE);
        Track track = new Gson().fromJson(prefs.getString("Track", ""), Track.class);
        ((TextView) findViewById(R.id.soundcloud_track_title)).setText(track.getTitle());
        findViewById(R.id.soundcloud_stop_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopService(new Intent(SoundCloudPlayerActivity.this, BackgroundAudioService.class));
                prefs.edit().putBoolean(MenuAdapter.PREFS_SHOW_SOUND_CLOUD_PLAYER, false).commit();
                finish();
            }
        });
    }
}
