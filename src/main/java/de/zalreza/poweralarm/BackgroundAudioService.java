/*
 * Plays an alarm or info sound through one reused MediaPlayer, chosen from the intent action and
 * the user's shared preferences. onStartCommand reads the preferences and records the action,
 * message, sound and channel mode in fields. It then picks either the bundled raw sound or a URI,
 * can set the music stream to a percentage of its maximum, and prepares and starts the player.
 * When playback completes, onCompletion stops the service; onDestroy then restores the saved
 * stream volume, releases the player and, after an alarm, can pass the stored message to
 * TextToSpeechService.
 */
package de.zalreza.poweralarm;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.IOException;

public class BackgroundAudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public static final String ACTION_PLAY_ALARM = "ACTION_PLAY_ALARM";
    public static final String ACTION_PLAY_INFO = "ACTION_PLAY_INFO";
    public static final String ACTION_PLAY_NULL = "ACTION_PLAY_NULL";
    public static final String ACTION_STOP_PLAYER = "ACTION_STOP_PLAY";
    private MediaPlayer mediaPlayer;
    /**
     * Music stream level read by getVolumes before the service changes it, written back in
     * onDestroy.
     */
    public int originalVolume = 0;
    /**
     * Stays 0 until getVolumes runs; onDestroy treats a positive value as proof that
     * originalVolume was read.
     */
    public int maxVolume = 0;
    public boolean use_own_alarm_volume = false;
    public boolean use_own_info_volume = false;
    private String message = "";
    private String sound = "";
    /**
     * Last action kind seen; onDestroy reads it to decide whether to start text-to-speech.
     */
    private String current_action = "";
    /**
     * Kept across start commands and changed only when an intent carries the channel_mode extra;
     * while true, no sound is played.
     */
    private boolean channel_mode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(this.getClass().getName(), "mp onCreate");
        // Below API 26 the service is put in the foreground with an empty notification under id 1.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            Notification note =  new Notification();
            startForeground(1,note);
        }

        // A single player is reused for every start command; it is reset before each new data
        // source is set.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(BackgroundAudioService.this);
        mediaPlayer.setOnPreparedListener(BackgroundAudioService.this);


    }

    /**
     * Forwards an error text and this class name to ErrorLoggingService; a failure to start that
     * service is only logged, so callers never get an exception from here.
     */
    private void logError(String errorMessage) {
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", errorMessage);
            intent.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(intent);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Reads the current and maximum STREAM_MUSIC levels into the fields; it has to run before
     * setStreamVolume so that onDestroy can put back the earlier level.
     */
    private void getVolumes() {
        Log.d(this.getClass().getName(), "getOriginalVolume");
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // original lesen
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void setOriginalVolume() {
        Log.d(this.getClass().getName(), "setOriginalVolume");
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    private void setStreamVolume(int volume) {
        Log.d(this.getClass().getName(), "setStreamVolume");
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Handles each start request in two phases: the intent first fixes action, message, sound and
     * channel mode, then the action selects a sound source and plays it. Only ACTION_PLAY_ALARM
     * and ACTION_PLAY_INFO play anything; a null intent, a null action, GET_CONTENT,
     * ACTION_PLAY_NULL, ACTION_STOP_PLAYER or an exception while reading the intent leaves action
     * empty or unmatched.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(this.getClass().getName(), "onStartCommand");
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean use_own_alarm_sound = sharedPrefs.getBoolean("use_own_sound_alarm", false);
        boolean use_own_info_sound = sharedPrefs.getBoolean("use_own_sound_info", false);
        boolean use_ignore_mute_sound = sharedPrefs.getBoolean("use_ignore_mute_sound", false);
        use_own_alarm_volume = sharedPrefs.getBoolean("use_own_alarm_volume", false);
        String alarm_volume_str = sharedPrefs.getString("list_alarm_volume", "0");
        use_own_info_volume = sharedPrefs.getBoolean("use_own_info_volume", false);
        String info_volume_str = sharedPrefs.getString("list_alarm_volume", "0");

        String action = "";

        try {
            // With START_STICKY the system can restart the service with a null intent; action then
            // stays empty and nothing plays.
            if (intent == null) {
                Log.e(this.getClass().getName(), "!! onStartCommand intent==null");
            } else if (intent.getAction() == null) {
                Log.e(this.getClass().getName(), "!! getAction NULL");
            } else if ("android.intent.action.GET_CONTENT".equals(intent.getAction())) {
                if (intent.getAction() == null) {
                    Log.d(this.getClass().getName(), "Action is null");
                } else {
                    action = intent.getAction();
                    message = intent.getStringExtra("message");
                    sound = intent.getStringExtra("sound");
                }
            } else {
                Log.d(this.getClass().getName(), "Action is OK");
                action = intent.getAction();

                // Every action other than ACTION_PLAY_INFO, the stop action included, is recorded
                // as an alarm, which drives the text-to-speech check in onDestroy.
                if (action.contentEquals(ACTION_PLAY_INFO))
                    current_action = ACTION_PLAY_INFO;
                else
                    current_action = ACTION_PLAY_ALARM;

                // Stopping here neither stops the service nor releases the player; the stop action
                // then plays nothing further.
                if (action.equals(ACTION_STOP_PLAYER)) {
                    Log.d(this.getClass().getName(), "Action is 2 ACTION_STOP_PLAYER");
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                }
                message = intent.getStringExtra("message");
                sound = intent.getStringExtra("sound");

                //die neuen Infos
                if (intent.hasExtra("channel_mode")) {
                    channel_mode = intent.getBooleanExtra("channel_mode", false);
                }
            }
        } catch (Exception e) {
            // Clearing action on any exception turns the playback section below into a no-op for
            // this request.
            action = "";
            Log.e(this.getClass().getName(), "!! error:" + e.getMessage());
            logError(e.getMessage());
        }

        Uri alarmSound = null;
        AssetFileDescriptor soundRaw1 = null;

        // The bundled sound is opened for every request, whether or not it is used, and closed at
        // the end of the method.
        soundRaw1 = this.getResources().openRawResourceFd(R.raw.sound5ton);

        if (action.equals(ACTION_PLAY_ALARM)) {

            current_action = ACTION_PLAY_ALARM;

            Log.d(this.getClass().getName(), "ACTION_PLAY_ALARM");
            String play_sound = sharedPrefs.getString("sound_alarm", "");

            Log.d(this.getClass().getName(), "debug 3 play_sound:" + play_sound);
            // For alarms the URI always comes from the sound_alarm preference; use_own_alarm_sound
            // alone decides whether it or the bundled sound is played.
            alarmSound = Uri.parse(play_sound);

        } else if (action.equals(ACTION_PLAY_INFO)) {

            current_action = ACTION_PLAY_INFO;

            Log.d(this.getClass().getName(), "ACTION_PLAY_INFO");
            String play_sound = sharedPrefs.getString("sound_info", "");


            // Info sounds never use the bundled file, because use_own_alarm_sound is forced to
            // true below: either the system default notification URI or the custom sound_info URI
            // is played.
            if (!use_own_info_sound) {
                alarmSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else {
                Log.d(this.getClass().getName(), "play:" + play_sound);
                alarmSound = Uri.parse(play_sound);
            }

            // unabhängig von Nutzer Einstellung
            use_own_alarm_sound = true; // lieber eigenen Sound verwenden!
        } else if (action.equals(ACTION_PLAY_NULL)) {
            Log.d(this.getClass().getName(), "ACTION_PLAY_NULL");
        }

        if (action.equals(ACTION_PLAY_ALARM) || action.equals(ACTION_PLAY_INFO)) {
            try {

                // A null URI falls back to the bundled sound by clearing the flag.
                if (alarmSound == null) {
                    Log.d(this.getClass().getName(), "play eigene -> Fehler, setze Standard");
                    use_own_alarm_sound = false;
                }

                // In channel mode the player is not reset and the stream volume stays unchanged.
                if (channel_mode) {
                    Log.d(this.getClass().getName(), "channel_mode keine Wiedergabe");
                } else {

                    // reset returns the reused player to its idle state; setDataSource would throw
                    // IllegalStateException on a player that still held an earlier source.
                    mediaPlayer.reset();
                    if (use_own_alarm_sound == false) {
                        Log.d(this.getClass().getName(), "play unseren");
                        mediaPlayer.setDataSource(soundRaw1.getFileDescriptor(), soundRaw1.getStartOffset(), soundRaw1.getLength());

                        // On this path the volumes are read even when no own volume is enabled, so
                        // maxVolume becomes positive here.
                        getVolumes();

                        Log.d(this.getClass().getName(), "originalVolume:" + originalVolume + " maxVolume:" + maxVolume);

                        if (use_own_alarm_volume || use_own_info_volume) {

                            float percent = 1;

                            if (action.equals(ACTION_PLAY_ALARM)) {
                                Log.d(this.getClass().getName(), "setze Volume Alarm %:" + alarm_volume_str);
                                // A non-numeric list value makes parseInt throw
                                // NumberFormatException, which is caught below as an
                                // IllegalArgumentException.
                                percent = (Integer.parseInt(alarm_volume_str) * 1.0f / 100.0f);
                            }

                            if (action.equals(ACTION_PLAY_INFO)) {
                                Log.d(this.getClass().getName(), "setze Volume Info %:" + info_volume_str);
                                percent = (Integer.parseInt(info_volume_str) * 1.0f / 100.0f);
                            }

                            // Example: list value "50" with maxVolume 15 gives percent 0.5 and
                            // ourVolume (int) 7.5 = 7; "0" sets the stream to 0.
                            int ourVolume = (int) (maxVolume * percent);

                            Log.d(this.getClass().getName(), "percent:" + percent + " ourVolume:" + ourVolume);
                            setStreamVolume(ourVolume);
                        }

                        mediaPlayer.setLooping(false);
                        // prepare is synchronous, so start can follow directly.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } else {
                        String alarmSoundPath = alarmSound.getPath();
                        Log.d(this.getClass().getName(), "play eigene: " + alarmSoundPath);
                        try {
                            // If the custom URI cannot be set, the bundled sound is used instead;
                            // an exception from that second setDataSource goes to the outer
                            // catches and nothing plays.
                            mediaPlayer.setDataSource(this, alarmSound);
                        } catch (Exception e) {
                            logError("Exception mediaplayer Sound E: "+e.getMessage());
                            Log.e(this.getClass().getName(), "Exception mediaplayer, nutze nun unseren Sound E: " + e.getMessage());

                            // nutze unseren Alarm Sound
                            mediaPlayer.setDataSource(soundRaw1.getFileDescriptor(), soundRaw1.getStartOffset(), soundRaw1.getLength());
                        }

                        if (use_own_alarm_volume || use_own_info_volume) {

                            // Here the volumes are read only when an own volume is enabled, so
                            // maxVolume can remain 0 and onDestroy then skips restoring.
                            getVolumes();

                            Log.d(this.getClass().getName(), "originalVolume:" + originalVolume + " maxVolume:" + maxVolume);

                            float percent = 1;

                            if (action.equals(ACTION_PLAY_ALARM)) {
                                Log.d(this.getClass().getName(), "setze Volume Alarm %:" + alarm_volume_str);
                                percent = (Integer.parseInt(alarm_volume_str) * 1.0f / 100.0f);
                            }

                            if (action.equals(ACTION_PLAY_INFO)) {
                                Log.d(this.getClass().getName(), "setze Volume Info %:" + info_volume_str);
                                percent = (Integer.parseInt(info_volume_str) * 1.0f / 100.0f);
                            }

                            int ourVolume = (int) (maxVolume * percent);

                            Log.d(this.getClass().getName(), "percent:" + percent + " ourVolume:" + ourVolume);
                            setStreamVolume(ourVolume);
                        }

                        mediaPlayer.setLooping(false);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } // if channel_mode ... else
            }
            catch (IllegalArgumentException e) {
                Log.e(this.getClass().getName(), "play IllegalArgumentException");

                if (e.getMessage() != null) {
                    Log.e(this.getClass().getName(), e.getMessage());
                    logError(e.getMessage());
                }
            }
            catch (IllegalStateException e) {
                Log.e(this.getClass().getName(), "play IllegalStateException");

                if (e.getMessage() != null) {
                    Log.e(this.getClass().getName(), e.getMessage());
                    logError(e.getMessage());
                }

            }
            catch (IOException e) {
                Log.e(this.getClass().getName(), "play IOException");

                if (e.getMessage() != null) {
                    Log.e(this.getClass().getName(), e.getMessage());
                    logError(e.getMessage());
                }
            }
            catch (Exception e) {
                Log.e(this.getClass().getName(), "play Exception");

                if (e.getMessage() != null) {
                    Log.e(this.getClass().getName(), e.getMessage());
                    logError(e.getMessage());
                }
            }
        }

        try {
            // Runs after every request, including those that played nothing, because the bundled
            // descriptor is always opened above.
            soundRaw1.close();
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "afd.close Exception");
            if (e.getMessage() != null) {
                Log.e(this.getClass().getName(), e.getMessage());
                logError(e.getMessage());
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is where
        // the null intent handled above comes from.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Runs after stopSelf from onCompletion or after any outside stop. Playback is stopped and the
     * volume restored before the player is released, and text-to-speech uses the message stored by
     * the last start command.
     */
    @Override
    public void onDestroy() {
        Log.d(this.getClass().getName(), "mp onDestroy");
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // Restores the stream level saved by getVolumes, only if getVolumes has read it.
            if ((use_own_alarm_volume || use_own_info_volume) && maxVolume > 0) {
                setOriginalVolume();
            }

            mediaPlayer.release();

            // current_action is set to alarm for every action except info, so a stop request that
            // came last also leads here.
            if (current_action.equals(ACTION_PLAY_ALARM)) {
                final SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean use_tts_on_alarm = sharedPrefs2.getBoolean("use_tts_on_alarm", false);
                if (use_tts_on_alarm) {
                    try {

                        Intent serviceIntent2 = new Intent(getApplicationContext(), TextToSpeechService.class);

                        String text_msg = this.message;
                        // A null message is sent as an empty string.
                        serviceIntent2.putExtra("message", text_msg != null ? text_msg.toString() : "");
                        getApplicationContext().startService(serviceIntent2);
                    }  catch (Exception e) {
                        Log.e(this.getClass().getName(), "Exception TTS Error: " + e.getMessage());
                        logError(e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "OnDestroy Error: "+e.getMessage());
            logError(e.getMessage());
        }
    }

    /**
     * A natural end of playback stops the whole service, which leads to onDestroy.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(this.getClass().getName(), "mp onCompletion");
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(this.getClass().getName(), "onPrepared 3");
        mp.start();
    }

    /**
     * Vibrates once, with no repeat (-1); the pattern alternates off and on durations in
     * milliseconds from a zero delay, giving 100 ms pulses with 400 ms pauses.
     */
    private void vibrator_test() {
        long[] pattern = {0, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100,
                400, 100, 400, 100, 400, 100, 400, 100, 400, 100,
                400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400};

        Vibrator v = null;

        // From API 31 the default vibrator comes from VibratorManager.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            v = vibratorManager.getDefaultVibrator();
        }else {
            v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (v.hasVibrator()) {
            Log.d(this.getClass().getName(), "Can Vibrate YES");

            // VibrationEffect needs API 26; older versions use the array overload.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                v.vibrate(VibrationEffect.createWaveform(pattern, -1));
            else
                v.vibrate(pattern, -1);

            Log.d(this.getClass().getName(), "vibrate done");
        } else
            Log.d(this.getClass().getName(), "Can Vibrate NO");
    }
}
