/*
 * Shows the appointment list held in PowerAlarm.termine as a table built in code, and rebuilds it
 * on every resume and whenever a local "RELOAD_TERMINE" broadcast arrives. refreshData clears the
 * table, adds a header with an edit checkbox and a create button when PowerAlarm.terminpflege has
 * entries, then adds one row per appointment from createDataRowTermin, with gray spacer rows
 * between them. Ticking the checkbox sets edit_mode and rebuilds, so each row gains edit and
 * delete buttons. Create and edit open TerminEditDialog full screen, delete sends a JSON action as
 * a local broadcast, and tapping a row opens TerminDetailActivity.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

import org.json.JSONObject;

public class TermineActivity extends Activity {

    /* instance members */
    TableLayout tablelayout;
    ScrollView scrollview;
    private final int padding_left = 5;
    private final int padding_right = 5;
    /**
     * Decides whether rows get edit/delete buttons and whether the create button is visible; it is
     * not saved in savedInstanceState, so a recreated activity starts with it false.
     */
    private boolean edit_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termine);

        tablelayout = (TableLayout) findViewById(R.id.termine_tableLayout);
        scrollview = (ScrollView) findViewById(R.id.termine_scrollView);
        tablelayout.setPadding(10,10,10,10);
        setContentView(scrollview);

        try {
            // Registered in onCreate and removed only in onDestroy, so a reload broadcast rebuilds
            // the table even while the activity is in the background.
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_reload, new IntentFilter("RELOAD_TERMINE"));
        }catch(Exception ee){
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here means that returning from TerminDetailActivity or another screen always
        // shows the current contents of PowerAlarm.termine.
        refreshData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_reload);
        }catch(Exception ee){}
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /* eigene Methoden */
    private void create_termin_new() {
        TerminEditDialog custom_dialog = new TerminEditDialog(this);
        custom_dialog.show();
        Window window = custom_dialog.getWindow();
        // Runs after show(), once the dialog window exists, and stretches it to fill the screen in
        // both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void create_termin_edit(String id) {
        Log.d(getClass().getName(), "create_termin_edit id:" + id);
        TerminEditDialog custom_dialog = new TerminEditDialog(this);

        // Set before show(); create_termin_new leaves termin_id unset, which is the only
        // difference between the create and edit paths here.
        custom_dialog.termin_id = id;

        custom_dialog.show();
        Window window = custom_dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void create_termin_delete(final String id) {
        Log.d(getClass().getName(), "create_termin_delete id:" + id);

        AlertDialog.Builder AlertBox = new AlertDialog.Builder(this);
        AlertBox.setMessage("Soll dieser Termin gelöscht werden?");
        AlertBox.setCancelable(true);
        AlertBox.setPositiveButton("JA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Payload is {"action":"termin_delete","id":id}, sent as a string extra;
                        // the local list is not changed, so the row stays until a reload broadcast
                        // or a resume rebuilds the table.
                        JSONObject json = new JSONObject();
                        json.put("action", "termin_delete");
                        json.put("id", id);
                        Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                        intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", json.toString());
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    }catch (Exception e){
                        // A failure to build or send the JSON is only logged; the dialog is still
                        // closed below.
                        Log.e(getClass().getName(), "send_delete Error:" + e.getMessage());
                    }
                    dialog.cancel();
            }
        });
        AlertBox.setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = AlertBox.create();
        alert.show();
    }

    /**
     * Builds one appointment as a vertical stack of text lines, optional feedback views and
     * optional buttons, wrapped in a clickable TableRow. Any exception is caught, so a partly
     * filled row can still be returned and added by refreshData.
     */
    private TableRow createDataRowTermin(final TerminData termin) {
        // wird als children an tablelayout in refreshData() rangefügt
        TableRow tr_row = new TableRow(this);

        LinearLayout stackView = new LinearLayout(this);
        stackView.setOrientation(LinearLayout.VERTICAL);
        stackView.setBackgroundResource(R.color.white);

        try {
            // One layout object is shared by all plain text lines: full width, weight 1, 5 px
            // margins on every side.
            TableRow.LayoutParams tv_lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
            tv_lp.setMargins(5, 5, 5, 5);

            if(!termin.get_freigabe()){
                // Before release, a line with the days-before count is shown, except when
                // get_freigabe_days() is exactly 500, which suppresses it.
                if(termin.get_freigabe_days() != 500) {
                    TextView tv = new TextView(this);
                    String txt = getResources().getString(R.string.txt_termin_freigabe_days_before, termin.get_freigabe_days());
                    tv.setText(txt);
                    tv.setLayoutParams(tv_lp);
                    tv.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderText);
                    stackView.addView(tv);
                }
            }

            TextView tv_zeitpunkt = new TextView(this);
            tv_zeitpunkt.setText(termin.get_zeitpunkt());
            tv_zeitpunkt.setLayoutParams(tv_lp);
            tv_zeitpunkt.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderText);
            stackView.addView(tv_zeitpunkt);

            TextView tv_titel = new TextView(this);
            tv_titel.setText(termin.get_titel());
            tv_titel.setLayoutParams(tv_lp);
            tv_titel.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderText);
            stackView.addView(tv_titel);

            // The location line is added only for a non-empty location string.
            if (termin.get_ort().length() > 0){
                TextView tv_ort = new TextView(this);
                tv_ort.setText(termin.get_ort());
                tv_ort.setLayoutParams(tv_lp);
                tv_ort.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderText);
                stackView.addView(tv_ort);
            }

            // Yellow hint appears when feedback is enabled (any value of 1 or more), the
            // appointment is released and the own feedback is still 0.
            if(termin.get_feedback() >= 1 && termin.get_feedback_own() == 0 && termin.get_freigabe()){
                TextView tv_feedback = new TextView(this);
                tv_feedback.setText(R.string.txt_termin_feedback_unassigned);
                tv_feedback.setLayoutParams(tv_lp);
                tv_feedback.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderText);
                tv_feedback.setBackgroundResource(R.color.yellow);
                tv_feedback.setPadding(10,10,10,10);
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,0,20,0);
                stackView.addView(tv_feedback, lp);
            }

            // The count row needs feedback exactly 1, so with feedback 2 the yellow hint above can
            // appear while no counts are shown.
            if(termin.get_feedback() == 1 && termin.get_freigabe()){
                LinearLayout feedbackrow = new LinearLayout(this);
                feedbackrow.setOrientation(LinearLayout.HORIZONTAL);
                feedbackrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                feedbackrow.setPadding(0,20,20,20);

                for (int ffrr = 0; ffrr < termin.feedbackconfigList.size(); ffrr++){
                    TerminFeedbackConfig feedbackConfig = termin.feedbackconfigList.get(ffrr);
                    // For each configured option, finds the result with an equal id; if several
                    // match the last one wins, and with no match the count stays 0. Example:
                    // configs a and b with a single result a=3 give "a: 3" and "b: 0".
                    Integer anzahl = 0;
                    for (int ff = 0; ff < termin.feedbackresultsList.size(); ff++) {
                        TerminFeedbackResult feedbackresult = termin.feedbackresultsList.get(ff);
                        if(Objects.equals(feedbackConfig.get_id(), feedbackresult.get_id())){
                            anzahl = feedbackresult.get_anzahl();
                        }
                    }
                    String anzeige = feedbackConfig.get_bezeichnung() + ": " + anzahl.toString();
                    TextView textview = new TextView(this);
                    textview.setText(anzeige);
                    textview.setBackgroundColor(feedbackConfig.get_color());
                    // Dark backgrounds get white text, light ones black. Example: pure blue
                    // (0,0,255) gives sqrt(255²·0.068) ≈ 66.5, below 127, so white; yellow
                    // (255,255,0) gives about 246, so black.
                    int fc = PerceivedBrightness(feedbackConfig.get_color()) < 127 ? Color.rgb(255, 255, 255) : Color.rgb(0, 0, 0);
                    textview.setTextAppearance(R.style.boldText);
                    textview.setGravity(Gravity.CENTER);
                    textview.setTextColor(fc);
                    textview.setPadding(10,10,10,10);
                    // Width 0 with weight 1 makes every option box the same width, splitting the
                    // row evenly whatever the text length.
                    LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    lp.setMargins(2,0,2,0);
                    feedbackrow.addView(textview, lp);
                }

                stackView.addView(feedbackrow);
            }

            if (edit_mode){

                LinearLayout btn_zeile = new LinearLayout(this);
                btn_zeile.setOrientation(LinearLayout.HORIZONTAL);
                btn_zeile.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                btn_zeile.setPadding(0,10,20,5);

                Button btnEdit = new Button(this);
                btnEdit.setText(R.string.txt_termin_btn_edit);
                btnEdit.setTextAppearance(R.style.fahrzeugText);
                btnEdit.setCompoundDrawablesWithIntrinsicBounds(btnEdit.getContext().getResources().getDrawable(R.drawable.baseline_edit_24), null, null, null);
                btnEdit.setTextColor(Color.BLACK);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the TerminData this row was built from, so the id passed on is
                        // the one at the time of the last rebuild.
                        create_termin_edit(termin.get_id());
                    }
                });

                TableLayout.LayoutParams btnlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                btnlp.setMargins(0,10,0,10);
                // The same weighted layout object is used for both buttons, so edit and delete
                // each take half the row.
                LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lp.setMargins(2,0,2,0);
                btn_zeile.addView(btnEdit, lp);

                Button btnDelete = new Button(this);
                btnDelete.setText(R.string.txt_termin_btn_delete);
                btnDelete.setTextAppearance(R.style.fahrzeugText);
                btnDelete.setCompoundDrawablesWithIntrinsicBounds(btnDelete.getContext().getResources().getDrawable(R.drawable.baseline_delete_24), null, null, null);
                btnDelete.setTextColor(Color.BLACK);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        create_termin_delete(termin.get_id());
                    }
                });

                TableLayout.LayoutParams btndellp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                btndellp.setMargins(0,10,0,10);
                btn_zeile.addView(btnDelete, lp);

                stackView.addView(btn_zeile, btndellp);
            }

            // umschliessender TableRow
            stackView.setPadding(10,5,10,5);
            tr_row.setPadding(10,10,10,10);
            // The appointment colour is painted behind the row only once the user has given own
            // feedback (value above 0).
            if(termin.get_feedback_own() > 0){
                tr_row.setBackgroundColor(termin.get_color());
            }
            tr_row.addView(stackView);

            // Taps not consumed by the buttons open the detail screen, passing the appointment id
            // under the extra key "terminid".
            tr_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(getClass().getName(), "detailClick");
                    Intent intent = new Intent(v.getContext(), TerminDetailActivity.class);
                    intent.putExtra("terminid", termin.get_id());
                    startActivity(intent);
                }
            });

        }catch (Exception e){
            // Errors go both to logcat and to ErrorLoggingService; the method still returns the
            // row as built so far.
            Log.e(getClass().getName(), "createDataRowTermin Error:"+ e.getMessage());
            logError("createDataRowTermin Error:"+ e.getMessage());
        }
        return tr_row;
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so rebuilding views here directly is
     * allowed.
     */
    private BroadcastReceiver br_reload = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_reload onReceive");
            refreshData();
        }
    };

    private void refreshData(){
        // Clearing first makes repeated calls replace the table instead of appending duplicates.
        tablelayout.removeAllViews();

        // The header with the edit checkbox and create button only appears when
        // PowerAlarm.terminpflege is non-empty; without it, edit mode cannot be switched on from
        // this screen.
        if (PowerAlarm.terminpflege.size() > 0){

            LinearLayout stackView = new LinearLayout(this);
            stackView.setOrientation(LinearLayout.HORIZONTAL);
            stackView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            stackView.setPadding(20, 10, 20, 10);
            stackView.setBackgroundResource(R.color.lightergreyColor);

            CheckBox editCheckbox = new CheckBox(this);
            editCheckbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            editCheckbox.setTextColor(Color.BLACK);
            // Reflects edit_mode so the checkbox stays ticked after the rebuild that its own
            // listener triggers.
            editCheckbox.setChecked(edit_mode);
            editCheckbox.setText("bearbeiten");
            editCheckbox.setTextAppearance(R.style.fahrzeugText);
            editCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    edit_mode = isChecked;
                    // The rebuild removes and recreates this checkbox, together with every row, to
                    // show or hide the buttons.
                    refreshData();
                }
            });
            // Both header views share weight 1, so the checkbox and the create button split the
            // width evenly when both are visible.
            LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(2,0,2,0);
            stackView.addView(editCheckbox, lp);

            Button btnNeuerTermin = new Button(this);
            btnNeuerTermin.setText("Termin anlegen");
            btnNeuerTermin.setTextAppearance(R.style.fahrzeugText);
            btnNeuerTermin.setCompoundDrawablesWithIntrinsicBounds(btnNeuerTermin.getContext().getResources().getDrawable(R.drawable.baseline_add_circle_24), null, null, null);
            btnNeuerTermin.setTextColor(Color.BLACK);
            // GONE rather than INVISIBLE, so outside edit mode the checkbox takes the whole header
            // width.
            if (edit_mode){btnNeuerTermin.setVisibility(View.VISIBLE);}else{btnNeuerTermin.setVisibility(View.GONE);}
            btnNeuerTermin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    create_termin_new();
                }
            });
            stackView.addView(btnNeuerTermin, lp);

            // Kopfzeile hinzufügen
            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            tablelayout.addView(stackView, tableLayoutParams);

        }

        for (int i = 0; i < PowerAlarm.termine.size(); i++) {
            TableRow currentTableRow = createDataRowTermin(PowerAlarm.termine.get(i));

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
            tablelayout.addView(currentTableRow, tableLayoutParams);

            // Spacers go only between rows: three appointments give three rows and two spacers,
            // and a single appointment gives none.
            if (i<PowerAlarm.termine.size()-1) {
                TextView spacerTextView2 = new TextView(this);
                spacerTextView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                spacerTextView2.setBackgroundColor(Color.GRAY);
                spacerTextView2.setHeight(5);
                TableRow spacerRow = new TableRow(this);
                spacerRow.setPadding(10, 20, 10, 20);
                spacerRow.addView(spacerTextView2);
                spacerRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                spacerRow.setGravity(8);
                tablelayout.addView(spacerRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            }

        }
    }

    /**
     * Weighted colour brightness: the square root of the weighted squared channels. The weights
     * add up to 1, so the result runs from 0 for black to 255 for white.
     */
    private double PerceivedBrightness(int c) {
        return Math.sqrt((Color.red(c) * Color.red(c) * .241) + (Color.green(c) * Color.green(c) * .691) + (Color.blue(c) * Color.blue(c) * .068));
    }
    /* Zentraler Hilfsdienst für Error Logging */
    private void logError(String ErrorMessage){
        // Hands the message and this class name to ErrorLoggingService via startService; if
        // starting the service fails, the error is only written to logcat.
        try {
            Intent in_ErrorLoggingService = new Intent(getBaseContext(), ErrorLoggingService.class);
            in_ErrorLoggingService.setAction("ACTION_INSERT_DATA");
            in_ErrorLoggingService.putExtra("DATA_INSERT_DATA", ErrorMessage);
            in_ErrorLoggingService.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(in_ErrorLoggingService);
        }catch (Exception e){Log.e(getClass().getName(), e.getMessage());}
    }
}
