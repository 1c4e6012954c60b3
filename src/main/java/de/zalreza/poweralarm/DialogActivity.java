/*
 * An activity with no layout of its own that shows one AlertDialog, picked by the integer in the
 * launching intent's "dialog" extra, and closes once that dialog is cancelled. The static
 * createDialog is the entry point: it packs the id, "kdnr" and event uid into a Bundle and starts
 * the activity in a new task. onCreate copies the extras into fields and calls showDialog, which
 * has the framework call onCreateDialog to build the message and buttons. Every button handler
 * ends in dialog.cancel(), which reaches onCancel and finishes the activity. The alarm
 * confirmation sends TriggerAlarmActivity's static selection as a local broadcast, and the
 * acceptance dialogs store a versioned flag in the default shared preferences.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

public class DialogActivity extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * Dialog ids understood by onCreateDialog. An id that matches no case, such as DIALOG_NOTHING
	 * or the -1 default set in onCreate, falls through the switch and yields a dialog with no
	 * title, message or buttons.
	 */
	public static final int ACCOUNT_MISSING               = 1;
	public static final int AUTHENTICATION_FAILED         = 2;
	public static final int TOO_MANY_REGISTRATIONS        = 3;
	public static final int INVALID_SENDER                = 4;
	public static final int PHONE_REGISTRATION_ERROR      = 5;
	public static final int SERVICE_NOT_AVAILABLE         = 6;
	public static final int INTERNET_OFFLINE              = 100;
	public static final int TRIGGER_ALARM                 = 11;
	public static final int DIALOG_ERROR                  = 0;
	public static final int DIALOG_NOTHING                = 999;
	public static final int TRIGGER_ALARM_SUCCESS         = 12;
	public static final int TRIGGER_ALARM_ERROR           = 13;
	public static final int TXT_AGB_NEEDED                = 14;
	public static final int TXT_DATENSCHUTZ_NEEDED        = 15;
	public static final int TXT_AGB_SHOW                  = 16;
	public static final int TXT_DATENSCHUTZ_SHOW          = 17;
	
	/**
	 * Holds the "kdnr" extra read in onCreate; within this class it is only written to log output.
	 */
	public String kdnr = null;

	private String gps_lat  = null;
	private String gps_long = null;

	// zusaetzliche Variablen fuer Payload Push Meldung
	public String payload_eventid   = null;
	/**
	 * Filled from the "eventid" and "eventuid" extras when present. createDialog only sets
	 * "eventuid", so payload_eventid stays null for dialogs opened that way.
	 */
	public String payload_eventuid  = null;
	public String payload_message   = null;

	/**
	 * Called by the framework through showDialog(id) in onCreate. Each branch only configures the
	 * builder, and the shared tail creates the dialog and registers this activity as its cancel
	 * listener.
	 */
	protected Dialog onCreateDialog(int id){
		Log.d(getClass().getName(),"onCreateDialog fuer id:["+id+"] kdnr:["+kdnr+"]");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch(id){
		case DIALOG_ERROR:
			builder.setMessage(R.string.txt_dialog_error);
		    break;

		case ACCOUNT_MISSING:
			builder.setMessage(R.string.txt_dialog_error_account_missing);
			break;

		case TRIGGER_ALARM_SUCCESS:
			builder.setMessage(R.string.txt_triggeralarm_success);
			break;

		case TRIGGER_ALARM_ERROR:
			builder.setMessage(R.string.txt_triggeralarm_error);
			break;

		case AUTHENTICATION_FAILED:
			builder.setMessage(R.string.txt_dialog_error_account_missing);
			break;

		case TOO_MANY_REGISTRATIONS:
			builder.setMessage(R.string.txt_dialog_error_account_missing);
			break;

		case PHONE_REGISTRATION_ERROR:
			builder.setMessage(R.string.txt_dialog_error_account_missing);
			break;

		case INVALID_SENDER:
			builder.setMessage(R.string.txt_dialog_error_account_missing);
			break;

		case SERVICE_NOT_AVAILABLE:
			builder.setMessage(R.string.txt_dialog_error_service_not_available);
			break;

		case INTERNET_OFFLINE:
			builder.setMessage(R.string.txt_dialog_error_internet_offline);
			break;

		case TRIGGER_ALARM:
			// The confirmation cannot be dismissed with Back (setCancelable(false)), so the user
			// has to choose JA or NEIN, and both choices cancel the dialog and end the activity.
			builder.setMessage(R.string.txt_triggeralarm_question)
			.setCancelable(false)
			.setPositiveButton("JA", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Log.d(de.zalreza.poweralarm.DialogActivity.class.getName(),"triggeralarm");
					try{
						// Ueber BroadcastListener
						Intent intent = new Intent("ACTION_TRIGGERALARM");
						intent.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR",  TriggerAlarmActivity.selected_kndr);
						intent.putExtra("de.zalreza.poweralarm.PARAMETER_KUERZEL", TriggerAlarmActivity.selected_kuerzel);
						intent.putExtra("de.zalreza.poweralarm.PARAMETER_TEXT",  TriggerAlarmActivity.selected_text);
						intent.putExtra("de.zalreza.poweralarm.PARAMETER_INFO", TriggerAlarmActivity.selected_info);
						intent.putExtra("de.zalreza.poweralarm.PARAMETER_LAT",   TriggerAlarmActivity.selected_lat);
						intent.putExtra("de.zalreza.poweralarm.PARAMETER_LNG",   TriggerAlarmActivity.selected_lng);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					}catch (Exception e) {
						// A send failure is logged locally and also forwarded to
						// ErrorLoggingService. Execution then continues, so the selection is
						// cleared even when the broadcast failed.
						Log.e(getClass().getName(),"triggeralarm broadcast Error:" + e.getMessage());
						logError("triggeralarm broadcast Error:" + e.getMessage());
					}

					// Variablen loeschen
					TriggerAlarmActivity.clearData();

					// Cancelling, not just dismissing, fires onCancel, which finishes the
					// activity.
					dialog.cancel();
				}
			})
			.setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			break;

		// Not cancelable, so Akzeptieren is the only way out. It stores true under the versioned
		// AGB key before closing.
		case TXT_AGB_NEEDED:
			builder.setTitle("AGB");
			builder.setMessage(R.string.txt_dialog_agb);
			builder.setCancelable(false);
			builder.setPositiveButton("Akzeptieren", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					set_Accepted_AGB(true);
					dialog.cancel();
				}
			});
			break;

		// Same pattern as the AGB case, but it records acceptance under the versioned Datenschutz
		// key.
		case TXT_DATENSCHUTZ_NEEDED:
			builder.setTitle("Datenschutz");
			builder.setMessage(R.string.txt_dialog_datenschutz);
			builder.setCancelable(false);
			builder.setPositiveButton("Akzeptieren", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					set_Accepted_Datenschutz(true);
					dialog.cancel();
				}
			});
			break;

		// The SHOW variants show the same texts for reading only: they can be cancelled with Back
		// and store nothing.
		case TXT_AGB_SHOW:
			builder.setTitle("AGB");
			builder.setMessage(R.string.txt_dialog_agb);
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			break;

		case TXT_DATENSCHUTZ_SHOW:
			builder.setTitle("Datenschutz");
			builder.setMessage(R.string.txt_dialog_datenschutz);
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			break;

		}
		Dialog dialog = builder.create();
		// Without this listener a cancelled dialog would leave an empty, invisible activity on
		// screen.
		dialog.setOnCancelListener(this);
		return dialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 stays if the "dialog" extra is missing, and it leads to the empty default dialog in
		// onCreateDialog.
		int dialogId = -1;
		
		if(getIntent().hasExtra("dialog")){
			dialogId = getIntent().getExtras().getInt("dialog");
		}
		
		if(getIntent().hasExtra("kdnr")){
			kdnr = getIntent().getExtras().getString("kdnr");
		}
		if(getIntent().hasExtra("lat")){
			gps_lat = getIntent().getExtras().getString("lat");
		}
		if(getIntent().hasExtra("long")){
			gps_long = getIntent().getExtras().getString("long");
		}
		// zusaetzliche Payload-Push Infos
		if(getIntent().hasExtra("eventid")){
			payload_eventid = getIntent().getExtras().getString("eventid");
			Log.d(getClass().getName(),"onCreate fuer KDNR:[" + kdnr + "] payload_eventid:[" + payload_eventid + "]");
		}
		if(getIntent().hasExtra("eventuid")){
			payload_eventuid = getIntent().getExtras().getString("eventuid");
			Log.d(getClass().getName(),"onCreate fuer KDNR:[" + kdnr + "] payload_eventuid:[" + payload_eventuid + "]");
		}
		Log.d(getClass().getName(),"onCreate fuer KDNR:[" + kdnr + "][" +  dialogId + "]");
		kdnr = kdnr; 
		
		// showDialog triggers onCreateDialog for this id; the framework manages the dialog as tied
		// to this activity.
		showDialog(dialogId);
	}

	/**
	 * Receives the cancel of every dialog built here, from buttons or Back, and ends the activity
	 * so nothing stays behind.
	 */
	public void onCancel(DialogInterface dialog){
		this.finish();
	}

	/**
	 * Dialog ueber Intent erzeugen
	 *
	 * @param id gewuenschter Dialog
	 */
	public static void createDialog(int id,String kdnr,String eventUID,Context context){
		Log.d(de.zalreza.poweralarm.DialogActivity.class.getName(),"createDialog fuer KDNR:[" + kdnr + "]");

		// FLAG_ACTIVITY_NEW_TASK is required when the given context is not an Activity, for
		// example a service or the application context. A null eventUID is stored as a null extra,
		// and onCreate then reads back null.
		final Intent intent = new Intent(context,DialogActivity.class);
		final Bundle data = new Bundle();

		data.putInt("dialog", id);
		data.putString("kdnr", kdnr);
		data.putString("eventuid", eventUID);
		intent.putExtras(data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The key carries PowerAlarm.datenschutz_version; if it were 2, the key would be
	 * "datenschutz_2". A new version therefore starts with no stored acceptance. commit() writes
	 * synchronously before returning.
	 */
	private void set_Accepted_Datenschutz(boolean data){
		final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		prefs.putBoolean("datenschutz_"+PowerAlarm.datenschutz_version, data);
		prefs.commit();
	}

	/**
	 * Same as set_Accepted_Datenschutz, with the key "agb_" plus PowerAlarm.agb_version.
	 */
	private void set_Accepted_AGB(boolean data){
		final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		prefs.putBoolean("agb_"+PowerAlarm.agb_version, data);
		prefs.commit();
	}
	
	/**
	 * Passes the text and this class's name to ErrorLoggingService via startService. Null text is
	 * dropped silently. An exception from starting the service is only written to logcat, so error
	 * reporting never throws into the caller.
	 */
	private void logError(String text){
		if(text != null){
			try{
				Intent InsertDataIntent = new Intent(getBaseContext(),ErrorLoggingService.class);
				InsertDataIntent.setAction(ErrorLoggingService.ACTION_INSERT_DATA);
				InsertDataIntent.putExtra(ErrorLoggingService.DATA_INSERT, text);
				InsertDataIntent.putExtra(ErrorLoggingService.DATA_CLASSNAME, getClass().getName());
				startService(InsertDataIntent);
			}catch (Exception e){
				Log.e(getClass().getName(),e.getMessage());
			}
		}
	}
}
