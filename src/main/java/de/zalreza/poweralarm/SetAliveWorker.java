/*
 * Worker run by WorkManager that starts BackendService with the action extra
 * "ACTION_SET_KEEPALIVE", leaving the keep-alive work to that service. doWork reports success even
 * when starting the service threw, so WorkManager does not retry this run.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SetAliveWorker extends Worker {

    /**
     * The constructor's context serves as the intent's package context; the service itself is
     * started through the application context.
     */
    private Context remoteContext;

    public SetAliveWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d(getClass().getName(), "SetAliveWorker");
        remoteContext=context;
    }
    @Override
    public Result doWork() {
        Log.d(getClass().getName(), "doWork");
        create_keepalive_request();
        return Result.success();
    }
    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(getClass().getName(), "onStopped");
    }

    private void create_keepalive_request() {
        Log.d(getClass().getName(), "create_keepalive_request");
        try {
            Intent intent = new Intent(remoteContext, BackendService.class);
            intent.putExtra("action", "ACTION_SET_KEEPALIVE");
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
        }
    }

}
