/*
 * Builds a trigger request from two linked spinners and a free text. The group spinner is indexed
 * against PowerAlarm.triggeralarm, each group change refills the text spinner, and the button
 * copies the choice into static fields before opening the confirmation dialog. Local broadcasts
 * drive the rest: a reload redraws from the shared list, and success or error answers appear as
 * toasts. The receivers are registered in onCreate and removed in onDestroy.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The "Auslösen" tab: pick a trigger group of PowerAlarm.triggeralarm and one of its alarm texts,
 * add an optional info text and confirm in DialogActivity's TRIGGER_ALARM dialog, which sends the
 * selected_* values to BackendService.
 */
public class TriggerAlarmActivity extends Activity {

    /**
     * Read by DialogActivity when the trigger is confirmed; all Strings, since the receiver reads
     * them with getStringExtra.
     */
    public static String selected_kndr = null;
    public static String selected_kuerzel = null;
    public static String selected_text = null;
    public static String selected_info = null;
    /**
     * Left null when no current position is known; triggerAlarm sets both together or neither.
     */
    public static String selected_lat = null;
    public static String selected_lng = null;

    Spinner sp_gruppe;
    Spinner sp_text;
    EditText et_info;
    TextView tv_empty;
    /**
     * selectedGruppe maps the spinner position straight into PowerAlarm.triggeralarm, so this
     * adapter must list the groups in that list's order.
     */
    SpinAdapterGruppen adapter_gruppe;
    ArrayAdapter<String> adapter_text;

    /**
     * Fired when the trigger groups are reloaded; redraws groups and texts.
     */
    private BroadcastReceiver br_reload_triggeralarm = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshData();
        }
    };

    private BroadcastReceiver br_triggeralarm_success = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Toast.makeText(getBaseContext(), R.string.txt_triggeralarm_success, Toast.LENGTH_SHORT).show();
            // The info text is cleared only on success; after an error it is kept.
            et_info.setText("");
        }
    };

    private BroadcastReceiver br_triggeralarm_error = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Toast.makeText(getBaseContext(), R.string.txt_triggeralarm_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigger_alarm);

        sp_gruppe = findViewById(R.id.trigger_alarm_spinner_gruppe);
        sp_text = findViewById(R.id.trigger_alarm_spinner_text);
        et_info = findViewById(R.id.trigger_alarm_info);
        tv_empty = findViewById(R.id.trigger_alarm_empty);
        Button btn_trigger = findViewById(R.id.trigger_alarm_btn_trigger);

        adapter_gruppe = new SpinAdapterGruppen(this, R.layout.spinner_row, PowerAlarm.triggeralarm);
        sp_gruppe.setAdapter(adapter_gruppe);
        // Each group change refills the text spinner; with nothing selected, showTexts empties it.
        sp_gruppe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                showTexts();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                showTexts();
            }
        });

        // Starts empty; showTexts fills it from the selected group.
        adapter_text = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter_text.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_text.setAdapter(adapter_text);

        btn_trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerAlarm();
            }
        });

        // All three receivers are removed in onDestroy.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_reload_triggeralarm, new IntentFilter("RELOAD_TRIGGERALARM"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_triggeralarm_success, new IntentFilter("de.zalreza.poweralarm.TRIGGERALARM_SUCCESS"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_triggeralarm_error, new IntentFilter("de.zalreza.poweralarm.TRIGGERALARM_ERROR"));

        // Fills the screen once from whatever PowerAlarm.triggeralarm already holds.
        refreshData();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_reload_triggeralarm);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_triggeralarm_success);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_triggeralarm_error);
        super.onDestroy();
    }

    /**
     * Shows the groups as they are now in PowerAlarm.triggeralarm; with several customer numbers
     * each group is labelled with its KDNR.
     */
    private void refreshData() {
        // With a single customer number the flag is not set, and this method never clears it, so
        // it stays on if the count later drops to one.
        if (PowerAlarm.kunden.size() > 1) {
            for (int i = 0; i < PowerAlarm.triggeralarm.size(); i++)
                PowerAlarm.triggeralarm.get(i).set_show_KDNR();
        }
        adapter_gruppe.notifyDataSetChanged();
        boolean empty = PowerAlarm.triggeralarm.isEmpty();
        tv_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        // An empty list hides the whole form and shows the empty hint instead.
        findViewById(R.id.trigger_alarm_form).setVisibility(empty ? View.GONE : View.VISIBLE);
        // The selected group may have changed with the list, so its texts are refilled.
        showTexts();
    }

    private TriggerGruppen selectedGruppe() {
        int pos = sp_gruppe.getSelectedItemPosition();
        // The position is -1 when nothing is selected and may lie past the end after the list
        // shrank; both give null.
        if (pos < 0 || pos >= PowerAlarm.triggeralarm.size())
            return null;
        return PowerAlarm.triggeralarm.get(pos);
    }

    /**
     * Fills the text spinner with the messages of the selected group.
     */
    private void showTexts() {
        // Cleared first so texts of a previous group never remain.
        adapter_text.clear();
        TriggerGruppen gruppe = selectedGruppe();
        if (gruppe != null) {
            for (int i = 0; i < gruppe._alarmtexte.size(); i++)
                adapter_text.add(gruppe._alarmtexte.get(i).getName());
        }
        adapter_text.notifyDataSetChanged();
        // A group without texts hides the spinner; triggerAlarm then sends an empty text.
        sp_text.setVisibility(adapter_text.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the selected_* values from the choice and the current position, then asks for
     * confirmation. A text that ignores the group kuerzel sends its own kuerzel.
     */
    private void triggerAlarm() {
        TriggerGruppen gruppe = selectedGruppe();
        if (gruppe == null)
            return;
        // Cleared first so that lat and lng of an earlier trigger are not sent when no current
        // position is known now.
        clearData();
        selected_kndr = gruppe.getKDNR();
        selected_kuerzel = gruppe.getKuerzel();
        selected_text = "";
        int pos = sp_text.getSelectedItemPosition();
        // The text spinner's positions follow _alarmtexte because showTexts added them in that
        // order; an out-of-range position keeps the empty text and the group's kuerzel.
        if (pos >= 0 && pos < gruppe._alarmtexte.size()) {
            Alarmtexte text = gruppe._alarmtexte.get(pos);
            selected_text = text.getName();
            // For example, a group with kuerzel X and a text with kuerzel Y sends Y when the
            // text's flag is set and X when it is not.
            if (text.get_ignore_gruppenkuerzel())
                selected_kuerzel = text.getKuerzel();
        }
        selected_info = et_info.getText().toString();

        // The position is sent only while the location service reports it as current.
        Location location = PowerAlarm.get_location();
        if (location != null && PowerAlarm.location_online.equals(PowerAlarm.get_location_available())) {
            // String.valueOf gives plain decimal text, so a latitude of 52.5 is sent as "52.5".
            selected_lat = String.valueOf(location.getLatitude());
            selected_lng = String.valueOf(location.getLongitude());
        }
        Log.d(getClass().getName(), "triggerAlarm kdnr:" + selected_kndr + " kuerzel:" + selected_kuerzel);
        // Nothing is sent yet; the dialog reads the selected_* fields when the user confirms.
        DialogActivity.createDialog(DialogActivity.TRIGGER_ALARM, selected_kndr, "", this);
    }

    /**
     * Static, so other classes can reset the shared selection; it sets every field to null.
     */
    public static void clearData() {
        selected_kndr = null;
        selected_kuerzel = null;
        selected_text = null;
        selected_info = null;
        selected_lat = null;
        selected_lng = null;
    }
}
