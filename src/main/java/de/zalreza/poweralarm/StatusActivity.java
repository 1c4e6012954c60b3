/*
 * Shows one row for each entry of the shared PowerAlarm.kunden list. Each row has a customer
 * label, the current status, ten status buttons 0–9, and a geofencing switch and config button.
 * refreshData rebuilds every row from scratch; it runs on each onResume and whenever a local
 * MESSAGE_PROCESSED broadcast arrives through the receiver that onCreate registers and onDestroy
 * unregisters. Tapping an enabled status button sends a local ACTION_SET_OWN_STATUS broadcast with
 * the customer number and the digit as a string, then closes the activity. Toggling the switch
 * stores the per-customer choice and starts a setup service with either an add or a delete extra.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StatusActivity extends Activity {

	/**
	 * Container for the customer rows; it is looked up again on every refreshData call rather than
	 * once in onCreate.
	 */
	private LinearLayout mLinearListView;
	/**
	 * Chooses between the reflective service and activity lookups and the directly referenced
	 * classes. onCreate sets it to true, so the reflective paths are the ones taken and the
	 * geofencing controls end up invisible in every row.
	 */
	private boolean is_huawei_version = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.status);

		// huawei version
		is_huawei_version = true;

		try {
			// Registering through LocalBroadcastManager means only in-process broadcasts sent via
			// the same manager trigger a refresh. If registration fails, the error is only logged:
			// the screen still works but no longer updates live.
			LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver, new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));
		} catch (Exception e) {
			Log.e(getClass().getName(), "registerReceiver Error:" + e.getMessage());
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		Log.i(getClass().getName(), "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(getClass().getName(), "onStop");
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		// Rebuilding on each resume shows any state that changed while the activity was not in the
		// foreground.
		Log.d(getClass().getName(), "onResume");
		super.onResume();

		// create own table rows for every own object
		refreshData();
	}

	@Override
	public void onDestroy() {

		try {
			// Pairs with the registration in onCreate. The anonymous receiver holds a reference to
			// this activity, so leaving it registered would keep the activity reachable from the
			// manager after it is destroyed.
			LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Log.e(getClass().getName(), "unregisterReceiver Error:" + e.getMessage());
		}

		super.onDestroy();
	}

	/**
	 * Any broadcast matching the filter causes a full rebuild; the intent and its extras are
	 * ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

	/**
	 * Clearing the container first means repeated calls never duplicate rows; rows appear in list
	 * order. For each customer it fills in the label and status text, greys all ten buttons,
	 * enables or dims each one by its get_layout_show_status_N flag, and highlights the current
	 * status button. It then attaches the click listeners and sets up the geofencing controls. An
	 * empty kunden list leaves the container empty.
	 */
	public void refreshData() {

		mLinearListView = findViewById(R.id.linear_listview);
		mLinearListView.removeAllViews();

		// Read once before the loop and applied to every row.
		boolean get_geofencing_enabled = PowerAlarm.get_geofencing_enabled(getBaseContext());

		for(int i=0; i < PowerAlarm.kunden.size(); i++) {

			final KundenNr kunde = PowerAlarm.kunden.get(i);

			// initialisizing properties
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView;
			// Inflated without a parent; the row gets its real layout parameters only when it is
			// added to the container below.
			rowView = inflater.inflate(R.layout.status_template, null);

			TextView text_customer = rowView.findViewById(R.id.textView_StatusKundennummer);
			TextView text_current_status = rowView.findViewById(R.id.textView_StatusCurrent_Status);

			// An empty name gives "Kundennummer 4711"; a set name gives "Kundennummer 4711
			// <name>" with two spaces. A null name would throw here, because equals is called on
			// it.
			if (kunde.getName().equals("")) {
				text_customer.setText(String.format("Kundennummer %s", kunde.getKDNR()));
			} else {
				text_customer.setText(String.format("Kundennummer %s  %s", kunde.getKDNR(), kunde.getName()));
			}
			text_customer.setTextAppearance(R.style.boldText);

			// -1 is shown as unknown; any other value is printed as a number, e.g. 3 gives
			// "aktueller Status: 3".
			if (kunde.get_current_status() == -1) {
				text_current_status.setText("aktueller Status: unbekannt");
			} else {
				text_current_status.setText(String.format("aktueller Status: %s", kunde.get_current_status()));
			}
			text_current_status.setTextAppearance(R.style.boldText);

			// view the new data row
			mLinearListView.addView(rowView);

			Button button_status_0 = rowView.findViewById(R.id.button_status_0);

			// Every button starts grey, so after a rebuild only the button for the current status
			// (set below) is yellow.
			button_status_0.setBackgroundResource(R.drawable.button_status_grey);

			// A disabled button is drawn at 40% opacity and receives no clicks, so its listener
			// never fires; buttons 1–9 below follow the same pattern.
			if (kunde.get_layout_show_status_0()) {
				button_status_0.setEnabled(true);
				button_status_0.setAlpha(1);
			} else {
				button_status_0.setEnabled(false);
				button_status_0.setAlpha((float) 0.4);
			}

			Button button_status_1 = rowView.findViewById(R.id.button_status_1);

			button_status_1.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_1()) {
				button_status_1.setEnabled(true);
				button_status_1.setAlpha(1);
			} else {
				button_status_1.setEnabled(false);
				button_status_1.setAlpha((float) 0.4);
			}

			Button button_status_2 = rowView.findViewById(R.id.button_status_2);

			button_status_2.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_2()) {
				button_status_2.setEnabled(true);
				button_status_2.setAlpha(1);
			} else {
				button_status_2.setEnabled(false);
				button_status_2.setAlpha((float) 0.4);
			}

			Button button_status_3 = rowView.findViewById(R.id.button_status_3);

			button_status_3.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_3()) {
				button_status_3.setEnabled(true);
				button_status_3.setAlpha(1);
			} else {
				button_status_3.setEnabled(false);
				button_status_3.setAlpha((float) 0.4);
			}

			Button button_status_4 = rowView.findViewById(R.id.button_status_4);

			button_status_4.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_4()) {
				button_status_4.setEnabled(true);
				button_status_4.setAlpha(1);
			} else {
				button_status_4.setEnabled(false);
				button_status_4.setAlpha((float) 0.4);
			}

			Button button_status_5 = rowView.findViewById(R.id.button_status_5);

			button_status_5.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_5()) {
				button_status_5.setEnabled(true);
				button_status_5.setAlpha(1);
			} else {
				button_status_5.setEnabled(false);
				button_status_5.setAlpha((float) 0.4);
			}

			Button button_status_6 = rowView.findViewById(R.id.button_status_6);

			button_status_6.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_6()) {
				button_status_6.setEnabled(true);
				button_status_6.setAlpha(1);
			} else {
				button_status_6.setEnabled(false);
				button_status_6.setAlpha((float) 0.4);
			}

			Button button_status_7 = rowView.findViewById(R.id.button_status_7);

			button_status_7.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_7()) {
				button_status_7.setEnabled(true);
				button_status_7.setAlpha(1);
			} else {
				button_status_7.setEnabled(false);
				button_status_7.setAlpha((float) 0.4);
			}

			Button button_status_8 = rowView.findViewById(R.id.button_status_8);

			button_status_8.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_8()) {
				button_status_8.setEnabled(true);
				button_status_8.setAlpha(1);
			} else {
				button_status_8.setEnabled(false);
				button_status_8.setAlpha((float) 0.4);
			}

			Button button_status_9 = rowView.findViewById(R.id.button_status_9);

			button_status_9.setBackgroundResource(R.drawable.button_status_grey);

			if (kunde.get_layout_show_status_9()) {
				button_status_9.setEnabled(true);
				button_status_9.setAlpha(1);
			} else {
				button_status_9.setEnabled(false);
				button_status_9.setAlpha((float) 0.4);
			}

			Button button_current_status = null;

			// Statuses 0–9 select their button; -1 or any value outside 0–9 leaves it null, so no
			// button is highlighted.
			switch (kunde.get_current_status()) {
			case 0: {
				button_current_status = rowView.findViewById(R.id.button_status_0);
				break;
			}
			case 1: {
				button_current_status = rowView.findViewById(R.id.button_status_1);
				break;
			}
			case 2: {
				button_current_status = rowView.findViewById(R.id.button_status_2);
				break;
			}
			case 3: {
				button_current_status = rowView.findViewById(R.id.button_status_3);
				break;
			}
			case 4: {
				button_current_status = rowView.findViewById(R.id.button_status_4);
				break;
			}
			case 5: {
				button_current_status = rowView.findViewById(R.id.button_status_5);
				break;
			}
			case 6: {
				button_current_status = rowView.findViewById(R.id.button_status_6);
				break;
			}
			case 7: {
				button_current_status = rowView.findViewById(R.id.button_status_7);
				break;
			}
			case 8: {
				button_current_status = rowView.findViewById(R.id.button_status_8);
				break;
			}
			case 9: {
				button_current_status = rowView.findViewById(R.id.button_status_9);
				break;
			}
			}

			if (button_current_status != null) {
				// The enabled flag is not checked, so a disabled, dimmed button can still be
				// marked as the current status.
				button_current_status.setPressed(true);
				button_current_status.setBackgroundResource(R.drawable.button_status_yellow);
			}


			// --------------------- add listeners to every button

			addListenerOnButton(rowView, kunde.getKDNR());

			// --------------------- geofencing
            final Switch switch_geofencing = rowView.findViewById(R.id.switch_geofence);

            // The saved per-customer flag is applied before the listener is attached, so this
            // initial setChecked does not start or stop any service.
            if (PowerAlarm.get_geofencing_use(this, kunde.getKDNR())) {
                switch_geofencing.setChecked(true);
            } else {
                switch_geofencing.setChecked(false);
            }

            switch_geofencing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The flag is saved before any service is started, so it stays stored even if
                    // the service class lookup below fails.
                    PowerAlarm.set_geofencing_use( getBaseContext() , kunde.getKDNR() , isChecked);

                    if ( isChecked ) {
                        // call service to add the geofence
                        if ( is_huawei_version ) {
                            try {
                                // The service class is found by name at runtime. If it cannot be
                                // loaded, the exception is caught and logged and no service
                                // starts, while the saved flag keeps its new value.
                                Class<?> c = Class.forName("de.zalreza.poweralarm.hms.HMSGeofenceSetupService");
                                Intent i = new Intent(getBaseContext(), c);
                                i.putExtra("de.zalreza.poweralarm.GEOFENCE_ADD", true);
                                i.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", kunde.getKDNR());
                                // Both adding and deleting pass PowerAlarm.geofence_status_2 as
                                // the status parameter.
                                i.putExtra("de.zalreza.poweralarm.PARAMETER_STATUS", PowerAlarm.geofence_status_2);
                                startService(i);
                            } catch (Exception ex) {
                                Log.e(getClass().getName(), "geofence class not found Error:" + ex.getMessage());
                            }
                        } else {
                            // Uses the directly referenced service with the same three extras as
                            // the reflective path.
                            Intent i = new Intent(getBaseContext(), GeofenceSetupService.class);
                            i.putExtra("de.zalreza.poweralarm.GEOFENCE_ADD", true);
                            i.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", kunde.getKDNR());
                            i.putExtra("de.zalreza.poweralarm.PARAMETER_STATUS", PowerAlarm.geofence_status_2);
                            startService(i);
                        }
                   } else {
                        // disable geofencing for the customer
                        if ( is_huawei_version ) {
                            try {
                                // Mirrors the add branch; only the GEOFENCE_DELETE extra differs.
                                Class<?> c = Class.forName("de.zalreza.poweralarm.hms.HMSGeofenceSetupService");
                                Intent i = new Intent(getBaseContext(), c);
                                i.putExtra("de.zalreza.poweralarm.GEOFENCE_DELETE", true);
                                i.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", kunde.getKDNR());
                                i.putExtra("de.zalreza.poweralarm.PARAMETER_STATUS", PowerAlarm.geofence_status_2);
                                startService(i);
                            } catch (Exception ex) {
                                Log.e(getClass().getName(), "geofence class not found Error:" + ex.getMessage());
                            }
                        } else {
                            Intent i = new Intent(getBaseContext(), GeofenceSetupService.class);
                            i.putExtra("de.zalreza.poweralarm.GEOFENCE_DELETE", true);
                            i.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", kunde.getKDNR());
                            i.putExtra("de.zalreza.poweralarm.PARAMETER_STATUS", PowerAlarm.geofence_status_2);
                            startService(i);
                        }
                    }
                }
             });

			// --------------------- setup geofence button
			Button geofenceButton = rowView.findViewById(R.id.btn_geofence_config);
			// Opens the geofence configuration screen for this row's customer, passing the number
			// under the key "kdnr".
			geofenceButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				   if ( is_huawei_version) {
						try {
							// If the name does not resolve to a class, the exception is logged and
							// no screen opens.
							Class<?> c = Class.forName("de.zalreza.poweralarm.hms.HMSGeofenceConfigActivity.class");
							Intent i = new Intent(getBaseContext(), c);
							i.putExtra("kdnr", kunde.getKDNR());
							startActivity(i);
						} catch (Exception e) {
							Log.e(getClass().getName(), "geofence class not found Error:" + e.getMessage());
						}
					} else {
						Intent i = new Intent(getBaseContext(), GeofenceConfigActivity.class);
						i.putExtra("kdnr", kunde.getKDNR());
						startActivity(i);
					}
				}
			});

			// enable / disable geofence objects
			// enable geofencing in the settings menue
			if ( PowerAlarm.get_location_available().equals(PowerAlarm.location_norights) ) {
				// Without location rights, both controls are disabled but their visibility is left
				// as is; otherwise visibility follows the global geofencing setting read before
				// the loop.
				geofenceButton.setEnabled(false);
				switch_geofencing.setEnabled(false);
			} else if ( get_geofencing_enabled) {
				switch_geofencing.setVisibility(View.VISIBLE);
				geofenceButton.setVisibility(View.VISIBLE);
			} else {
				switch_geofencing.setVisibility(View.INVISIBLE);
				geofenceButton.setVisibility(View.INVISIBLE);
			}

			// switch off geofencing menues for the hms variant
			if ( is_huawei_version ) {
				// Runs last, so it overrides whatever visibility was chosen above. INVISIBLE still
				// reserves the controls' space in the row, unlike GONE.
				switch_geofencing.setVisibility(View.INVISIBLE);
				geofenceButton.setVisibility(View.INVISIBLE);
			}
 		}
	}

	/**
	 * Builds a yellow horizontal layout holding bold black text, wraps it in a TableRow centred
	 * horizontally at the top, and returns it without attaching it to any container.
	 */
	private TableRow createDataRowWarning(String bezeichnung) {

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(10, 0, 20, 0);
		ll.setBackgroundResource(R.color.yellow);

		TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(10, 10, 20, 10);

		TextView mTextView = new TextView(this);
		mTextView.setText(bezeichnung);
		mTextView.setLayoutParams(mLayoutParams);
		mTextView.setTextAppearance(R.style.boldText);
		mTextView.setTextColor(Color.BLACK);
		ll.addView(mTextView);

		TableRow mTableRow = new TableRow(this);
		mTableRow.addView(ll);
		mTableRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mTableRow.setPadding(10, 10, 20, 10);

		return mTableRow;
	}

	/**
	 * The status is sent as a digit string, e.g. "4", together with the customer number, so
	 * whatever receives ACTION_SET_OWN_STATUS gets both.
	 */
	private void setStatus(String status, String kunde) {

		try {
			Intent intent = new Intent("de.zalreza.poweralarm.ACTION_SET_OWN_STATUS");
			intent.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", kunde);
			intent.putExtra("de.zalreza.poweralarm.PARAMETER_STATUS", status);
			LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

		} catch (Exception e) {
			Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
		}

		// Runs whether or not the broadcast succeeded, so the activity always closes after a
		// status tap.
		finish();
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only its single positive button
	 * closes it.
	 */
	private void showStatusDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Status setzen");
		builder.setMessage("bla bla");

		builder.setCancelable(false);
		builder.setPositiveButton("Akzeptieren", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert1 = builder.create();
		alert1.show();

	}

	/**
	 * Looks up the buttons inside the given row view, so each row's listeners carry that row's
	 * kdnr. Each listener logs the digit and calls setStatus with it.
	 */
	public void addListenerOnButton(View v, final String kdnr) {

		Button btn1 = v.findViewById(R.id.button_status_1);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 1");
				setStatus("1", kdnr);
			}
		});

		Button btn2 = v.findViewById(R.id.button_status_2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 2");
				setStatus("2", kdnr);
			}
		});

		Button btn3 = v.findViewById(R.id.button_status_3);
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 3");
				setStatus("3", kdnr);
			}
		});

		Button btn4 = v.findViewById(R.id.button_status_4);
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 4");
				setStatus("4", kdnr);
			}
		});

		Button btn5 = v.findViewById(R.id.button_status_5);
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 5");
				setStatus("5", kdnr);
			}
		});

		Button btn6 = v.findViewById(R.id.button_status_6);
		btn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 6");
				setStatus("6", kdnr);
			}
		});

		Button btn7 = v.findViewById(R.id.button_status_7);
		btn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 7");
				setStatus("7", kdnr);
			}
		});

		Button btn8 = v.findViewById(R.id.button_status_8);
		btn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 8");
				setStatus("8", kdnr);
			}
		});

		Button btn9 = v.findViewById(R.id.button_status_9);
		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 9");
				setStatus("9", kdnr);
			}
		});

		// Button 0 is wired last but works the same way, sending "0".
		Button btn0 = v.findViewById(R.id.button_status_0);
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(getClass().getName(), "set_status 0");
				setStatus("0", kdnr);
			}
		});

	}
}
