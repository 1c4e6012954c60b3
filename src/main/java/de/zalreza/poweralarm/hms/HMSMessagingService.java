/*
 * Receives Huawei push callbacks: each new token is logged and stored under "gcm_registration" in
 * the default shared preferences, and incoming messages are only logged with their data payload.
 */
package de.zalreza.poweralarm.hms;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HMSMessagingService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        Log.d(getClass().getName(),"receive token:" + token);
        save_gcm_registration(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(getClass().getName(),"onMessageReceived:" + message.getData());
    }

    /**
     * Writes synchronously with commit, and returns true regardless of whether the commit
     * succeeded.
     */
    private boolean save_gcm_registration(String gcm_registration_id) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("gcm_registration", gcm_registration_id);
        edit.commit();
        return true;
    }
}
