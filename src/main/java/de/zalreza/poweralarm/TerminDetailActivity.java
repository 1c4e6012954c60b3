/*
 * Shows the details of one appointment, whose id comes in the "terminid" intent extra, by finding
 * it in the shared PowerAlarm.termine list and filling the fixed views of the termin layout. Each
 * resume, and each local broadcast of "de.zalreza.poweralarm.MESSAGE_PROCESSED" or
 * "RELOAD_TERMINE", posts refreshData to the main looper, so the screen is rebuilt from whatever
 * the list holds at that moment. When the appointment takes feedback, a row shows the user's own
 * answer and opens TerminDetailFeedbackDialogActivity on tap. An overview lists each feedback
 * option with its count and members. A button passes the appointment's times, title, text and
 * place to the system calendar's new-event editor.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

public class TerminDetailActivity extends Activity{

    /**
     * Keeps the empty default when the extra cannot be read; refreshData compares every list id
     * against this value.
     */
    String terminid = "";
    TableLayout tablelayout;
    ScrollView scrollview;

    @Override
    public void onResume() {
        super.onResume();
        refreshDataThread();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.termin);

        // Both actions go to the same receiver, so any processed message or reload request redraws
        // this screen; the registration lasts until onDestroy, so broadcasts are also handled
        // while the activity is paused.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("RELOAD_TERMINE"));

        tablelayout = findViewById(R.id.termin_tablelayout);
        scrollview = findViewById(R.id.termin_scrollview);

        try {
            // getExtras() returns null when the intent carries no extras; the resulting exception
            // is caught and only logged, leaving terminid empty.
            terminid = getIntent().getExtras().getString("terminid");

        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate Error:" + e.getMessage());
        }


    }

    /**
     * Created as a field initializer, so the receiver already exists when onCreate registers it.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Message received
            refreshDataThread();
        }
    };

    @Override
    public void onDestroy() {

        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }
    /**
     * Estimates how light a colour looks from weighted squared channels (0.241 red, 0.691 green,
     * 0.068 blue) under a square root; the weights sum to 1, so black gives 0 and white gives 255.
     * Callers choose white text below 127 and black otherwise: pure red gives sqrt(255²·0.241) ≈
     * 125.2 and gets white text, while pure green gives about 212 and gets black.
     */
    private double PerceivedBrightness(int color)
    {
        final double RED   = Color.red(color);
        final double GREEN = Color.green(color);
        final double BLUE  = Color.blue(color);

        return Math.sqrt((RED*RED*.241) + (GREEN*GREEN*.691) + (BLUE*BLUE*.068));
    }

    /**
     * Posts refreshData to the main looper instead of calling it directly, so callers on any
     * thread only touch views on the UI thread; a call made on the main thread runs after the
     * current message finishes.
     */
    private void refreshDataThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshData();

            }
        });
    }

    /**
     * Scans the whole list without stopping at a match, so each appointment with an equal id
     * rewrites all views and, with duplicate ids, the last one wins; with no match the views keep
     * what they showed before.
     */
    private void refreshData() {
        final TextView tv_gruppe = findViewById(R.id.tv_termin_detail_gruppe);
        final TextView tv_termin = findViewById(R.id.tv_termin_detail_titel);
        final TextView tv_typ = findViewById(R.id.tv_termin_detail_typ);
        final TextView tv_nachricht = findViewById(R.id.tv_termin_detail_nachricht);
        final TextView tv_begin = findViewById(R.id.tv_termin_detail_begin);
        final TextView tv_ende = findViewById(R.id.tv_termin_detail_ende);
        final TextView tv_ort = findViewById(R.id.tv_termin_detail_ort);
        final Button btn_calender = findViewById(R.id.btn_termin_calendar);


        Log.d(getClass().getName(), "terminid:" + terminid);
        TerminData termin = new TerminData();
        for (int x = 0; x < PowerAlarm.termine.size(); x++) {
            if (PowerAlarm.termine.get(x).get_id().contentEquals(terminid)) {
                termin = PowerAlarm.termine.get(x);
                // Copied into final locals because the calendar click listener reads them later;
                // each refresh installs a new listener holding the values of that refresh. Both
                // dates must be set, since getTime() is called on them here.
                final String finalTermin_titel = termin.get_titel();
                final String finalTermin_nachricht = termin.get_nachricht();
                final String finalTermin_ort = termin.get_ort();
                final long finalTermin_date_start = termin.get_date_begin().getTime();
                final long finalTermin_date_end = termin.get_date_end().getTime();



                tv_gruppe.setText(termin.get_gruppen_bezeichnung());
                tv_termin.setText(termin.get_titel());
                tv_ort.setText(termin.get_ort());
                tv_nachricht.setText(termin.get_nachricht());
                tv_begin.setText(termin.get_beginn());
                tv_ende.setText(termin.get_ende());

                // An empty type hides the whole type row, and this method never sets that row
                // visible again.
                if (termin.get_typ().length() > 0) {
                    tv_typ.setText(termin.get_typ());
                } else {
                    TableRow tr_subtemplate = findViewById(R.id.tr_termin_typ);
                    tr_subtemplate.setVisibility(View.GONE);
                }

                Log.d(getClass().getName(),"termin.get_feedback():"+termin.get_feedback());
                TableRow tablerow = findViewById(R.id.tr_termin_feedback);
                // A feedback value above zero enables the answer section; the container is emptied
                // first because refreshData runs on every resume and broadcast and would otherwise
                // stack one more TextView each time.
                if (termin.get_feedback()>0) {
                    //Überschrift
                    LinearLayout ll_termin_detail_feedback = findViewById(R.id.ll_termin_detail_feedback);
                    ll_termin_detail_feedback.removeAllViews();

                    Log.d(getClass().getName(),"termin.get_feedback_own():"+termin.get_feedback_own());
                    TextView tv = new TextView(this);
                    // An own answer of 0 means none given yet, shown as a centred prompt on a
                    // yellow row; otherwise the option whose id equals the own answer supplies the
                    // label, padded with three spaces each side, and its colour.
                    if (termin.get_feedback_own() == 0) {
                        tv.setText(R.string.txt_termin_feedback_unassigned2);
                        tv.setTextAppearance(R.style.boldText);
                        tv.setGravity(Gravity.CENTER);
                        tablerow.setBackgroundResource(R.color.yellow);
                    } else {
                    for (int y = 0; y< termin.feedbackconfigList.size(); y++) {
                        TerminFeedbackConfig feedbackconfig = termin.feedbackconfigList.get(y);
                        if (termin.get_feedback_own() == feedbackconfig.get_id()) {
                            //überschrift
                            ll_termin_detail_feedback.setPadding(20, 0, 20, 0);

                            tv.setText("   " + feedbackconfig.get_bezeichnung() + "   ");
                            tv.setTextAppearance(R.style.boldText);
                            tv.setBackgroundColor(feedbackconfig.get_color());
                            // Text colour follows the background's perceived brightness, so the
                            // label stays readable on both dark and light option colours.
                            int feedbackcolor = ((PerceivedBrightness(feedbackconfig.get_color()) < 127) ? Color.WHITE : Color.BLACK);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextColor(feedbackcolor);
                        }
                    }
                    }
                    ll_termin_detail_feedback.addView(tv);

                    // Copied into a final local for the listener; the dialog receives it as its
                    // "terminid" extra and looks the appointment up again by it.
                    final String termin_id = termin.get_id();
                    //Listener
                    tablerow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d(getClass().getName(), "detailClick");
                            Intent myIntent = new Intent(v.getContext(), TerminDetailFeedbackDialogActivity.class);
                            myIntent.putExtra("terminid", termin_id);
                            startActivity(myIntent);
                        }
                    });
                } else {
                    tablerow.setVisibility(View.GONE);
                }

               btn_calender.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(getClass().getName(), "reminderClick");
                        // ACTION_EDIT on the events content URI opens the calendar's editor for a
                        // new event, prefilled with begin and end in epoch milliseconds, title,
                        // description and location, and marked busy.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(CalendarContract.Events.CONTENT_URI);
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, finalTermin_date_start);
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, finalTermin_date_end);
                        intent.putExtra(CalendarContract.Events.TITLE, finalTermin_titel);
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, finalTermin_nachricht);
                        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, finalTermin_ort);
                        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                        startActivity(intent);
                    }
                });

                //Feedback Uebersicht
                TableLayout tl_termin_detail_feedback_overview = findViewById(R.id.tl_termin_detail_feedback_overview);
               // The overview is rebuilt from scratch on each refresh: per option, a header
               // "label: count" followed by a nested table of member names.
               if (termin.get_feedback()>0) {
                   tl_termin_detail_feedback_overview.removeAllViews();
                   tl_termin_detail_feedback_overview.setPadding(20, 40, 20, 20);

                   for (int y = 0; y<termin.feedbackconfigList.size(); y++) {
                       TerminFeedbackConfig config = termin.feedbackconfigList.get(y);
                       // Stays 0 when no result has this option's id; if several results do, the
                       // last one's count is used. For example, an option "Ja" with a matching
                       // result whose count is 3 produces the header "Ja: 3".
                       Integer anzahl = 0;

                       for (int z = 0; z<termin.feedbackresultsList.size(); z++) {
                           TerminFeedbackResult result = termin.feedbackresultsList.get(z);
                           // Objects.equals compares the ids by value and tolerates a null on
                           // either side.
                           if (Objects.equals(config.get_id(), result.get_id())) {
                               anzahl = result.get_anzahl();
                           }
                       }
                       String strLabel = config.get_bezeichnung() + ": " + anzahl.toString();
                       TextView txt = new TextView(this);
                       txt.setText(strLabel);

                       txt.setBackgroundColor(config.get_color());
                       int feedbackcolor = ((PerceivedBrightness(config.get_color()) < 127) ? Color.WHITE : Color.BLACK);
                       txt.setTextAppearance(R.style.boldText);
                       txt.setGravity(Gravity.CENTER);
                       txt.setTextColor(feedbackcolor);
                       txt.setPadding(10, 10, 10, 10);

                       //Gewichtung
                       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.WRAP_CONTENT,
                               1.0f); // weight
                       // Weight 1 with MATCH_PARENT width stretches each header across the
                       // overview, with 10 px side margins between header and edge.
                       params.setMargins(10, 0, 10, 0);
                       tl_termin_detail_feedback_overview.addView(txt, params);

                       // One nested table per option holds one coloured TextView per member, in
                       // list order; members of every result with this option's id are appended.
                       TableLayout table = new TableLayout(this);
                       for (int z = 0; z<termin.feedbackresultsList.size(); z++) {
                           TerminFeedbackResult result = termin.feedbackresultsList.get(z);
                           if (Objects.equals(config.get_id(), result.get_id())) {

                               //Teilnehmerliste
                               for (int a = 0; a < result.get_members().size(); a++) {
                                   TextView txt_value = new TextView(this);
                                   txt_value.setText(result.get_members().get(a));
                                   txt_value.setBackgroundColor(config.get_color());
                                   feedbackcolor = ((PerceivedBrightness(config.get_color()) < 127)?
                                           Color.WHITE:Color.BLACK);
                                    txt_value.setTextAppearance(R.style.boldText);
                                   txt_value.setGravity(Gravity.LEFT);
                                   txt_value.setTextColor(feedbackcolor);
                                   txt_value.setPadding(20, 5, 10, 5);
                                   table.addView(txt_value);
                               }
                           }
                       }
                       table.setPadding(0, 0, 0, 10);
                       tl_termin_detail_feedback_overview.addView(table);
                   }

               } else {
                   // Appointments without feedback hide the overview; it is not made visible again
                   // by this method.
                   tl_termin_detail_feedback_overview.setVisibility(View.GONE);
               }
            }
        }

    }

}
