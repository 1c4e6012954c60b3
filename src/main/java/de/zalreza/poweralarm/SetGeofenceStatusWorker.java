/*
 * Hands a status change from WorkManager to BackendService. doWork reads the customer number and
 * status from the work's input data, and create_geofence_request packs them into an Intent that
 * starts the service, together with the geofence flag "1". The worker does no network work itself.
 * It reports success even if the service could not be started.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/*
 startet den BackendService, um den eigenen Status per Geofence zu setzen
 */

public class SetGeofenceStatusWorker extends Worker {
    /**
     * Context given by WorkManager, used only to build the Intent; startService itself goes
     * through the application context.
     */
    private Context remoteContext;

    public SetGeofenceStatusWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        Log.d(getClass().getName(),"SetGeofenceStatusWorker");
        remoteContext = context;
    }

    @Override
    public Result doWork() {
        Log.d(getClass().getName(),"doWork");
        String kdnr;
        // Do the geofence status here asynchronously on a background thread.
        kdnr = getInputData().getString("de.zalreza.poweralarm.PARAMETER_KDNR");
        // A missing input key yields null, which is passed on unchanged as the extra.
        create_geofence_request(getInputData().getString("de.zalreza.poweralarm.PARAMETER_STATUS"),kdnr);

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(getClass().getName(),"onStopped");

    }

    private void create_geofence_request(String status, String kdnr)
    {
        Log.d(getClass().getName(),"create_geofence_request");
        try {
            Intent intent = new Intent(remoteContext, BackendService.class );
            intent.putExtra("action","de.zalreza.poweralarm.ACTION_SET_OWN_STATUS");
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR",kdnr);
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_STATUS",status);
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_GEOFENCE","1");
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            Log.e(getClass().getName(),"broadcast Error:"+e.getMessage());
        }
    }
}
