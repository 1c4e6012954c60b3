/*
 * Shows vehicle statuses, grouped by customer and by group, as a colored table. The table is
 * rebuilt from the shared PowerAlarm.kunden list when a local broadcast arrives, when the search
 * text changes, when a status toggle is clicked, and when the screen resumes. Every trigger goes
 * through refreshDataThread, which posts refreshData to the main looper. refreshData clears the
 * table and re-adds header, spacer and vehicle rows, filtering by the search text and the checked
 * status toggles. Views are looked up in onCreate, which must run before onResume reads them.
 * Tapping a vehicle row opens FahrzeugStatusDialog for that vehicle when kunde.get_set_fms() is
 * true.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.util.Date;

/**
 * Between refreshes, all filter state lives in the views themselves: the toggle states and the
 * search text. refreshData therefore recomputes the whole table from scratch each time.
 */
public class FahrzeugActivity extends Activity {
    /**
     * Horizontal padding in pixels applied to every text cell, both the headers and the vehicle
     * columns.
     */
    int padding_left=10, padding_right=10;
    TableLayout tablelayout;
    ScrollView scrollview;
    TextView searchtextview;
    /**
     * Row that holds the search field; onResume shows and hides it together with the field.
     */
    TableRow tablerow;
    /**
     * Seven status filter toggles, with none for status 5; refreshData reads their checked states
     * directly.
     */
    ToggleButton  btn_status_1;
    ToggleButton  btn_status_2;
    ToggleButton  btn_status_3;
    ToggleButton  btn_status_4;
    ToggleButton  btn_status_6;
    ToggleButton  btn_status_7;
    ToggleButton  btn_status_8;

