/*
 * Speaks the text from the "message" extra with the German text-to-speech voice, then repeats it
 * as often as the preferences say, with 750 ms of silence before each repeat. The engine is
 * created in onCreate and starts up asynchronously. onInit speaks as soon as setup succeeds and
 * then sets isInit, while onStartCommand speaks directly only once isInit is true, so the text
 * from the first start is spoken by onInit. Each start cancels the pending self-stop and schedules
 * a new one MAX_RUNTIME seconds later. Preferences are read once, in onCreate.
 */
package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Date;
import java.util.Locale;

public class TextToSpeechService extends Service implements TextToSpeech.OnInitListener {

    /**
     * Multiplied by 1000 in onStartCommand, so 300 gives a stop after 300000 ms.
     */
    private static final int MAX_RUNTIME = 300; // Laufzeit in Sekunden bis stopSelf()



    private SharedPreferences prefs;
    private boolean use_tts_on_alarm;
    private String tts_volume_s;
    private String tts_repeats_s;

    private TextToSpeech tts;
    private String word;
    private static final int MAX_VOLUME = 100;
    private boolean isInit;
    private Handler handler;

    public int originalVolume = 0;
    public int maxVolume = 0;

    @Override
    public void onCreate() {
        Log.d(TextToSpeechService.class.getName(), "onCreate");
        try{
            tts = new TextToSpeech(getApplicationContext(), this);
            handler = new Handler();

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            use_tts_on_alarm = prefs.getBoolean("use_tts_on_alarm", false); // Standard "FALSE"
            // Both values are stored as strings and parsed as integers in speakOut; the default
            // "0" means 0 percent volume and no repeats.
            tts_volume_s = prefs.getString("list_tts_volume", "0");
            tts_repeats_s = prefs.getString("list_tts_repeats", "0");
        }catch (Exception e){
            logError("Exception onCreate E: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TextToSpeechService.class.getName(), "onStartCommand");
        try {
            // Dropping the earlier stopSelf callback makes the five-minute limit count from the
            // most recent start.
            handler.removeCallbacksAndMessages(null);
            String e = intent.getStringExtra("message");
            // A start without a message keeps the previous text, so it is spoken again.
            if (e!=null){ word = e.toString(); }
            if (isInit){
                Log.d(TextToSpeechService.class.getName(), "ok isInit");
                speakOut();
            }
            // Sorge dafür, dass er sich evtl beendet
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, MAX_RUNTIME * 1000);

        }catch (Exception se){ logError("Exception onStartCommand E: " + se.getMessage());}

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TextToSpeechService.class.getName(), "onDestroy");
        try{
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            logError("Exception onDestroy E: " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onInit(int status) {
        Log.d(TextToSpeechService.class.getName(), "onInit");
        try {
            if (status == TextToSpeech.SUCCESS) {
                // If German data is missing or unsupported, nothing is spoken and isInit stays
                // false, so later starts do not speak either.
                int result = tts.setLanguage(Locale.GERMAN);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TextToSpeechService.class.getName(), "This Language is not supported");
                }
                else {
                    // Speaks the text from the start that created the service, because that start
                    // ran before isInit was set.
                    speakOut();
                    isInit = true;
                }
            }
            else
                Log.e(TextToSpeechService.class.getName(), "Initilization Failed!");
        }catch (Exception e){ logError("Exception onInit E: " + e.getMessage());}

    }

    private void getVolumes() {
        Log.d(TextToSpeechService.class.getName(), "getOriginalVolume");
        try {
            // get the current system volume for MUSIC
            AudioManager mAmgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            originalVolume = mAmgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = mAmgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            logError("Exception getVolumes E: " + e.getMessage());
        }
    }

    private void setOriginalVolume() {
        Log.d(TextToSpeechService.class.getName(), "setOriginalVolume");
        try {
            AudioManager mAmgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // set back to the original volume
            mAmgr.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        } catch (Exception e) {
            logError("Exception setOriginalVolume E: " + e.getMessage());
        }
    }

    private void setStreamVolume(int ourVolume) {
        Log.d(TextToSpeechService.class.getName(), "setStreamVolume");
        try {
            AudioManager mAmgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAmgr.setStreamVolume(AudioManager.STREAM_MUSIC, ourVolume, 0);
        } catch (Exception e) {
            logError("Exception setStreamVolume E: " + e.getMessage());
        }
    }

    private void speakOut() {
        Log.d(TextToSpeechService.class.getName(), "speakOut");
        try {

        // The current date string serves as the utterance id for the first utterance and for every
        // queued repeat.
        String text = new Date().toString();
        float percent = 1; int ourVolume = 0;

        if(use_tts_on_alarm) {
            getVolumes();

            Log.d(TextToSpeechService.class.getName(), "originalVolume:" + originalVolume + " maxVolume:" + maxVolume + " setzte Volume %:" + tts_volume_s);

            // Converts the percentage preference to a fraction: "80" gives 0.8, and with a
            // maxVolume of 15 the logged ourVolume is 12. With use_tts_on_alarm off, percent stays
            // 1.
            percent = Integer.parseInt(tts_volume_s) * 1.0F / 100;
            ourVolume = (int) (percent * maxVolume);

            Log.d(TextToSpeechService.class.getName(), "percent:" + percent + " ourVolume:" + ourVolume);
        }
        Bundle params = new Bundle();
        // Passed as the engine's "volume" parameter, a value from 0 to 1 relative to the stream
        // volume; it applies only to the first utterance, since the repeats below pass null.
        params.putFloat("volume", (float)percent);

        Log.d(TextToSpeechService.class.getName(), "speak:[" + word + "]");
        // QUEUE_FLUSH discards anything still queued, so a new start cuts off an announcement in
        // progress.
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, params, text);

            Log.d(TextToSpeechService.class.getName(), "Wiederholungen:" + tts_repeats_s);
            Integer repeats = Integer.valueOf(tts_repeats_s.toString());

            // Example: "2" speaks the text three times in all; a non-numeric value throws, and the
            // exception is caught and logged after the first utterance.
            for(int Count = 0; Count < repeats; Count++){
                tts.playSilentUtterance(750, TextToSpeech.QUEUE_ADD, text);
                tts.speak(word, TextToSpeech.QUEUE_ADD, null, text);
            }

        } catch (Exception e) {
            logError("Exception speakOut E: " + e.getMessage());
        }
    }

    /* Zentraler Hilfsdienst für Error Logging */
    private void logError(String ErrorMessage){
        // Hands the message and this class name to ErrorLoggingService; if that fails, the error
        // goes to logcat only when it has a message.
        try {
            Intent in_ErrorLoggingService = new Intent(getBaseContext(), ErrorLoggingService.class);
            in_ErrorLoggingService.setAction("ACTION_INSERT_DATA");
            in_ErrorLoggingService.putExtra("DATA_INSERT_DATA", ErrorMessage);
            in_ErrorLoggingService.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(in_ErrorLoggingService); }
        catch (Exception e) { if (e.getMessage() != null) Log.e(getClass().getName(), e.getMessage()); }
    }
}
