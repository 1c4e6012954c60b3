package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Huawei Push Kit's receiving service (no registry serves HMS here). A push arrives
 * as a started Intent with action ACTION_MESSAGING_EVENT whose extra "data" is the message's data
 * text, passed to onMessageReceived; a new token as ACTION_NEW_TOKEN with the extra "token",
 * passed to onNewToken.
 */
public class HmsMessageService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.huawei.push.action.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // Only the data text arrives; Push Kit messages carry more.
            onMessageReceived(new RemoteMessage(intent.getStringExtra("data")));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
