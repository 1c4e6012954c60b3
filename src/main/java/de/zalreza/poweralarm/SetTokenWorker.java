/*
 * Forwards a push token from WorkManager to BackendService. doWork takes the "token" input value,
 * and create_token_request starts the service with an Intent whose action extra is
 * "ACTION_SET_TOKEN" and whose token extra holds that value.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/*
 startet den BackendService, um den Token zu setzen
 */

public class SetTokenWorker extends Worker {
    private Context remoteContext;

    public SetTokenWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        Log.d(getClass().getName(),"SetTokenWorker");
        remoteContext = context;
    }

    @Override
    public Result doWork() {
        Log.d(getClass().getName(),"doWork");
        // A missing "token" key gives null, which is still sent on to the service.
        create_token_request(getInputData().getString("token"));

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(getClass().getName(),"onStopped");

    }

    private void create_token_request(String token)
    {
        Log.d(getClass().getName(),"create_token_request");
        // Any exception from building the Intent or starting the service is logged and swallowed,
        // so doWork still returns success and WorkManager does not retry.
        try {
            Intent intent = new Intent(remoteContext, BackendService.class);
            intent.putExtra("action", "ACTION_SET_TOKEN");
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_TOKEN", token);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            Log.e(getClass().getName(),"broadcast Error:"+e.getMessage());
        }
    }
}
