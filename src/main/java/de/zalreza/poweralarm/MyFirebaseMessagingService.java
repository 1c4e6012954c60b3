/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new registration token is stored in
 * the default shared preferences under "gcm_registration" and queued for upload by SetTokenWorker
 * through WorkManager. An incoming message with a non-empty data map first queues a
 * SetDeliveryWorker job with its "tid", then goes through sendNotification. That method picks a
 * sound key, either sends local broadcasts or posts a silent system notification that opens
 * PowerAlarm, and finally starts BackgroundAudioService unless play_sound was cleared. Failures
 * are written to logcat and usually also passed to ErrorLoggingService through logError. The only
 * instance state is the lazily fetched notifManager.
 */
package de.zalreza.poweralarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

/**
 * The service is driven by Firebase callbacks and keeps no per-message state between calls.
 * Everything a message needs lives in locals of sendNotification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Null until the first notification is posted while the app is not visible. It is then fetched
     * once and reused for the rest of this service instance's life.
     */
    private NotificationManager notifManager;


    /**
     * The token is stored before upload is queued. A failed commit is only logged and does not
     * stop the upload, so the server can receive a token that was never saved locally.
     */
    @Override
    public void onNewToken(String token) {
        if (!save_gcm_registration(token)) {
            Log.e(getClass().getName(), "save_gcm_registration ERROR");
            logError("save_gcm_registration ERROR");
        }
        // Runs whatever save_gcm_registration returned.
        sendRegistrationToServer(token);
    }

    /**
     * Hands the token to SetTokenWorker as input data under the key "token". WorkManager runs the
     * worker later, so the upload can outlive this service call. Enqueue failures are caught by
     * the inner block; the outer block only sees exceptions that escape it.
     */
    private void sendRegistrationToServer(final String token) {
        try {
            // The full token text is forwarded through logError on every call, not only when
            // something fails.
            logError("newToken, transmit:"+token);
            try {
                Data source = new Data.Builder()
                        .putString("token", token)
                        .build();

                // A one-time request with no constraints, so WorkManager may start it as soon as
                // it can.
                WorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(SetTokenWorker.class).setInputData(source).build();
                WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
            } catch (Exception error) {
                Log.e(getClass().getName(), "sendRegistrationToServerJob Error:" + error.getMessage());
                logError(error.getMessage());
            }
        } catch (Exception error) {
            Log.e(getClass().getName(), "sendRegistrationToServer Error:" + error.getMessage());
            logError("newToken, transmit, Error:"+error.getMessage());
        }
    }

    /**
     * commit() writes synchronously and returns whether the write reached storage; onNewToken
     * relies on that boolean to decide whether to log an error. apply() would return nothing.
     */
    private boolean save_gcm_registration(String gcm_registration) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_registration", gcm_registration);
        return editor.commit();
    }

    /**
     * Starts ErrorLoggingService with the action "ACTION_INSERT_DATA", the text under
     * "DATA_INSERT_DATA" and this class's name under "DATA_CLASSNAME". If startService throws, the
     * error only goes to logcat, so a failure while logging never reaches the caller.
     */
    private void logError(String data) {
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", data);
            intent.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(intent);
        } catch (Exception error) {
            // error.getMessage() can be null, so this logs whatever message text the exception
            // carries.
            Log.e(getClass().getName(), error.getMessage());
        }
    }

    /**
     * Only messages whose data map has at least one entry are processed. Notification-only
     * messages are just logged. The delivery job is queued before sendNotification runs, so it is
     * queued even if showing the message fails later.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(getClass().getName(), "Message data payload: " + remoteMessage.getData());
            setDeliveryJob(remoteMessage);
            sendNotification(remoteMessage);

        } else {
            Log.d(getClass().getName(), "Message has NO payload: ");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Nothing beyond logging happens for the notification part here; sendNotification
            // reads its channel id separately.
            Log.d(getClass().getName(), "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * tid defaults to "" and stays "" when the key is absent or the lookup throws. The work
     * request is still queued in that case, so SetDeliveryWorker always gets a "tid" entry,
     * possibly empty.
     */
    private void setDeliveryJob(final RemoteMessage remoteMessage) {
        String tid = "";
        try {
            if(remoteMessage.getData().get("tid") != null) {
                tid = remoteMessage.getData().get("tid");
                // An empty tid is only logged; it is not rejected.
                if(tid.isEmpty()) {
                    Log.d(getClass().getName(), "!! payload.tid leer");
                } else {
                    Log.d(getClass().getName(), "payload.tid:["+tid+"]");
                }
            }
        }
        catch(Exception error) {
            Log.e(getClass().getName(), "setDeliveryJob Error:" + error.getMessage());
            logError(error.getMessage());
        }

        // Kept in its own try so a failure while reading the payload above does not stop the
        // delivery job from being queued.
        try {
            Data source = new Data.Builder()
                    .putString("tid", tid)
                    .build();
            WorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(SetDeliveryWorker.class).setInputData(source).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
        } catch (Exception error) {
            Log.e(getClass().getName(), "setDeliveryJob Error:" + error.getMessage());
            logError(error.getMessage());
        }
    }

    // Reads the data payload, shows a notification or the feedback dialog and starts the own sound
    private void sendNotification(RemoteMessage remoteMessage) {
        // String fields start as "" so the later isEmpty, equals and contentEquals checks need no
        // null guards. kdnr, latitude and longitude start as null so that a missing value can be
        // told apart and the matching extra skipped.
        String message = "";
        String messenger_id = "";
        String termin_id = "";
        String info_id = "";
        String alarm_id = "";
        String message_sound = "";
        String eventid = "";
        String eventuid = "";
        String kdnr = null;
        String latitude = null;
        String longitude = null;
        String type = "";
        boolean is_messenger_message = false;
        boolean is_termin_message = false;

        // cleared below for messenger/termin messages or when nothing is shown
        boolean play_sound = true;
        // Read from preferences near the end of this method, but only logged; it does not change
        // which sound is played.
        boolean use_own_sound = false;
        // On API 26+ this is combined with the channel sound flags below to decide whether
        // BackgroundAudioService gets a "channel_mode" extra.
        boolean use_only_channel_sound = false;
        // These stay false below API 26 and whenever the matching channel does not exist or has no
        // sound URI.
        boolean alarmChannelHasSound = false;
        boolean infoChannelHasSound = false;
        // Set below from the clock. It is used both as the notification id and as the
        // PendingIntent request code.
        int notification_id=0;

        try {

            // aus Handbuch:
            //  When your app is in the background, Android directs notification messages to the system tray.
            //  A message with both notification and data payloads is treated as a notification message.
            //  The app handles the message in onMessageReceived() only if it's sent while your app is in the foreground.
            //  If app is in the background, the notification is handled by the system only.

            if (remoteMessage.getData() != null) {
                Log.d(getClass().getName(), "sendNotification Data: "+remoteMessage.getData().toString());
            }
            if (remoteMessage.getNotification() != null) {
                Log.d(getClass().getName(), "sendNotification Notification");
                if (remoteMessage.getNotification().getChannelId() != null) {
                    Log.d(getClass().getName(), "sendNotification getChannelId: " + remoteMessage.getNotification().getChannelId());
                }
                if (remoteMessage.getNotification().getTitle() != null) {
                    Log.d(getClass().getName(), "sendNotification getTitle: " + remoteMessage.getNotification().getTitle());
                }
                if (remoteMessage.getNotification().getSound() != null) {
                    Log.d(getClass().getName(), "sendNotification getSound: " + remoteMessage.getNotification().getSound());
                }
            }

            // Channel ids come from string resources so they can be matched exactly against the
            // channel id sent with the notification part.
            info_id = getString(R.string.default_notification_channel_info_id);
            alarm_id = getString(R.string.default_notification_channel_alarm_id);
            messenger_id = getString(R.string.default_notification_channel_messenger_id);
            termin_id = getString(R.string.default_notification_channel_termin_id);


            // arrive in background or in foreground
            try {
                // Each data field is copied only when present; missing keys keep the defaults set
                // above.
                if (remoteMessage.getData().get("message") != null) {
                    message = remoteMessage.getData().get("message");
                    Log.d(getClass().getName(), "payload.message:["+message+"]");
                }
                if (remoteMessage.getData().get("eventid") != null) {
                    eventid= remoteMessage.getData().get("eventid");
                    Log.d(getClass().getName(), "payload.eventid:["+eventid+"]");
                }
                if (remoteMessage.getData().get("eventuid") != null) {
                    eventuid= remoteMessage.getData().get("eventuid");
                    Log.d(getClass().getName(), "payload.eventuid:["+eventuid+"]");
                }
                if (remoteMessage.getData().get("sound") != null) {
                    message_sound = remoteMessage.getData().get("sound");
                    Log.d(getClass().getName(), "payload.sound:["+message_sound+"]");
                }
                if (remoteMessage.getData().get("type") != null) {
                    type = remoteMessage.getData().get("type");
                    Log.d(getClass().getName(), "payload.type:["+type+"]");
                    // contentEquals is exact and case-sensitive: "MESSENGER" sets the messenger
                    // flag, while "messenger" sets neither flag.
                    try {
                        is_messenger_message = type.contentEquals("MESSENGER");
                        is_termin_message = type.contentEquals("TERMIN");
                    } catch (Exception error) {
                        Log.e(getClass().getName(), "sendNotification Error:" + error.getMessage());
                        logError(error.getMessage());
                    }
                }
                // The tid is only logged here; setDeliveryJob already queued it.
                if (remoteMessage.getData().get("tid") != null) {
                    String tid = remoteMessage.getData().get("tid");
                    Log.d(getClass().getName(), "payload.tid:["+tid+"]");
                }
                if (remoteMessage.getData().get("kdnr") != null) {
                    kdnr = remoteMessage.getData().get("kdnr");
                    Log.d(getClass().getName(), "payload.kdnr:["+kdnr+"]");
                }
                if (remoteMessage.getData().get("lat") != null) {
                    latitude = remoteMessage.getData().get("lat");
                    Log.d(getClass().getName(), "payload.lat:["+latitude+"]");
                }
                if (remoteMessage.getData().get("long") != null) {
                    longitude = remoteMessage.getData().get("long");
                    Log.d(getClass().getName(), "payload.long:["+longitude+"]");
                }
                // The notification's channel id overrides the payload sound. For example, data
                // sound "default" arriving on the alarm channel ends up as "5ton.wav". A channel
                // matching none of the three ids leaves the payload sound unchanged.
                if (remoteMessage.getNotification() == null) {
                    Log.d(getClass().getName(), "=> KEIN channel");
                } else if(remoteMessage.getNotification().getChannelId() != null) {
                    String source_channel = remoteMessage.getNotification().getChannelId();
                    Log.d(getClass().getName(), "payload.channel:["+source_channel+"]");
                    if(source_channel.contentEquals(alarm_id)) {
                        message_sound = "5ton.wav";
                    }
                    if(source_channel.contentEquals(info_id)) {
                        message_sound = "default";
                    }
                    // messenger ist ohne message; braucht keinen Sound
                    if(source_channel.contentEquals(messenger_id)) {
                        is_messenger_message = true;
                        message_sound = "";
                    }
                }

            } catch (Exception error) {
                // Parse errors are only logged; fields read before the failure keep their values
                // and processing continues.
                Log.e(getClass().getName(), "error:" + error.getMessage());
            }

            Log.d(getClass().getName(), "handleMessage 2...");
            NotificationCompat.Builder notification;

            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int. For
            // example, 5,000,000,000 s becomes 5,000,000,000 − 2 × 2,147,483,647 = 705,032,706.
            // Two messages within the same second get the same id, so the later notification
            // replaces the earlier one.
            notification_id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

            // messenger created....
            if(is_messenger_message) {
                // just refresh messages
                Log.d(getClass().getName(), "is_messenger_message");
                // Broadcast starten.
                try {
                    // An extra-less local broadcast, received only by receivers registered in this
                    // process, asking them to reload data.
                    Intent broadcastIntent = new Intent("ACTION_GET_DATA");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                } catch (Exception error) {
                    Log.e(getClass().getName(), "broadcast Error:" + error.getMessage());
                    logError(error.getMessage());
                }
                // Only silences the sound. A messenger message is still kept out of the
                // visible-app dialog by the check below.
                play_sound=false;
            }
            // termin created....
            if(is_termin_message) {
                // just refresh messages
                Log.d(getClass().getName(), "is_termin_message");
                // Broadcast starten.
                try {
                    Intent broadcastIntent = new Intent("ACTION_GET_DATA");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                } catch (Exception error) {
                    Log.e(getClass().getName(), "broadcast Error:" + error.getMessage());
                    logError(error.getMessage());
                }
                play_sound=false;
            }

            // information
            if (PowerAlarm.isVisible) {
                Log.d(getClass().getName(), "PowerAlarm.isVisible");

                // The dialog is requested only when the message and sound key are both non-empty
                // and this is not a messenger message; otherwise sound is cleared too.
                if (!message.isEmpty() && !message_sound.isEmpty() && !is_messenger_message) {
                    try {
                        Log.d(getClass().getName(), "jetzt broadcasten FeedbackDialogActivity..");

                        Intent broadcastIntent = new Intent("ACTION_DIALOG");
                        broadcastIntent.putExtra("message", message);
                        if(kdnr !=null) {
                            broadcastIntent.putExtra("kdnr", kdnr);
                        }
                        // eventuid starts as "" and is never null, so this check always passes and
                        // an empty eventuid is still sent.
                        if(eventuid !=null) {
                            broadcastIntent.putExtra("eventuid", eventuid);
                        }
                        if(latitude !=null) {
                            broadcastIntent.putExtra("lat", latitude);
                        }
                        if(longitude !=null) {
                            broadcastIntent.putExtra("long", longitude);
                        }
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    } catch (Exception error) {
                        Log.e(getClass().getName(), "error broadcast FeedbackDialogService:" + error.getMessage());
                    }
                } else {
                    Log.d(getClass().getName(), "kein sound, keine message");
                    // With no dialog requested, BackgroundAudioService is not started at all.
                    play_sound=false;
                }
            } else {
                // app is not visible
                Log.d(getClass().getName(), "NOT PowerAlarm.isVisible");
                // Here a messenger message is not excluded by its flag. It reaches this branch
                // only if it still has a message and a non-empty sound, which the messenger
                // channel override above prevents.
                if (!message.isEmpty() && !message_sound.isEmpty()) {
                    // giving an intend to activity
                    Intent resultIntent = new Intent(this, PowerAlarm.class);

                    // Prepare intent which is triggered if the notification is selected
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntent(resultIntent);
                    // editIntentAt(0) returns the PowerAlarm intent held by the stack builder, so
                    // the extras and flags set on it below become part of the PendingIntent built
                    // later.
                    Intent resultIntentStart = stackBuilder.editIntentAt(0);

                    PendingIntent intent;

                    // tell for the message that a dialog shall appear...
                    // here the eventid() is given
                    resultIntentStart.putExtra("show_feedback_dialog", true);

                    // Unlike the other optional values, kdnr is added even when null.
                    resultIntentStart.putExtra("kdnr", kdnr);
                    resultIntentStart.putExtra("message", message);
                    // eventid and eventuid are added only when non-empty, unlike the broadcast
                    // path, which always adds eventuid.
                    if(!eventid.contentEquals("")) {
                        resultIntentStart.putExtra("eventid", eventid);
                    }
                    if(!eventuid.contentEquals("")) {
                        resultIntentStart.putExtra("eventuid", eventuid);
                    }
                    if(latitude !=null) {
                        resultIntentStart.putExtra("lat", latitude);
                    }
                    if(longitude !=null) {
                        resultIntentStart.putExtra("long", longitude);
                    }
                    // alles bleibt erhalten (wie Broadcast)
                    resultIntentStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // From API 31 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is
                    // added there. FLAG_UPDATE_CURRENT makes a second message with the same
                    // request code replace the stored extras instead of reusing the old ones.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        intent = stackBuilder.getPendingIntent(notification_id, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        intent = stackBuilder.getPendingIntent(notification_id, PendingIntent.FLAG_UPDATE_CURRENT);
                    }


                    // get notification manager
                    if (notifManager == null) {
                        // Fetched once and cached in the field for later messages.
                        notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    }

                    // Failures while looking up channels or building the notification are caught
                    // here so the sound step below still runs.
                    try {
                        NotificationChannel mChannel_alarm = null;
                        NotificationChannel mChannel_info = null;
                        NotificationChannel mChannel_messenger = null;
                        NotificationChannel mChannel_termin=null;
                        // NotificationChannel exists only on API 26+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // jetzt holen wir die sounds onthefly, um zu prüfen, ob wir selbst den sound abspielen,
                            // weil kein sound im channel hinterlegt
                            mChannel_alarm = notifManager.getNotificationChannel(alarm_id);
                            if(mChannel_alarm != null) {
                                Uri sound_uri = mChannel_alarm.getSound();
                                // A non-null sound URI means the channel has its own sound; the
                                // flag later decides whether "channel_mode" is passed to the audio
                                // service.
                                if(sound_uri != null) {
                                    alarmChannelHasSound=true;
                                }
                            } else {
                                Log.d(getClass().getName(), "mChannel_alarm sound: NULL !!");
                            }

                            mChannel_info = notifManager.getNotificationChannel(info_id);
                            if(mChannel_info != null) {
                                Uri sound_uri = mChannel_info.getSound();
                                if(sound_uri != null) {
                                    infoChannelHasSound=true;
                                }
                            } else {
                                Log.d(getClass().getName(), "mChannel_info sound: NULL !!");
                            }

                            mChannel_messenger = notifManager.getNotificationChannel(messenger_id);
                            if(mChannel_messenger != null) {
                                mChannel_messenger.getSound();
                            } else {
                                Log.d(getClass().getName(), "mChannel_messenger sound: NULL !!");
                            }

                            mChannel_termin = notifManager.getNotificationChannel(termin_id);
                            if(mChannel_termin != null) {
                                mChannel_termin.getSound();
                            } else {
                                Log.d(getClass().getName(), "mChannel_messenger sound: NULL !!");
                            }

                            // Only "5ton.wav" selects the alarm channel; "default" and any other
                            // sound key go to the info channel.
                            if (message_sound.equals("5ton.wav")) {
                                Log.d(getClass().getName(), "mChannel_alarm");
                                notification = new NotificationCompat.Builder(this, alarm_id);
                                notification.setChannelId(alarm_id);
                            } else {
                                Log.d(getClass().getName(), "mChannel_info");
                                notification = new NotificationCompat.Builder(this, info_id);
                                notification.setChannelId(info_id);
                            }

                            notification.setStyle(new NotificationCompat.BigTextStyle());
                            notification.setContentTitle(getString(R.string.app_name));
                            notification.setSmallIcon(R.drawable.default_app_logo_trans_256x256);
                            notification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_app_logo_bmp512x512));
                            notification.setContentText(message);
                            // The alarm category, a full-screen intent, public visibility and high
                            // priority are used so the message can appear over the lock screen.
                            // The same PendingIntent serves both a tap and full-screen display.
                            notification.setCategory(NotificationCompat.CATEGORY_ALARM);
                            notification.setAutoCancel(true);
                            notification.setContentIntent(intent);
                            notification.setFullScreenIntent(intent, true);
                            notification.setTicker(message);


                            Log.d(getClass().getName(), "unterbinde Sound");
                            // The notification itself is made silent, so the channel's sound does
                            // not play here; audible output comes from BackgroundAudioService
                            // started below.
                            notification.setSilent(true);

                            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                            notification.setPriority(NotificationCompat.PRIORITY_HIGH);

                            // A failed build or notify is logged to logcat only, not sent to
                            // logError.
                            try {
                                Notification notificationn = notification.build();
                                notifManager.notify(notification_id, notificationn);
                            } catch (Exception error) {
                                Log.e(getClass().getName(), "error notification:" + error.getMessage());
                            }

                        } else {
                            // build() verwenden, wg hoeherer Vibrate-Kontrolle
                            notification = new NotificationCompat.Builder(this);
                            notification.setStyle(new NotificationCompat.BigTextStyle());
                            notification.setContentTitle(getString(R.string.app_name));
                            notification.setSmallIcon(R.drawable.default_app_logo_trans_256x256);
                            notification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_app_logo_bmp512x512));
                            notification.setContentText(message);
                            notification.setAutoCancel(true);
                            notification.setContentIntent(intent);
                            notification.setTicker(message);
                            // The vibrate pattern alternates off and on durations in milliseconds,
                            // starting with a 100 ms wait: 200 on, 300 off, 400 on, and so on
                            // through nine entries.
                            notification.setVibrate(new long[] {100,200,300,400,500,400,300,200,400});
                            notification.setPriority(NotificationCompat.PRIORITY_HIGH);

                            try {
                                Notification notificationn = notification.build();
                                notifManager.notify(notification_id, notificationn);
                            }  catch (Exception error) {
                                Log.e(getClass().getName(), "error notification:" + error.getMessage());
                            }

                        }

                    } catch (Exception error) {
                        Log.e(getClass().getName(), "error notification:" + error.getMessage());
                    }
                } else {
                    Log.d(getClass().getName(), "kein sound, keine message");
                    // With no notification shown, no audio is started either.
                    play_sound=false;
                }
            }

            Log.d(getClass().getName(), "handleMessage 3...");
            /*****************************************************************************************/
            /* Preferenzen auslesen und setzen  */
            /*****************************************************************************************/
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // Preferences are read only after the notification step. Both default to false when
            // unset.
            use_only_channel_sound = prefs.getBoolean("use_only_channel_sound", false);
            use_own_sound = prefs.getBoolean("use_own_sound", false);


            if (play_sound) {
                Log.d(getClass().getName(), "play_sound => true");
            } else {
                Log.d(getClass().getName(), "play_sound => false");
            }
            if (use_own_sound) {
                Log.d(getClass().getName(), "use_own_sound => true");
            } else {
                Log.d(getClass().getName(), "use_own_sound => false");
            }

            // play_sound stays true only when no messenger or termin flag was set and a dialog
            // broadcast or notification was actually issued.
            if (!play_sound) {
                Log.d(getClass().getName(), "kein Sound");
            } else {


                Log.d(getClass().getName(), "Sound / Vibrieren");

                // my own sound
                try {

                    // On API 26+, "channel_mode" is added only when the preference and the
                    // matching channel's sound are both true, so its value is always true when
                    // present. For example, use_only_channel_sound true with an alarm channel
                    // without sound adds no extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.d(getClass().getName(), "mit Channels");
                        Intent intent2;
                        intent2 = new Intent(getBaseContext(), BackgroundAudioService.class);
                        if (message_sound.equals("5ton.wav")) {
                            Log.d(getClass().getName(), "5ton.wav");
                            intent2.putExtra("sound", "5ton.wav");
                            if (use_only_channel_sound && alarmChannelHasSound) {
                                intent2.putExtra("channel_mode", alarmChannelHasSound);
                            }
                            intent2.setAction("ACTION_PLAY_ALARM");
                        } else if (message_sound.equals("default")) {
                            Log.d(getClass().getName(), "default");
                            intent2.putExtra("sound", "default");
                            if (use_only_channel_sound && infoChannelHasSound) {
                                intent2.putExtra("channel_mode", infoChannelHasSound);
                            }
                            intent2.setAction("ACTION_PLAY_INFO");
                        } else {
                            Log.d(getClass().getName(), "kein Sound");
                            intent2.putExtra("sound", "");
                            intent2.setAction("ACTION_PLAY_NULL");
                        }
                        intent2.putExtra("message", message);
                        // The message text goes with every action so the audio service receives it
                        // whatever sound was chosen.
                        startService(intent2);
                    } else {
                        // Below API 26 there are no channel sounds to defer to, so "channel_mode"
                        // is never sent.
                        Log.d(getClass().getName(), "ohne Channels");
                        Intent intent2;
                        intent2 = new Intent(getBaseContext(), BackgroundAudioService.class);
                        if (message_sound.equals("5ton.wav")) {
                            Log.d(getClass().getName(), "5ton.wav");
                            intent2.putExtra("sound", "5ton.wav");
                            intent2.setAction("ACTION_PLAY_ALARM");
                        } else if (message_sound.equals("default")) {
                            Log.d(getClass().getName(), "default");
                            intent2.putExtra("sound", "default");
                            intent2.setAction("ACTION_PLAY_INFO");
                        } else {
                            Log.d(getClass().getName(), "kein Sound");
                            intent2.putExtra("sound", "");
                            intent2.setAction("ACTION_PLAY_NULL");
                        }
                        intent2.putExtra("message", message);
                        startService(intent2);

                    }
                } catch (Exception error) {
                    // Sound failures are logged to logcat only and do not undo the notification or
                    // broadcast already sent.
                    Log.e(getClass().getName(), "error Sound:" + error.getMessage());
                }

            }
        } catch (Exception error) {
            // The catch-all for this method: anything not handled by an inner block is logged and
            // forwarded to ErrorLoggingService, and the message is dropped without a retry.
            Log.e(getClass().getName(), "sendNotification Error:"+error.getMessage());
            logError("sendNotification Error:"+error.getMessage());
        }
    }



}
