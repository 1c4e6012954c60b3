/*
 * Receives HMS geofence events. onHandleIntent reads the GeofenceData from the delivered intent
 * and logs enter, dwell and exit conversions. onEnteredGeofences and onExitedGeofences take
 * geofence ids of the form "kdnr|status" and reduce each one to its kdnr. For each id they start
 * HTTPService with ACTION_SET_STATUS and a status constant from PowerAlarm, then post a single
 * notification naming that status.
 */
package de.zalreza.poweralarm.hms;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;

import de.zalreza.poweralarm.HTTPService;
import de.zalreza.poweralarm.PowerAlarm;
import de.zalreza.poweralarm.R;

import java.util.Date;
import java.util.regex.Pattern;

public class HMSGeofenceTransitionsIntentService extends IntentService {
    public HMSGeofenceTransitionsIntentService() {
        // Using TAG before its declaration compiles because it is a static final constant, which
        // is inlined at compile time.
        super(TAG);
    }

    private static final String TAG = "HMSGeofenceTransitionsIS";

    public void onCreate() {
        super.onCreate();

    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(this.getClass().getName(),"java.de.zalreza.poweralarm.hms.HMSGeofenceTransitionsIntentService event");
        GeofenceData event=GeofenceData.getDataFromIntent(intent);

        // Intents without geofence data yield no event and are ignored. Conversion types other
        // than the three listed fall to the default branch.
        if (null != event) {
            /// get the event
            int conversionType = event.getConversion();

            switch (conversionType) {
                case Geofence.ENTER_GEOFENCE_CONVERSION:
                case Geofence.DWELL_GEOFENCE_CONVERSION:
                case Geofence.EXIT_GEOFENCE_CONVERSION:
                    Log.d(this.getClass().getName(), "GeofenceTransitionsIntentService event.getGeofenceTransition");
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Each id starts its own HTTPService request with geofence_status_2. Only one notification
     * follows the loop, so an empty array sends no request but still notifies.
     */
    protected void onEnteredGeofences(String[] ids) {
        Log.d(this.getClass().getName(), "onEnteredGeofences");
        String KDNR;
        for (String geofence_id : ids) {
            KDNR=extractKdnr(geofence_id);
            Log.d(this.getClass().getName(), "onEnteredGeofences:" + KDNR);
            Intent local_intent=new Intent(this.getBaseContext(), HTTPService.class);
            local_intent.putExtra("status", PowerAlarm.geofence_status_2);
            local_intent.putExtra("kdnr",KDNR);
            local_intent.setAction("ACTION_SET_STATUS");
            startService(local_intent);

        }
        sendLocalMessage(PowerAlarm.geofence_status_2);
    }

    /**
     * Mirrors onEnteredGeofences, using geofence_status_6 for both the requests and the
     * notification.
     */
    protected void onExitedGeofences(String[] ids) {
        Log.d(this.getClass().getName(), "onExitedGeofences");
        for (String geofence_id : ids) {
            String KDNR=extractKdnr(geofence_id);
            Log.d(this.getClass().getName(), "onExitedGeofences:" + KDNR);
            Intent local_intent=new Intent(this.getBaseContext(), HTTPService.class);
            local_intent.putExtra("status", PowerAlarm.geofence_status_6);
            local_intent.putExtra("kdnr",KDNR);
            local_intent.setAction("ACTION_SET_STATUS");
            startService(local_intent);

        }
        sendLocalMessage(PowerAlarm.geofence_status_6);
    }

    /*
    * Get KDNR from string (geofence data)
    * */
    private String extractKdnr(String Kdnr) {
        // Pattern.quote is needed because a bare "|" is regex alternation and would split between
        // every character. So "4711|2" gives "4711", an id without a pipe is returned whole, and
        // "|2" gives "". A lone "|" splits into an empty array, which is the case the else branch
        // covers.
        String[] words = Kdnr.split(Pattern.quote("|"));
        if (words.length > 0) {
            return words[0];
        } else {
            return "";
        }
    }

    protected void onError(int errorCode) {
        Log.e(this.getClass().getName(), "onError");
    }

    private void sendLocalMessage(String message) {
        Log.d(this.getClass().getName(), "sendLocalMessage=>" + message);
        String subject = "Änderung Status: " + message;
        String body = "Aktueller Status: " + message;

        // The channel id lookup sits outside the try, so only builder and notify failures are
        // caught and logged.
        String default_channel_id = getString(R.string.default_notification_channel_info_id);


        try {
            // Epoch seconds reduced modulo Integer.MAX_VALUE, so the cast to int cannot overflow.
            // Two notifications posted in the same second share an id, and the later one replaces
            // the earlier.
            int notification_id = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, default_channel_id)
                    .setSmallIcon(R.drawable.default_app_logo_trans_256x256)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_app_logo_bmp512x512))
                    .setContentTitle(subject)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            NotificationManagerCompat managercompat = NotificationManagerCompat.from(this);
            managercompat.notify(notification_id, builder.build());


        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "error notification:" + ex.getMessage());
        }
    }
}
