/*
 * Shows a feedback dialog for the appointment whose id arrives in the "terminid" extra. onStart
 * finds it in PowerAlarm.termine and builds rows for title, time, an optional place and one
 * coloured button per feedback option. Each button carries its option id as its view tag. A tap
 * sends a local "ACTION_SET_TERMIN_RUECKMELDUNG" broadcast with the appointment id parsed to an
 * integer and the chosen option id, then closes the dialog.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

public class TerminDetailFeedbackDialogActivity extends Activity implements View.OnClickListener {
    public static final int PUSH_MESSAGE = 10;

    private String terminid = "";
    /**
     * Starts as an empty TerminData, so showDialog has an object to read when no appointment
     * matches; a later onStart keeps the previous match if the new search finds none.
     */
    private TerminData termin = new TerminData();

    TableLayout tablelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate");
        setContentView(R.layout.termin_feedbackdialog);
        tablelayout = findViewById(R.id.termin_feedbackdialog_tableLayout);

        //Intent
        Bundle bData = getIntent().getExtras();
        // Without extras or the key, terminid keeps its empty default.
        if (bData != null) {
            if (bData.containsKey("terminid")) {
                terminid = bData.getString("terminid");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Building in onStart rebuilds the rows each time the dialog becomes visible, from the
        // current list; showDialog clears the table first, so rows are not duplicated.
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards a message to ErrorLoggingService together with the class name; if the service
     * cannot be started, the error is only written to the log.
     */
    private void logError(String szErrorMsg) {
        try {
            Intent errorintent = new Intent(getBaseContext(), ErrorLoggingService.class);
            errorintent.setAction("ACTION_INSERT_DATA");
            errorintent.putExtra("DATA_INSERT_DATA", szErrorMsg);
            errorintent.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(errorintent);
        } catch(Exception ex) {
            Log.e(this.getClass().getName(), ex.getMessage());
        }
    }

    private void showDialog() {
        tablelayout.setBackgroundResource(R.color.lightgreyColor);
        tablelayout.removeAllViews();

        Log.d(getClass().getName(), "terminid:" + terminid);
        // The loop does not stop at a match, so with duplicate ids the last one is shown.
        for (int x = 0; x < PowerAlarm.termine.size(); x++) {
            if (PowerAlarm.termine.get(x).get_id().contentEquals(terminid)) {
                termin = PowerAlarm.termine.get(x);
            }
        }

        //Rand
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1.0f); // weight
        // A single LayoutParams object, weight 1 with 20 px side margins, is shared by every
        // TextView built below, so all of them fill their row the same way.
        params.setMargins(20, 5, 20, 5);

        //Titel
        TextView btn_title = new TextView(this);
        btn_title.setText(termin.get_titel());
        btn_title.setMaxLines(4);
        btn_title.setLayoutParams(params);
        btn_title.setTextAppearance(R.style.feedbackMessage);
        btn_title.setTextColor(Color.BLACK);
        btn_title.setPadding(20, 5, 20, 5);

        TableRow tablerowTitle = new TableRow(this);
        tablerowTitle.setPadding(30, 5, 30, 5);
        tablerowTitle.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tablerowTitle.addView(btn_title);
        tablelayout.addView(tablerowTitle);

        //Zeitpunkt
        TextView btn_zeitpunkt = new TextView(this);
        btn_zeitpunkt.setText(termin.get_zeitpunkt());
        btn_zeitpunkt.setMaxLines(4);
        btn_zeitpunkt.setLayoutParams(params);
        btn_zeitpunkt.setTextAppearance(R.style.feedbackMessage);
        btn_zeitpunkt.setTextColor(Color.BLACK);
        btn_zeitpunkt.setPadding(20, 5, 20, 5);

        TableRow tablerowZeitpunkt = new TableRow(this);
        tablerowZeitpunkt.setPadding(30, 5, 30, 5);
        tablerowZeitpunkt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tablerowZeitpunkt.addView(btn_zeitpunkt);
        tablelayout.addView(tablerowZeitpunkt);


        //Ort anzeigen?
        if (termin.get_ort().length()>0) {
            TextView btn_ort = new TextView(this);
            btn_ort.setText(termin.get_ort());
            btn_ort.setMaxLines(4);
            btn_ort.setLayoutParams(params);
            btn_ort.setTextAppearance(R.style.feedbackMessage);
            btn_ort.setTextColor(Color.BLACK);
            btn_ort.setPadding(20, 5, 20, 5);

            TableRow tablerowOrt = new TableRow(this);
            tablerowOrt.setPadding(30, 5, 30, 5);
            tablerowOrt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tablerowOrt.addView(btn_ort);
            tablelayout.addView(tablerowOrt);
        }

        //Buttons
        for (int x = 0; x < termin.feedbackconfigList.size(); x++) {
            TerminFeedbackConfig feedbackconfig = termin.feedbackconfigList.get(x);

            int feedbackcolor = ((PerceivedBrightness(feedbackconfig.get_color()) < 127)?
                    Color.WHITE:Color.BLACK);
            TextView btn_text = new TextView(this);
            btn_text.setText(feedbackconfig.get_bezeichnung());
            btn_text.setTextAppearance(R.style.feedbackText);
            btn_text.setTextColor(feedbackcolor);
            btn_text.setGravity(Gravity.CENTER);
            btn_text.setPadding(10,60,10,60);
            // onClick reads this tag back and casts it to Integer to learn which option was
            // chosen.
            btn_text.setTag(feedbackconfig.get_id());
            btn_text.setBackgroundColor(feedbackconfig.get_color());
            btn_text.setOnClickListener(this);
            btn_text.setLayoutParams(params);


            TableRow tablerow1 = new TableRow(this);
            tablerow1.setPadding(30, 5, 30, 5);
            tablerow1.addView(btn_text);
            tablerow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tablerow1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            //Add to Table
            tablelayout.addView(tablerow1);

            TableRow tablerow2 = new TableRow(this);
            tablerow2.setPadding(30, 5, 30, 5);
            tablerow2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tablerow2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            //Add to Table
            tablelayout.addView(tablerow2);



        }
    }
    private double PerceivedBrightness(int color)
    {
        final double RED   = Color.red(color);
        final double GREEN = Color.green(color);
        final double BLUE  = Color.blue(color);

        return Math.sqrt((RED*RED*.241) + (GREEN*GREEN*.691) + (BLUE*BLUE*.068));
    }

    public void onClick(View v) {
        //Ausgabe
        Log.d(getClass().getName(), "feedback click");

        //FeedbackID
        Integer feedbackid = 0;
        try {
            // A tag of another type makes the cast throw; the catch leaves feedbackid at 0.
            feedbackid = (Integer) v.getTag();
        } catch (Exception ex) {
            Log.e(getClass().getName(), "Error:" + ex.getMessage());
        }

        String szFeedback = "";
        // This local shadows the String field and stays 0 when no option matches or the
        // appointment id is not numeric: "42" becomes 42, while "abc" stays 0 and is reported to
        // the error service.
        Integer terminid = 0;
        for (int x = 0; x < termin.feedbackconfigList.size(); x++) {
            TerminFeedbackConfig feedbackconfig = termin.feedbackconfigList.get(x);

            if (Objects.equals(feedbackconfig.get_id(), feedbackid)) {
                szFeedback = feedbackconfig.get_bezeichnung();
                try {
                    terminid =  Integer.valueOf(termin.get_id());
                } catch (Exception ex) {
                    Log.e(getClass().getName(), "Integer of Error:" + ex.getMessage());
                    logError("Integer of Error:" + ex.getMessage());
                }
                Log.d(getClass().getName(), "feedback:" + szFeedback+ " id:"+feedbackid);
            }
        }
        //Push Ausgabe
        try {
            // The broadcast reaches only receivers registered for this action with
            // LocalBroadcastManager in this process. It is sent even when no option matched, and
            // then carries the zero defaults; finish() runs afterwards whether sending succeeded
            // or not.
            Intent serviceintent = new Intent("ACTION_SET_TERMIN_RUECKMELDUNG");
            serviceintent.putExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_ID", terminid);
            serviceintent.putExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_RUECKMELDUNG_ID", feedbackid);

            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(serviceintent);

        } catch (Exception ex) {
            Log.e(getClass().getName(), "ACTION_SET_TERMIN_RUECKMELDUNG broadcast Error:" + ex.getMessage());
            logError("OnClick broadcast Error:" + ex.getMessage());
        }
        //Dialog schliessen
        finish();
    }
}
