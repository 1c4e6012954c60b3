/*
 * Handles geofence transition intents on the IntentService worker thread and turns each one into
 * status updates queued with WorkManager. For an enter or dwell transition, every triggering
 * geofence id is cut down to its text before the first "|" and sent with
 * PowerAlarm.geofence_status_2. An exit does the same with PowerAlarm.geofence_status_6. Event
 * errors and caught exceptions go to logcat and, through a started-service intent, to
 * ErrorLoggingService; no state is kept between intents.
 */
package de.zalreza.poweralarm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Objects;
import java.util.regex.Pattern;

public class GeofenceTransitionsIntentService extends IntentService {
	private static final String TAG = "GeofenceTransitionsIntentService";
	
	public GeofenceTransitionsIntentService() {
		// Use the TAG to name the worker thread.
		super(TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Handles incoming intents.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(getClass().getName(), "GeofenceTransitionsIntentService event");
		final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
	
		// Every exception from reading the event or from the branches below ends here, so a bad
		// intent is logged and reported instead of ending the service.
		try {
			if (geofencingEvent.hasError())
			{
				Log.d(getClass().getName(), "GeofenceTransitionsIntentService hasError");
				// Only the numeric error code is passed on; no geofence ids are read from an event
				// that has an error.
				final int errorCode = geofencingEvent.getErrorCode();
				onError(errorCode);
			}
			else
			{
				// Get the type of transition (entry or exit).
				final int geofenceTransition = geofencingEvent.getGeofenceTransition();
				// Test that a valid transition was reported.
				// GEOFENCE_TRANSITION_DWELL: The user stays inside the geofence for a specified time. Setting a dwell transition is optional.
				if ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
						|| (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
						|| (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT))
				{
					// The array is sized to the triggering list, so slot i holds the request id of
					// triggering geofence i.
					final String[] triggeringIDs = new String[geofencingEvent.getTriggeringGeofences().size()];
					
					for (int i = 0; i < geofencingEvent.getTriggeringGeofences().size(); i++)
					{
						triggeringIDs[i] = geofencingEvent.getTriggeringGeofences().get(i).getRequestId();
					}
	
					// Dwell is reported exactly like enter, with the same status; any transition
					// other than the three tested above is dropped without a log line.
					if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
					{
						onEnteredGeofences(triggeringIDs);
					}
					else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
					{
						onEnteredGeofences(triggeringIDs);
					}
					else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
					{
						onExitedGeofences(triggeringIDs);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "onHandleIntent Error:" + e.getMessage());
			logError("onHandleIntent Error:" + e.getMessage());
		}
	}
	
	/**
	 * Starts ErrorLoggingService with the text and this class name as extras; if starting it
	 * throws, the message is only written to logcat.
	 */
	private void logError(String data) {
		try {
			Intent loggingIntent = new Intent(getBaseContext(), ErrorLoggingService.class);
			loggingIntent.setAction("ACTION_INSERT_DATA");
			loggingIntent.putExtra("DATA_INSERT_DATA", data);
			loggingIntent.putExtra("DATA_CLASSNAME", getClass().getName());
			startService(loggingIntent);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), Objects.requireNonNull(e.getMessage(), "log error==null"));
		}
	}
	
	/**
	 * Reports the entered geofences to the server.
	 */
	protected void onEnteredGeofences(String[] triggeringIDs) {
		Log.d(getClass().getName(), "onEnteredGeofences");
		try {
			// Each id gets its own queued work request; an exception on one id skips the ids after
			// it, which are then not reported.
			for(String fenceID: triggeringIDs) {
				//get Kdnr from geofence ID
				String kdnr = extractKdnr(fenceID);
				Log.d(getClass().getName(), "onEnteredGeofences:" + kdnr);
				sendStatusToServer(PowerAlarm.geofence_status_2, kdnr);
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "onEnteredGeofences Error:" + e.getMessage());
			logError("onEnteredGeofences Error:" + e.getMessage());
		}
	}
	
	/**
	 * Reports the exited geofences to the server.
	 */
	protected void onExitedGeofences(String[] triggeringIDs) {
		Log.d(getClass().getName(), "onExitedGeofences");
		try {
			for(String fenceID: triggeringIDs) {
				//get Kdnr from geofence ID
				String kdnr = extractKdnr(fenceID);
				Log.d(getClass().getName(), "onExitedGeofences:" + kdnr);
				sendStatusToServer(PowerAlarm.geofence_status_6, kdnr);
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "onExitedGeofences Error:" + e.getMessage());
			logError("onExitedGeofences Error:" + e.getMessage());
		}
	}
	
	/**
	 * Returns the text before the first "|", which Pattern.quote makes a literal instead of regex
	 * alternation: "42|north" gives "42", and "42" gives "42". The empty result applies when split
	 * yields no parts, as for the input "|", because split drops trailing empty strings.
	 */
	private String extractKdnr(String Kdnr) {
		String Arr[] = Kdnr.split(Pattern.quote("|"));
		if (Arr.length>0){
			return Arr[0];
		}
		return "";
	}
	
	protected void onError(int errorCode) {
		Log.e(getClass().getName(), "onError");
		logError("onError:" + errorCode);
	}
	
	/**
	 * Packs the kdnr, the status and a geofence marker of "1" into the work input and enqueues a
	 * one-time SetGeofenceStatusWorker with no constraints; the call returns before the work runs.
	 */
	private void sendStatusToServer(String status, String kdnr) {
		try {
			// send status to service
			final Data dataObj = new Data.Builder()
					.putString("de.zalreza.poweralarm.PARAMETER_KDNR", kdnr)
					.putString("de.zalreza.poweralarm.PARAMETER_STATUS", status)
					.putString("de.zalreza.poweralarm.PARAMETER_GEOFENCE", "1")
					.build();
			final WorkRequest setgeofencestatusWorker = new OneTimeWorkRequest.Builder(SetGeofenceStatusWorker.class).setInputData(dataObj).build();
			WorkManager workManager = WorkManager.getInstance(getApplicationContext());
			workManager.enqueue(setgeofencestatusWorker);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "sendStatusToServer Error:" + e.getMessage());
			logError(e.getMessage());
		}
	}
}
