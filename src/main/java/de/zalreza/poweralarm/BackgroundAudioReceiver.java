/*
 * Plays the sound set on a notification channel for a short, bounded time when a broadcast
 * arrives. onReceive takes the channel id from the intent and looks the channel up through
 * NotificationManager. It then prepares the single MediaPlayer field with that channel's sound. If
 * any step fails or is skipped, the player is released at once. Once the player is prepared,
 * onPrepared runs a CountDownTimer that starts playback and, when the timer ends, stops and
 * releases the same player.
 */
package de.zalreza.poweralarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

public class BackgroundAudioReceiver extends BroadcastReceiver
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public static final String CHANNEL_INTENT_EXTRA = "channel";
    private final MediaPlayer mp = new MediaPlayer();
    private String channel = "";
    private static final int MAX_VOLUME = 100;
    public int originalVolume = 0;
    public int maxVolume = 0;

    // wird zu Beginn sofort abgerufen
    @Override
    public void onReceive(Context context, Intent intent) {

        // Without the extra, channel keeps its empty default and no sound is prepared.
        if (intent.hasExtra(CHANNEL_INTENT_EXTRA)) {
            this.channel = intent.getStringExtra(CHANNEL_INTENT_EXTRA);
            Log.d(BackgroundAudioReceiver.class.getName(), "CHANNEL_INTENT_EXTRA:" + channel);
        }
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);

        mp.setLooping(false);
        boolean prepared = false;
        try {
            if (!channel.isEmpty()) {
                // Notification channels exist only from API 26; on older versions prepared stays
                // false and the player is released below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
                    if (notificationChannel == null) {
                        Log.e(this.getClass().getName(), "Channel NULL");
                    } else {
                        Uri alarmSound = notificationChannel.getSound();
                        mp.setDataSource(context, alarmSound);
                        mp.prepare();
                        prepared = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(BackgroundAudioReceiver.class.getName(), "error:" + e.getMessage());
        }
        // Every path that did not get through prepare() frees the player here, so a failed lookup
        // or data source holds nothing.
        if (!prepared) {
            mp.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // Total and interval are both 3000 ms, so the timer limits playback to about three seconds
        // before onFinish releases the player.
        new CountDownTimer(3000, 3000) {

            public void onTick(long millisUntilFinished) {
                mp.start();
            }

            public void onFinish() {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
            }
        }.start();
    }
}
