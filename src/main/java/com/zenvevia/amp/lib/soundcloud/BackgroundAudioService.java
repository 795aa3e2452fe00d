/*
 * Streams one URL at a time. Each start command frees the previous player, builds a new
 * MediaPlayer and prepares it asynchronously, so playback begins in onPrepared. The player field
 * is the only state shared by onStartCommand, releasePlayer and onDestroy.
 */
package com.zenvevia.amp.lib.soundcloud;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the stream at the start intent's INTENT_EXTRA_URL in the background. A new start replaces
 * the playing stream; the player is stopped and released when the service is destroyed.
 */
public class BackgroundAudioService extends Service implements MediaPlayer.OnPreparedListener
{
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    private static final String TAG = "BackgroundAudioService";

    MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Without this release, a second start would leave the earlier stream playing and its
        // player unreleased.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        try
        {
            player.setDataSource(intent.getStringExtra(INTENT_EXTRA_URL));
            player.prepareAsync();
        }
        catch (IOException e)
        {
            Log.e(TAG, "cannot play " + intent.getStringExtra(INTENT_EXTRA_URL), e);
            stopSelf();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.start();
    }

    @Override
    public void onDestroy()
    {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer()
    {
        if (player != null)
        {
            // Nulling the field below makes a later release call a no-op.
            if (player.isPlaying())
            {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
