/*
 * Worker run by WorkManager that reads "tid" from its input data and starts BackendService with
 * the action "ACTION_SET_DELIVERY" and that value as PARAMETER_TID. getString returns null when
 * the input lacks "tid", and null is passed on as is. Exceptions are only logged and the result is
 * always success, so there is no retry.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SetDeliveryWorker extends Worker {

    private Context remoteContext;

    public SetDeliveryWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d(getClass().getName(), "SetDeliveryWorker");
        remoteContext=context;
    }
    @Override
    public Result doWork() {
        Log.d(getClass().getName(), "doWork");
        // Null when the work request was built without a "tid" entry.
        String tid = getInputData().getString("tid");
        create_delivery_request(tid);
        return Result.success();
    }
    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(getClass().getName(), "onStopped");
    }

    private void create_delivery_request(String tid) {
        Log.d(getClass().getName(), "create_delivery_request");
        try {
            Intent intent = new Intent(remoteContext, BackendService.class);
            intent.putExtra("action", "ACTION_SET_DELIVERY");
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_TID", tid);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
        }
    }

}
