package de.zalreza.poweralarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Runs while PowerAlarm does. An alarm that arrives while the app is visible comes as the local
 * broadcast "ACTION_DIALOG"; this opens the feedback dialog for it with the broadcast's extras.
 */
public class FeedbackDialogService extends Service {

    private BroadcastReceiver br_dialog = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(getClass().getName(), "ACTION_DIALOG");
            try {
                // The received intent is passed on whole, so all its extras reach the dialog. The
                // service context needs the new-task flag that createDialogIntent sets.
                FeedbackDialogActivity.createDialogIntent(10, intent, getBaseContext());
            } catch (Exception e) {
                Log.e(getClass().getName(), "createDialogIntent Error:" + e.getMessage());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate rather than onStartCommand, so repeated starts do not register it
        // twice.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_dialog, new IntentFilter("ACTION_DIALOG"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After being killed the service is restarted with a null intent; the intent is not read
        // here, so a null one does not matter.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_dialog);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