    /**
     * Click on any status toggle. By the time this runs, the toggle's checked state has already
     * flipped, so the posted rebuild sees the new filter.
     */
    private View.OnClickListener genralToggleListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            refreshDataThread();
        }
    };

    /**
     * Dims checked toggles to half opacity and restores full opacity when unchecked, so the active
     * filters stand out.
     */
    private CompoundButton.OnCheckedChangeListener genralCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
            if (buttonview.isChecked()) {
                buttonview.setAlpha(.5f);
            } else {
                buttonview.setAlpha(1f);
            }
        }
    };

    /**
     * Treats touches on the right compound drawable (index 2 of left, top, right, bottom) as a
     * clear button. ACTION_DOWN there empties the field, which fires the TextWatcher and so a
     * rebuild; ACTION_UP there hides the keyboard. Returning true consumes the event so the field
     * doesn't also handle it, while other touches return false and behave normally.
     */
    private final View.OnTouchListener generalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This is null when no right drawable is set; both branches check for that before
            // reading its bounds.
            Drawable drawableRight = searchtextview.getCompoundDrawables()[2];

            if (event.getAction() == MotionEvent.ACTION_DOWN && drawableRight != null) {
                // Hit test: the touch counts when it lies within one drawable width of the field's
                // right edge.
                if (event.getRawX() >= (searchtextview.getRight() - drawableRight.getBounds().width())) {
                    // clicked on clear icon
                    searchtextview.setText("");
                    return true;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP && drawableRight != null) {
                if (event.getRawX() >= (searchtextview.getRight() - drawableRight.getBounds().width())) {
                    // clicked on clear icon
                    hideKeyboard(searchtextview);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Every change of the search text, including clearing it via the icon, schedules a full
     * rebuild; only onTextChanged is used.
     */
    private final TextWatcher generalTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshDataThread();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Registered in onCreate for two local actions. Any received intent just triggers a rebuild;
     * its extras are not read.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDataThread();
        }
    };

    /**
     * Runs after onCreate, so all view fields are set. Button widths are recomputed each time, the
     * search row follows the show_fms_filter preference (hidden by default), and the table is
     * rebuilt so returning to the screen shows current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        setButtonSize();
        // Zeigt die Suchzeile je nach Einstellung
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_fms_filter", false)){
            searchtextview.setVisibility(View.VISIBLE);
            tablerow.setVisibility(View.VISIBLE);
        } else {
            searchtextview.setVisibility(View.GONE);
            tablerow.setVisibility(View.GONE);
        }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fahrzeug);
	    // The same receiver is registered for both actions on the LocalBroadcastManager. The
	    // single unregisterReceiver call in onDestroy removes it for both filters.
	    LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver, new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver, new IntentFilter("RELOAD_FMSGRUPPEN"));

        tablelayout = findViewById(R.id.fahrzeug_tableLayout);
        scrollview = findViewById(R.id.fahrzeug_scrollView);

        searchtextview = findViewById(R.id.fahrzeug_searchtextview);
        // Listeners are attached once per activity instance, here rather than in onResume, so they
        // are not added twice.
        searchtextview.addTextChangedListener(generalTextWatcher);
        searchtextview.setOnTouchListener(generalTouchListener);

        tablerow = findViewById(R.id.fahrzeug_tablerow);




        btn_status_1 = findViewById(R.id.fahrzeug_btn_status_1);
        btn_status_2 = findViewById(R.id.fahrzeug_btn_status_2);
        btn_status_3 = findViewById(R.id.fahrzeug_btn_status_3);
        btn_status_4 = findViewById(R.id.fahrzeug_btn_status_4);
        btn_status_6 = findViewById(R.id.fahrzeug_btn_status_6);
        btn_status_7 = findViewById(R.id.fahrzeug_btn_status_7);
        btn_status_8 = findViewById(R.id.fahrzeug_btn_status_8);

        // All seven toggles share one click listener and one checked-change listener.
        btn_status_1.setOnClickListener(genralToggleListener);
        btn_status_2.setOnClickListener(genralToggleListener);
        btn_status_3.setOnClickListener(genralToggleListener);
        btn_status_4.setOnClickListener(genralToggleListener);
        btn_status_6.setOnClickListener(genralToggleListener);
        btn_status_7.setOnClickListener(genralToggleListener);
        btn_status_8.setOnClickListener(genralToggleListener);

        btn_status_1.setOnCheckedChangeListener(genralCheckedChangeListener);
        btn_status_2.setOnCheckedChangeListener(genralCheckedChangeListener);
        btn_status_3.setOnCheckedChangeListener(genralCheckedChangeListener);
        btn_status_4.setOnCheckedChangeListener(genralCheckedChangeListener);
        btn_status_6.setOnCheckedChangeListener(genralCheckedChangeListener);
        btn_status_7.setOnCheckedChangeListener(genralCheckedChangeListener);
        btn_status_8.setOnCheckedChangeListener(genralCheckedChangeListener);
    }

    @Override
    public void onBackPressed() {
        Log.d(this.getClass().getName(), "onBackPressed");
        finish();
        super.onBackPressed();
    }

    /**
     * Splits the screen width among the seven toggles: 5 * 8 = 40 pixels are reserved first, then
     * the rest is divided by 7 with integer division. For a 1080-pixel-wide display that gives
     * (1080 - 40) / 7 = 148 pixels each, and the remainder is dropped.
     */
    private void setButtonSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dbtn_width = (metrics.widthPixels - (5 * 8))/7;
        btn_status_1.setWidth(dbtn_width);
        btn_status_2.setWidth(dbtn_width);
        btn_status_3.setWidth(dbtn_width);
        btn_status_4.setWidth(dbtn_width);
        btn_status_6.setWidth(dbtn_width);
        btn_status_7.setWidth(dbtn_width);
        btn_status_8.setWidth(dbtn_width);
    }

    /**
     * Hides the soft keyboard attached to the given view's window; flag 0 requests no special hide
     * conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The receiver is unregistered here rather than in onPause, so broadcasts keep triggering
     * rebuilds while the activity is paused or stopped but not yet destroyed.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Weighted brightness of a color from its RGB channels; the weights sum to 1, so the range is
     * 0 to 255. Pure red gives sqrt(255*255*0.241) ≈ 125.2, below 127, so its rows get white text.
     * Pure yellow gives sqrt(255*255*0.932) ≈ 246.2 and gets black text, and pure blue gives about
     * 66.5.
     */
    private double PerceivedBrightness(int color) {
        return Math.sqrt(
                Color.red(color) * Color.red(color) * .241 +
                        Color.green(color) * Color.green(color) * .691 +
                        Color.blue(color) * Color.blue(color) * .068);
    }

    /**
     * Posts refreshData to the main looper instead of calling it directly. The table is therefore
     * always rebuilt on the UI thread, and only after the current callback (text change, click or
     * broadcast) has returned. Each call posts its own rebuild; rapid triggers are not merged.
     */
    private void refreshDataThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });    }

    /**
     * Rebuilds the whole table from PowerAlarm.kunden. Each customer may get an orange header,
     * each named group gets a grey header tagged with the group id, and each vehicle that passes
     * the filters gets a colored row followed by a spacer row. Rows are never updated in place, so
     * changes appear only after the next rebuild.
     */
    private void refreshData() {
        // Clearing first is required because every call appends rows; without it each refresh
        // would duplicate the table.
        tablelayout.removeAllViews();
        tablelayout.setPadding(10, 10, 10, 10 );

        TextView t = null;
        TableRow tr = null;
        TableLayout.LayoutParams lp = null;

        // One blinking animation: opacity goes from 0 to 1 in 300 ms and back, repeating forever.
        // It is shared by every row whose vehicle reports getAngefordert() as true.
        Animation myFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

        myFadeInAnimation.setDuration(300);
        myFadeInAnimation.setStartOffset(20);
        myFadeInAnimation.setRepeatMode(Animation.REVERSE);
        myFadeInAnimation.setRepeatCount(Animation.INFINITE);

        try {
            int color = Color.WHITE;
            Drawable drawable = null;
            int text_color = Color.BLACK;
            boolean bezeichnung_valid = false, filter_ok = false, statusf_ok = false, textfield_empty = false;
            // Index 2 is the right drawable, the clear icon. It is drawn fully opaque when there
            // is text and faint (alpha 30 of 255) when the field is empty.
            drawable = searchtextview.getCompoundDrawables()[2];
            // textfield_empty is true when the search field contains text
            if (searchtextview.getText().length() > 0) {
                if (drawable != null) searchtextview.getCompoundDrawables()[2].setAlpha(255);
                textfield_empty = true;
            } else {
                if (drawable != null) searchtextview.getCompoundDrawables()[2].setAlpha(30);
            }
            // The status filter is active when at least one toggle is checked; with none checked,
            // status does not restrict the list.
            if (btn_status_1.isChecked() || btn_status_2.isChecked() || btn_status_3.isChecked() ||
                    btn_status_4.isChecked() || btn_status_6.isChecked() || btn_status_7.isChecked() ||
                    btn_status_8.isChecked()) {
                statusf_ok = true;
            }
            // Today's date as yyyy-MM-dd, computed once per rebuild and matched below against each
            // vehicle's date text.
            DateFormat df = new DateFormat();
            String df_today = df.format("yyyy-MM-dd", new Date()).toString();

            for (int i = 0 ; i < PowerAlarm.kunden.size(); i++) {
                KundenNr kunde = PowerAlarm.kunden.get(i);
                // A customer header appears only when there is more than one customer and this
                // customer's get_get_fms() is true. With a single customer, the groups are listed
                // without a header.
                if (PowerAlarm.kunden.size() > 1 && kunde.get_get_fms()) {
                    t = new TextView(this);
                    if (kunde.getName().equals("")) {
                        t.setText(kunde.getKDNR());
                    } else {
                        t.setText(String.format("%s %s", kunde.getKDNR(), kunde.getName()));
                    }
                    t.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float) 100.0));
                    t.setTextAppearance(R.style.boldText);
                    t.setPadding(padding_left, 0, padding_right, 0);
                    // A spacer row separates this customer's header from the previous customer's
                    // rows; the first customer gets none.
                    if (i > 0) {
                        tr = new TableRow(this);
                        tr.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        tr.setPadding(0, 10, 0, 10);
                        lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tablelayout.addView(tr, lp);
                   }
                    tr = new TableRow(this);
                    tr.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    tr.addView(t);
                    tr.setBackgroundResource(R.color.orangeColor);
                    tr.setPadding(0, 20, 0, 20);
                    tr.setWeightSum(100f);
                    lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tablelayout.addView(tr, lp);
                    // Empty spacer row below the customer header.
                    tr = new TableRow(this);
                    tr.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    tr.setPadding(0, 5, 0, 5);
                    lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tablelayout.addView(tr, lp);
                }
                // Groups are sorted in place on every rebuild, so the display order follows
                // sort_fmsgruppen.
                kunde.sort_fmsgruppen();
                for (int n = 0; n < kunde.get_fmsgruppen().size(); n++) {
                    FmsGruppen gruppe = kunde.get_fmsgruppen().get(n);
                    // Groups with an empty name get no header row, but their vehicles are still
                    // listed below the preceding rows.
                    if (!gruppe.getName().equals("")) {
                        if (n > 0) {
                            tr = new TableRow(this);
                            tr.setLayoutParams(new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            tr.setPadding(0, 10, 0, 10);
                            lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tablelayout.addView(tr, lp);
                        }
                        t = new TextView(this);
                        t.setText(String.format("    %s", gruppe.getName()));
                        t.setLayoutParams(new TableRow.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, (float) 100));
                        t.setTextAppearance(getApplicationContext(), R.style.boldText);
                        t.setPadding(padding_left, 0, padding_right, 0);
                        tr = new TableRow(this);
                        tr.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        tr.addView(t);
                        tr.setBackgroundResource(R.color.lightgreyColor);
                        tr.setPadding(0, 20, 0, 20);
                        // Tagging the header with the group id lets it be found and removed after
                        // the vehicle loop if the filters leave the group empty.
                        tr.setTag(gruppe.getId());
                        tr.setWeightSum(100f);
                        lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tablelayout.addView(tr, lp);

                        tr = new TableRow(this);
                        tr.setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        tr.setPadding(0, 5, 0, 5);
                        lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tablelayout.addView(tr, lp);
                    }
                    // Counts this group's vehicles that pass the filters; a count of zero triggers
                    // the header removal after the loop.
                    int filtered_status_counter = 0;
                    for (int j = 0; j < gruppe.get_fms().size(); j++) {
                        Fms fahrzeug = gruppe.get_fms().get(j);
                        String status = fahrzeug.getStatus();
                        bezeichnung_valid = false;
                        filter_ok = false;

                        // Name filter: a case-insensitive substring match of the search text in
                        // getBezeichnung(); with no search text, every vehicle is name-valid.
                        // Example: searching "hlf" matches "HLF 20", while searching "rtw" rejects
                        // it and leaves both flags false.
                        if (textfield_empty && !(fahrzeug.getBezeichnung().toLowerCase().contains(searchtextview.getText().toString().toLowerCase()))) {
                            bezeichnung_valid = false;
                        } else {
                            bezeichnung_valid = true;
                            filter_ok = true;
                        }

                        // When any toggle is checked, filter_ok is recomputed. The vehicle passes
                        // only if its name is valid and at least one checked toggle's matching
                        // isStatus_n() flag is true. Example: with toggles 3 and 4 checked, a
                        // matching vehicle with isStatus_3() true is shown, while one with only
                        // isStatus_2() true is hidden.
                        if (statusf_ok) {
                            filter_ok = false;
                            if (btn_status_1.isChecked() && fahrzeug.isStatus_1() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                            if (btn_status_2.isChecked() && fahrzeug.isStatus_2() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                            if (btn_status_3.isChecked() && fahrzeug.isStatus_3() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                            if (btn_status_4.isChecked() && fahrzeug.isStatus_4() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                            if (btn_status_6.isChecked() && fahrzeug.isStatus_6() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                            if (btn_status_7.isChecked() && fahrzeug.isStatus_7() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                            if (btn_status_8.isChecked() && fahrzeug.isStatus_8() && bezeichnung_valid) {
                                filter_ok = true;
                            }
                        }
                        if (filter_ok) {
                            filtered_status_counter++;
                            // Maps the status text to this customer's configured color for 0 to 4
                            // and 6 to 9. Any other value, including "5", an empty string or null,
                            // falls back to yellow.
                            if("0".equals(status)){
                                color = kunde.get_layout_color_status_0();
                            } else if("1".equals(status)){
                                color = kunde.get_layout_color_status_1();
                            } else if("2".equals(status)){
                                color = kunde.get_layout_color_status_2();
                            } else if("3".equals(status)){
                                color = kunde.get_layout_color_status_3();
                            } else if("4".equals(status)){
                                color = kunde.get_layout_color_status_4();
                            } else if("6".equals(status)){
                                color = kunde.get_layout_color_status_6();
                            } else if("7".equals(status)){
                                color = kunde.get_layout_color_status_7();
                            } else if("8".equals(status)){
                                color = kunde.get_layout_color_status_8();
                            } else if("9".equals(status)){
                                color = kunde.get_layout_color_status_9();
                            } else {
                                color = Color.YELLOW;
                            }
                            // Dark backgrounds (brightness below 127) get white text and lighter
                            // ones get black, keeping all three cells readable.
                            if ( PerceivedBrightness(color) < 127 ) {
                                text_color = Color.WHITE;
                            } else {
                                text_color = Color.BLACK;
                            }
                            TextView txt_fahrzeug = new TextView(this);
                            txt_fahrzeug.setText(fahrzeug.getBezeichnung());
                            txt_fahrzeug.setTextAppearance(R.style.fahrzeugText);
                            txt_fahrzeug.setTextColor(text_color);
                            txt_fahrzeug.setPadding(padding_left, 0, padding_right, 0);

                            TextView txt_status = new TextView(this);
                            txt_status.setText(status);
                            txt_status.setTextAppearance(R.style.fahrzeugText);
                            txt_status.setTextColor(text_color);
                            txt_status.setPadding(padding_left, 0, padding_right, 0);

                            TextView txt_datum = new TextView(this);
                            // For today's entries, only the text after the first 11 characters is
                            // shown, which for a yyyy-MM-dd date followed by one separator is the
                            // time. Older entries show the full text.
                            if (fahrzeug.getDatum().contains(df_today)) {
                                txt_datum.setText(fahrzeug.getDatum().substring(11));
                            } else {
                                txt_datum.setText(fahrzeug.getDatum());
                            }
                            txt_datum.setTextAppearance(R.style.fahrzeugText);
                            txt_datum.setTextColor(text_color);
                            txt_datum.setPadding(padding_left, 0, padding_right, 0);

                            tr = new TableRow(this);
                            tr.setBackgroundColor(color);
                            tr.setPadding(0, 10, 0, 10);
                            tr.setLayoutParams(new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            tr.addView(txt_fahrzeug);
                            tr.addView(txt_status);
                            tr.addView(txt_datum);
                            tr.setWeightSum(3f);
                            // Only customers whose get_set_fms() is true get a click handler; for
                            // the others the row is display-only.
                            if (kunde.get_set_fms()) {
                                tr.setOnClickListener(new MyOnClickListener(kunde, fahrzeug));
                            }
                            // The shared blink animation starts immediately on the newly created
                            // row.
                            if (fahrzeug.getAngefordert()) {
                                tr.startAnimation(myFadeInAnimation);
                            }
                            lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tablelayout.addView(tr, lp);
                            // Spacer row after each vehicle row.
                            tr = new TableRow(this);
                            tr.setPadding(0, 7, 0, 7);
                            tr.setLayoutParams(new TableRow.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            tr.setGravity(8);
                            lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tablelayout.addView(tr, lp);
                        }
                    }
                    // If a filter is active and nothing in this group matched, the group's tagged
                    // header row is removed so an empty group shows no header. Without an active
                    // filter, the header stays even for a group with no vehicles.
                    if ((filtered_status_counter == 0) && (textfield_empty || statusf_ok )) {
                        try {
                            TableRow r = (TableRow) tablelayout.findViewWithTag(gruppe.getId());
                            if (r != null) tablelayout.removeView(r);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "ERROR remove view");
                        }
                    }
                }
            }
        } catch(Exception e){
            // Any exception while building is only logged. Rows added so far stay, and the rest of
            // the table is missing until the next successful rebuild.
            Log.e(this.getClass().getName(), "Daten ung\u00fcltig");
        }
    }

    /**
     * Click handler bound to one customer and one vehicle, so each row opens the status dialog for
     * its own vehicle.
     */
    public class MyOnClickListener implements View.OnClickListener
    {
        Fms fms;
        KundenNr kunde;
        public MyOnClickListener(KundenNr kunde, Fms fms)
        {
            this.fms = fms;
            this.kunde = kunde;
        }

        @Override
        public void onClick(View context) {
            // A new dialog is created for each click and is given the vehicle and the customer
            // before show().
            FahrzeugStatusDialog dialog = new FahrzeugStatusDialog(FahrzeugActivity.this);
            dialog.setTitle("Status \u00e4ndern");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setFahrzeug(fms);
            dialog.setKunde(kunde);
            dialog.show();
        }
    }

    /**
     * Opens the status dialog without setting a vehicle or customer; refreshData attaches
     * MyOnClickListener to rows instead of this listener.
     */
    public View.OnClickListener fzgClick = new View.OnClickListener() {
        @Override
        public void onClick(View context) {
            FahrzeugStatusDialog dialog = new FahrzeugStatusDialog(FahrzeugActivity.this);
            dialog.show();
        }
    };
}
