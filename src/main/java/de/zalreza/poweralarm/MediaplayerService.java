package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.IOException;

/**
 * Plays one alarm or info sound per start command and may vibrate, then stops itself when playback
 * completes. The music stream volume may be changed for playback and is restored in onDestroy.
 */
public class MediaplayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    /**
     * Music stream volume read by getVolumes before it is overridden; onDestroy writes it back.
     * Stays 0 until getVolumes runs.
     */
    public int originalVolume = 0;
    public int maxVolume = 0;
    public boolean use_own_alarm_volume = false, use_own_info_volume = false;
    private boolean use_vibrate_on_alarm = false, use_vibrate_on_info = false;
    private String message="", sound="";
    public final static String ACTION_PLAY_ALARM      = "ACTION_PLAY_ALARM";
    public final static String ACTION_PLAY_INFO       = "ACTION_PLAY_INFO";
    public final static String ACTION_PLAY_NULL       = "ACTION_PLAY_NULL";
    // max value of individual volumes
    private static final int MAX_VOLUME = 100;

    /**
     * the service constructor
     */
    public MediaplayerService() {
        Log.d(getClass().getName(), "MediaplayerService");
    }


    /**
     * Liest die derzeitige und maximale Lautstärke des Musik-Streams aus
     */
    private void getVolumes() {
        Log.d(getClass().getName(), "getOriginalVolume");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Setzt die originale Lautstärke wieder.
     */
    private void setOriginalVolume() {
        Log.d(getClass().getName(), "setOriginalVolume");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    /**
     * Setzt die neue Lautstärke.
     */
    private void setStreamVolume(int volume) {
        Log.d(getClass().getName(), "setStreamVolume");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }


    /**
     * standard service method
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Service creation, do the necessary setup here
     *
     * Called by the system once when the service is first created, before onStartCommand().
     */
    @Override
    public void onCreate() {
        Log.d(getClass().getName(), "mp onCreate");
        // create the MediaPlayer object
        mediaPlayer = new MediaPlayer();
        // listen to these events so we know what to do next
        mediaPlayer.setOnCompletionListener(this);  // called when playback is done, or no more data can be fetched
        mediaPlayer.setOnPreparedListener(this);    // called when the media file is ready for playback
    }

    /**
     * extract sound and message data out of the sent intent,
     * then play the sound and/or vibrate depending on the ringer mode and the preferences.
     *
     * Returns START_STICKY; a restart without an intent stops the service instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getName(), "onStartCommand");

        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // + Nachricht und Sound einlesen, falls vorhanden
        if (intent.getStringExtra("message") != null) {
            Log.d(getClass().getName(), "message:" + intent.getStringExtra("message"));
            message = intent.getStringExtra("message");
            sound = intent.getStringExtra("sound");
        }

        // Wir nutzen immer bzw. hier initial STREAM_MUSIC, weil wir dieses für unseren Alarm nutzen.

        // + Einstellungen auslesen
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean use_own_alarm_selection = preferences.getBoolean("use_own_sound_alarm", false),
        use_own_info_selection = preferences.getBoolean("use_own_sound_info", false),
        use_ignore_mute_sound = preferences.getBoolean("use_ignore_mute_sound", false);

        // Eigene Lautstärke bei Alarmen
        use_own_alarm_volume = preferences.getBoolean("use_own_alarm_volume", false);
        // Read as a string and later parsed with Integer.parseInt, so a non-numeric stored value
        // throws inside the playback try and no sound plays.
        String alarm_volume_percent = preferences.getString("list_alarm_volume", "0");
        // Eigene Lautstärke bei Infos
        use_own_info_volume = preferences.getBoolean("use_own_info_volume", false);
        // Reads the same "list_alarm_volume" key as the alarm volume, so info playback gets the
        // alarm percentage.
        String info_volume_percent = preferences.getString("list_alarm_volume", "0");

        use_vibrate_on_alarm = preferences.getBoolean("use_vibrate_on_alarm", false);
        use_vibrate_on_info = preferences.getBoolean("use_vibrate_on_info", false);

        // Aktion des Intents auswerten
        String iAction = "";
        // Any action other than ACTION_GET_CONTENT takes this branch, including a null action. In
        // that case iAction becomes null and the iAction.toString() log below throws a
        // NullPointerException.
        if(!Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            Log.d(getClass().getName(), "Action is OK");
            iAction = intent.getAction();
            // + Nachricht und Sound einlesen
            message = intent.getStringExtra("message");
            sound = intent.getStringExtra("sound");
        } else {
            // Reached only when the action equals ACTION_GET_CONTENT, so the action is never null
            // here.
            if (intent.getAction() == null) {
                Log.d(getClass().getName(), "Action is null");
            } else {
                iAction = intent.getAction();
                // + Nachricht und Sound einlesen
                message = intent.getStringExtra("message");
                sound = intent.getStringExtra("sound");
            }
        }

        // + Unseren Sound öffnen
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.sound5ton);

        // +Ringmode bestimmen
        boolean mode_play_sound = false, mode_play_vibrate = false;
        // The ringer mode decides whether sound and vibration run. Silent plays nothing unless
        // use_ignore_mute_sound is set. Vibrate always vibrates. Normal plays sound, and vibration
        // is added later only by the per-action preferences.
        int ringerMode = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(getClass().getName(), "Silent mode");
                // UNTERDRUECKE LAUTLOS, ABER spiele unseren Sound ab
                if(use_ignore_mute_sound) {
                    Log.d(getClass().getName(), "SILENT ueberschreiben");
                    mode_play_sound = true;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(getClass().getName(), "Vibrate mode");
                mode_play_vibrate = true;
                // UNTERDRUECKE die Vibration NICHT, aber IGNORIERE DIE ERKENNUNG DES VIBRATE MODE
                if(use_ignore_mute_sound) {
                    Log.d(getClass().getName(), "VIBRATE ueberschreiben");
                    mode_play_sound = true;
                    mode_play_vibrate = true;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(getClass().getName(), "Normal mode");
                mode_play_sound = true;
                break;
        }

        Log.d(getClass().getName(), "debug action:"+iAction.toString());
        // Throws a NullPointerException when the intent carries no "sound" extra.
        Log.d(getClass().getName(), "debug sound:"+sound.toString());


        // + Sound je nach Aktion bestimmen
        Uri play_uri = null;
        if(iAction.equals(ACTION_PLAY_ALARM)){
            Log.d(getClass().getName(), "ACTION_PLAY_ALARM");
            play_uri = Uri.parse(preferences.getString("sound_alarm", ""));
            if(use_vibrate_on_alarm){
                mode_play_vibrate = true;
            }
        } else {
            // Any action other than alarm drops the custom selection. The info branch below turns
            // it back on, so only alarm and info can use a chosen URI.
            use_own_alarm_selection = false;
        }
        if(iAction.equals(ACTION_PLAY_INFO)){
            Log.d(getClass().getName(), "ACTION_PLAY_INFO");
            // Standard-Benachrichtigungston oder eigene Auswahl
            String play_uri_string = preferences.getString("sound_info", "");
            if(!use_own_info_selection) {
                // Without a custom info choice, the system default notification sound is used
                // rather than the bundled raw sound.
                play_uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else {
                Log.d(getClass().getName(), "play:" + play_uri_string);
                play_uri = Uri.parse(play_uri_string);
            }
            // Forces the URI path for info playback, which is either the default notification URI
            // or the parsed custom URI.
            use_own_alarm_selection = true;
            if(use_vibrate_on_info){
                mode_play_vibrate = true;
            }
        }
        if(iAction.equals(ACTION_PLAY_NULL)){
            Log.d(getClass().getName(), "ACTION_PLAY_NULL");
        }

        // +Abspielen des Sounds
        if(mode_play_sound) {
            try {
                mediaPlayer.reset();
                // Test Play selbstgewählt
                if(play_uri == null) {
                    Log.d(getClass().getName(), "play eigene -> Fehler, setze Standard");
                    // No URI was chosen for this action, for example ACTION_PLAY_NULL, so the
                    // bundled sound is used instead.
                    use_own_alarm_selection=false;
                }

                Log.d(getClass().getName(), "debug 6");

                if (use_own_alarm_selection) {
                    Log.d(getClass().getName(), "play eigene: " + play_uri.getPath());
                    try {
                        // An unreadable or empty URI falls back to the bundled raw sound from the
                        // same descriptor.
                        mediaPlayer.setDataSource(getApplicationContext(), play_uri);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Exception, nutze unseren Sound");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    }

                    if (use_own_alarm_volume || use_own_info_volume) {
                        getVolumes();
                        Log.d(getClass().getName(), "originalVolume:" + originalVolume + " maxVolume:" + maxVolume);

                        // + setze den Level unseres Tons neu
                        float ourVolumePercent = 1.0f;
                        if (iAction.equals(ACTION_PLAY_ALARM)) {
                            Log.d(getClass().getName(), "setzte Volume Alarm %:" + alarm_volume_percent);
                            // The preference holds a percentage from 0 to MAX_VOLUME. For example,
                            // "60" with maxVolume 15 gives 0.6 * 15 = 9.0, truncated to 9.
                            ourVolumePercent = Integer.parseInt(alarm_volume_percent) * 1.0f / MAX_VOLUME;
                        }
                        if (iAction.equals(ACTION_PLAY_INFO)) {
                            Log.d(getClass().getName(), "setzte Volume Info %:" + info_volume_percent);
                            ourVolumePercent = Integer.parseInt(info_volume_percent) * 1.0f / MAX_VOLUME;
                        }
                        // The (int) cast truncates, so a small percentage on a coarse stream can
                        // round down to 0, which mutes the stream.
                        int ourVolume = (int) (maxVolume * ourVolumePercent);
                        Log.d(getClass().getName(), "percent:" + ourVolumePercent + " ourVolume:" + ourVolume);
                        setStreamVolume(ourVolume);
                    }

                    // Looping stays off so that onCompletion fires and stops the service.
                    mediaPlayer.setLooping(false);
                    // ready to play
                    mediaPlayer.prepare();
                } else {
                    Log.d(getClass().getName(), "play unseren");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // close the file
                    afd.close();

                    // Volumes are read before any override, so originalVolume holds the user's
                    // level for restoring in onDestroy.
                    getVolumes();
                    Log.d(getClass().getName(), "originalVolume:" + originalVolume + " maxVolume:" + maxVolume);

                    if (use_own_alarm_volume || use_own_info_volume) {
                        // + setze den Level unseres Tons neu
                        float ourVolumePercent = 1.0f;
                        if (iAction.equals(ACTION_PLAY_ALARM)) {
                            Log.d(getClass().getName(), "setzte Volume Alarm %:" + alarm_volume_percent);
                            ourVolumePercent = Integer.parseInt(alarm_volume_percent) * 1.0f / MAX_VOLUME;
                        }
                        if (iAction.equals(ACTION_PLAY_INFO)) {
                            Log.d(getClass().getName(), "setzte Volume Info %:" + info_volume_percent);
                            ourVolumePercent = Integer.parseInt(info_volume_percent) * 1.0f / MAX_VOLUME;
                        }
                        int ourVolume = (int) (maxVolume * ourVolumePercent);
                        Log.d(getClass().getName(), "percent:" + ourVolumePercent + " ourVolume:" + ourVolume);
                        setStreamVolume(ourVolume);
                    }

                    mediaPlayer.setLooping(false);
                    // ready to play
                    mediaPlayer.prepare();
                }
            } catch (IllegalArgumentException e) {
                Log.e(getClass().getName(), "play IllegalArgumentException");
                if (e.getMessage() != null) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            } catch (IllegalStateException e) {
                Log.e(getClass().getName(), "play IllegalStateException");
                if (e.getMessage() != null) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            } catch (IOException e) {
                Log.e(getClass().getName(), "play IOException");
                if (e.getMessage() != null) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "play Exception");
                if (e.getMessage() != null) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            }
        }

        // + Abspielen der Vibration
        if(mode_play_vibrate) {
            Log.d(getClass().getName(), "ringer_mode_vibrate");

            // A leading 0 starts at once, then alternates 100 ms on and 400 ms off, for about 11
            // seconds in total.
            long[] pattern = {
                    0,       // Start immediately
                    100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100,
                    400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400,
                    100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400, 100, 400 // Vibrate
            };
            // Only perform this pattern one time (-1 means "do not repeat")
            Context context = getApplicationContext();
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                Log.d(getClass().getName(), "Can Vibrate YES");
                // A repeat index of -1 plays the pattern once.
                v.vibrate(pattern, -1);
            } else {
                Log.d(getClass().getName(), "Can Vibrate NO");
            }
        }

        // set the service to restart if it's killed
        return START_STICKY;
    }

    /**
     * called when MediaPlayer is done playing audio
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(getClass().getName(), "mp onCompletion");

        // The media player is done, so we can stop the service
        this.stopSelf();
    }

    /**
     * called when MediaPlayer is ready to play the loaded data
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.d(getClass().getName(), "mp onPrepared");
        // prepare() in onStartCommand is synchronous, so this listener starts playback as soon as
        // the media is ready.
        mp.start();
    }

    /**
     * Service destruction, remove any leftovers
     */
    @Override
    public void onDestroy() {
        Log.d(getClass().getName(), "onDestroy");
        // Wenn der MediaPlayer läuft, dann stoppe ihn
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Setze Lautstärke wieder auf Normal
        if ((use_own_alarm_volume || use_own_info_volume) && maxVolume > 0) {
            // Restores the volume only when an override flag was set and getVolumes has read the
            // original level, which is when setStreamVolume may have run.
            setOriginalVolume();
        }
        // release the MediaPlayer resource
        mediaPlayer.release();

        // TTS Text-To-Speech Sprachausgabe
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean use_tts_on_alarm = preferences.getBoolean("use_tts_on_alarm", false);
        // Text-to-speech starts only after the player is released, so the spoken message follows
        // the sound rather than overlapping it.
        if(use_tts_on_alarm) {
            Log.d(getClass().getName(), "use_tts_on_alarm, start");
            Intent tts = new Intent(getApplicationContext(), TextToSpeechService.class);
            // The message from the last start command is spoken, or an empty string when it is
            // null.
            tts.putExtra("message", message != null ? message.toString() : "");
            getApplicationContext().startService(tts);
        } else {
            Log.d(getClass().getName(), "kein TTS");
        }
    }
}
