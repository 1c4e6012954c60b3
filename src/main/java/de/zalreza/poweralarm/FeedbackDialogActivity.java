/*
 * Builds a feedback screen from intent extras and the shared option lists, and turns a tap into a
 * local broadcast. onCreate reads the extras once and subscribes to RELOAD_FEEDBACKS. onStart and
 * every reload call showDialog, which rebuilds the whole table from scratch, so the buttons follow
 * the current contents of PowerAlarm.feedbacktext. onClick looks the tapped id up in the options
 * list that the last showDialog built, broadcasts the choice with the event uid and closes the
 * activity.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Dialog that shows an alarm's message, plus one coloured button per feedback option of the
 * alarm's customer number (from PowerAlarm.feedbacktext or, where that holds none for it, from the
 * options that HTTPService stored for it). A click sends the chosen option as a local broadcast and closes the
 * dialog.
 */
public class FeedbackDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Null when the alarm names no customer number; then every option is shown.
     */
    private String kdnr = null;
    /**
     * Both stay "" when the extra is absent, so the message row is empty and the feedback goes out
     * with an empty event uid.
     */
    private String message = "";
    private String eventuid = "";
    /**
     * Rebuilt by every showDialog call and read by onClick to turn a tapped id back into its text.
     */
    private final ArrayList<FeedbackText> options = new ArrayList<>();

    TableLayout tablelayout;

    /**
     * Redraws the dialog when the option lists change while it is open.
     */
    private BroadcastReceiver br_reload_feedbacks = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            showDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate");
        setContentView(R.layout.feedback_dialog);
        tablelayout = findViewById(R.id.feedback_dialog_tableLayout);

        //Intent
        Bundle bData = getIntent().getExtras();
        if (bData != null) {
            // getString gives null for a missing extra, which leaves kdnr null so that showDialog
            // shows every option.
            kdnr = bData.getString("kdnr");
            if (bData.getString("message") != null) {
                message = bData.getString("message");
            }
            if (bData.getString("eventuid") != null) {
                eventuid = bData.getString("eventuid");
            }
        }
        // Registered here and removed in onDestroy, so the receiver lives as long as this activity
        // does.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_reload_feedbacks, new IntentFilter("RELOAD_FEEDBACKS"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground as well as on first start.
        showDialog();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_reload_feedbacks);
        super.onDestroy();
    }

    /**
     * Dialog ueber Intent erzeugen: the extras of the given intent (kdnr, message, eventuid, lat,
     * long ...) go to the new dialog. It starts in a new task, since callers may pass the
     * application context.
     */
    public static void createDialogIntent(int id, Intent src, Context context) {
        Log.d(FeedbackDialogActivity.class.getName(), "createDialogIntent");

        final Intent intent = new Intent(context, FeedbackDialogActivity.class);
        if (src.getExtras() != null) {
            intent.putExtras(src.getExtras());
        }
        // Put after the copied extras, so a "dialog" value already in src is overwritten by id.
        intent.putExtra("dialog", id);
        // An activity started from a non-activity context needs this flag, otherwise startActivity
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void logError(String szErrorMsg) {
        try {
            Intent errorintent = new Intent(getBaseContext(), ErrorLoggingService.class);
            errorintent.setAction(ErrorLoggingService.ACTION_INSERT_DATA);
            errorintent.putExtra(ErrorLoggingService.DATA_INSERT, szErrorMsg);
            errorintent.putExtra(ErrorLoggingService.DATA_CLASSNAME, this.getClass().getName());
            startService(errorintent);
        } catch(Exception ex) {
            Log.e(this.getClass().getName(), ex.getMessage());
        }
    }

    private void showDialog() {
        tablelayout.setBackgroundResource(R.color.lightgreyColor);
        // Removing all rows first keeps repeated calls from onStart and the reload broadcast from
        // duplicating rows.
        tablelayout.removeAllViews();

        //Rand
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1.0f); // weight
        // The same params, weight 1, are shared by the message and every button, so all rows get
        // the same margins and width.
        params.setMargins(20, 5, 20, 5);

        //Nachricht
        TextView tv_message = new TextView(this);
        tv_message.setText(message);
        tv_message.setLayoutParams(params);
        tv_message.setTextAppearance(R.style.feedbackMessage);
        tv_message.setTextColor(Color.BLACK);
        tv_message.setPadding(20, 5, 20, 5);

        TableRow tablerowMessage = new TableRow(this);
        tablerowMessage.setPadding(30, 5, 30, 5);
        tablerowMessage.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tablerowMessage.addView(tv_message);
        tablelayout.addView(tablerowMessage);

        // Cleared so that a redraw reflects only the current lists.
        options.clear();
        for (FeedbackText feedback : PowerAlarm.feedbacktext) {
            // With kdnr null the condition holds for every entry, so the options of all customer
            // numbers appear.
            if (kdnr == null || kdnr.equals(feedback.get_kdnr())) {
                options.add(feedback);
            }
        }
        // A device that has only reached HTTP: HTTPService keeps the unit's options under "2131886313"+kdnr.
        if (options.isEmpty() && kdnr != null) {
            try {
                // A missing key reads as "[]" and gives no options; a parse error is caught below,
                // and entries added before it stay in the list.
                JSONArray stored = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("2131886313" + kdnr, "[]"));
                for (int x = 0; x < stored.length(); x++) {
                    FeedbackText feedback = new FeedbackText();
                    // The stored entries are read without a customer number, so the alarm's kdnr
                    // is set; set_from_json leaves absent fields at their defaults.
                    feedback.set_kdnr(kdnr);
                    feedback.set_from_json(stored.getJSONObject(x));
                    options.add(feedback);
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "stored feedbacks Error:" + e.getMessage());
                logError("stored feedbacks Error:" + e.getMessage());
            }
        }

        //Buttons
        for (FeedbackText feedback : options) {
            // Dark backgrounds get white text, light ones black: pure red gives about 125 and so
            // white, pure green about 212 and so black. A colour that failed to parse is 0 and
            // gives white.
            int feedbackcolor = ((PerceivedBrightness(feedback.get_color()) < 127)?
                    Color.WHITE:Color.BLACK);
            TextView btn_text = new TextView(this);
            btn_text.setText(feedback.get_text());
            btn_text.setTextAppearance(R.style.feedbackText);
            btn_text.setTextColor(feedbackcolor);
            btn_text.setGravity(Gravity.CENTER);
            btn_text.setPadding(10,60,10,60);
            // The tag carries the option's id; onClick reads it back as a String.
            btn_text.setTag(feedback.get_id());
            btn_text.setBackgroundColor(feedback.get_color());
            btn_text.setOnClickListener(this);
            btn_text.setLayoutParams(params);

            TableRow tablerow1 = new TableRow(this);
            tablerow1.setPadding(30, 5, 30, 5);
            tablerow1.addView(btn_text);
            tablerow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tablerow1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            tablelayout.addView(tablerow1);
        }
    }

    private double PerceivedBrightness(int color)
    {
        final double RED   = Color.red(color);
        final double GREEN = Color.green(color);
        final double BLUE  = Color.blue(color);

        // Weighted root of squares whose weights add up to 1, so the result runs from 0 for black
        // to 255 for white; alpha is ignored.
        return Math.sqrt((RED*RED*.241) + (GREEN*GREEN*.691) + (BLUE*BLUE*.068));
    }

    public void onClick(View v) {
        Log.d(getClass().getName(), "feedback click");

        // The tag was set from get_id in showDialog, so the cast to String matches.
        String feedbackid = (String) v.getTag();
        String szFeedback = "";
        // When several options share an id the last one's text wins; with no match the text stays
        // empty.
        for (FeedbackText feedback : options) {
            if (feedback.get_id().contentEquals(feedbackid)) {
                szFeedback = feedback.get_text();
            }
        }
        Log.d(getClass().getName(), "feedback:" + szFeedback + " id:" + feedbackid);

        //Rueckmeldung an BackendService
        try {
            // Sent by action name through the local broadcast manager, so only receivers
            // registered in this process get it.
            Intent serviceintent = new Intent("ACTION_SET_RUECKMELDUNG");
            serviceintent.putExtra("de.zalreza.poweralarm.PARAMETER_EVENT_UID", eventuid);
            serviceintent.putExtra("de.zalreza.poweralarm.PARAMETER_RUECKMELDUNG_TEXT", szFeedback);
            serviceintent.putExtra("de.zalreza.poweralarm.PARAMETER_RUECKMELDUNG_ID", feedbackid);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(serviceintent);

            // The alarm's detail screen closes on this.
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(DialogBroadcastReceiver.ACTION_FEEDBACK_SENT));
        } catch (Exception ex) {
            Log.e(getClass().getName(), "ACTION_SET_RUECKMELDUNG broadcast Error:" + ex.getMessage());
            logError("OnClick broadcast Error:" + ex.getMessage());
        }
        //Dialog schliessen
        finish();
    }
}
