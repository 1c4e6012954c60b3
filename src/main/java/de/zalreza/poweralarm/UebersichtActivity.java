/*
 * Builds the scrollable overview screen from the shared lists in PowerAlarm: device messages,
 * customers, status details and events. refreshData clears a TableLayout and rebuilds it entirely
 * from views created in code. It runs on every onResume and whenever a local RELOAD_EVENTS
 * broadcast reaches br_reload_events. The activity never loads data itself; it asks for data with
 * local broadcasts, either ACTION_GET_DATA (on swipe or after a failed build) or
 * READ_DB_EVENTS_MORE with an offset. Each event's views carry the event's list index as their
 * tag, and the click listeners look that index up in PowerAlarm.events at click time to open
 * detail, map or navigation screens.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Only the swipe container, scroll view and table come from R.layout.uebersicht; every row inside
 * the table is created in code by refreshData and the row builders below.
 */
public class UebersichtActivity extends Activity {

    /**
     * Horizontal inset in pixels, used as left padding and left margin by every row builder, so
     * changing it shifts all rows together.
     */
    private static final Integer margin_left = 15;
    private Cursor mCursor;
    ScrollView scrollview;
    SwipeRefreshLayout swipeLayout;
    TableLayout tablelayout;

    /**
     * Chooses between HMSMapsActivity (loaded by class name) and MapsActivity in the map
     * listeners, and hides the navigation rows in refreshData when true. onCreate sets it to true
     * before any view or listener is in use.
     */
    private boolean is_huawei_version = false;

    /**
     * Registered in onCreate for the local action RELOAD_EVENTS and unregistered in onDestroy;
     * each broadcast rebuilds the whole screen.
     */
    private BroadcastReceiver br_reload_events = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // refreshData touches views, so the rebuild is posted to the UI thread whichever
            // thread delivered the broadcast.
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(this.getClass().getName(), "br_reload_events => refreshData");
                    refreshData();
                }
            });
        }
    };

    /**
     * Shared by the status rows and the per-customer status headers and containers; every one
     * opens the same StatusUebersichtDetailActivity without extras, so these views need no tag.
     */
    public View.OnClickListener StatusdetailClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(this.getClass().getName(), "StatusOnClick: ");
            Intent intent = new Intent(v.getContext(), StatusUebersichtDetailActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Attached to every event-related row. The tag is the event's index in PowerAlarm.events as
     * set by refreshData, passed on as the string extra "id"; for the third event that is "2". A
     * view must carry a tag, because toString is called on it directly.
     */
    public View.OnClickListener detailClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(this.getClass().getName(), "detailClick: " + v.getTag().toString());
            // The detail screen receives only the list index, not an event id from the data
            // itself.
            Intent intent = new Intent(v.getContext(), UebersichtDetailActivity.class);
            intent.putExtra("id", v.getTag().toString());
            startActivity(intent);
        }
    };

    /**
     * Opens a map for the event whose index is the view's tag. The tag must be an Integer because
     * it is cast, not converted, and the lookup reads whatever PowerAlarm.events holds at click
     * time. The address extra has the form "street no, postcode town".
     */
    private View.OnClickListener mapClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(this.getClass().getName(), "mapClick: " + v.getTag().toString());
            if (is_huawei_version) {
                try {

                    // The HMS map screen is looked up by name at click time; if that class is
                    // absent, the ClassNotFoundException lands in the catch below, its message is
                    // logged and no screen opens.
                    Class c = Class.forName("de.zalreza.poweralarm.hms.HMSMapsActivity");
                    Log.d(this.getClass().getName(), "huawei Click class found: ");
                    Intent intent = new Intent(getBaseContext(), c);
                    Events event = PowerAlarm.events.get((Integer) v.getTag());
                    intent.putExtra("lat", event.getLat());
                    intent.putExtra("lng", event.getLng());
                    intent.putExtra("address", event.getStrasse() + " " + event.getHsNr() + ", " + event.getPLZ() + " " + event.getOrt());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "mapOnClickListener: " + e.getMessage());
                }
            } else {
                // Same three extras as the HMS branch, but MapsActivity is referenced directly, so
                // no class lookup is involved.
                Intent intent = new Intent(getBaseContext(), MapsActivity.class);
                Events event = PowerAlarm.events.get((Integer) v.getTag());
                intent.putExtra("lat", event.getLat());
                intent.putExtra("lng", event.getLng());
                intent.putExtra("address", event.getStrasse() + " " + event.getHsNr() + ", " + event.getPLZ() + " " + event.getOrt());
                startActivity(intent);
            }
        }
    };

    /**
     * Opens a map at the device's current position instead of an event's place;
     * map_no_event_location tells the map screen which case it is. Both coordinates travel as
     * strings rounded to six decimals, e.g. 8.1234567 becomes "8.123457".
     */
    private View.OnClickListener mapCurrentLocationClick = new View.OnClickListener() {
        public void onClick(View v) {

            Log.d(this.getClass().getName(), "mapCurrentLocationClick: " + v.getTag().toString());
            if (is_huawei_version) {
                try {
                    Class c = Class.forName("de.zalreza.poweralarm.hms.HMSMapsActivity");
                    Log.d(this.getClass().getName(), "huawei Click class found: ");
                    Intent intent = new Intent(getBaseContext(), c);
                    intent.putExtra(MapsActivity.map_no_event_location, true);
                    // PowerAlarm.get_location() is called once per coordinate; anything it throws
                    // here is caught and logged below.
                    intent.putExtra(MapsActivity.map_long_double, String.format("%.6f", PowerAlarm.get_location().getLongitude()));
                    intent.putExtra(MapsActivity.map_lat_double, String.format("%.6f", PowerAlarm.get_location().getLatitude()));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "Error mapCurrentLocationClick: " + e.getMessage());
                }
            } else {
                // Same extras as the HMS branch, sent to MapsActivity directly.
                Intent intent = new Intent(getBaseContext(), MapsActivity.class);
                intent.putExtra(MapsActivity.map_no_event_location, true);
                intent.putExtra(MapsActivity.map_long_double, String.format("%.6f", PowerAlarm.get_location().getLongitude()));
                intent.putExtra(MapsActivity.map_lat_double, String.format("%.6f", PowerAlarm.get_location().getLatitude()));
                startActivity(intent);
            }
        }
    };

    /**
     * Starts turn-by-turn navigation to the event's raw latitude and longitude strings through a
     * google.navigation URI, e.g. latitude "48.1" and longitude "11.5" give
     * "google.navigation:q=48.1,11.5".
     */
    private View.OnClickListener routingCoordinatesClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(this.getClass().getName(), "routingCoordinatesClick: " + v.getTag().toString());
            try {
                Events event = PowerAlarm.events.get((Integer) v.getTag());
                // The strings are inserted unchanged, so whatever format the event stores reaches
                // the navigation app as is.
                String Routing = "google.navigation:q=" + event.getLat() + "," + event.getLng();
                Log.d(this.getClass().getName(), "routingCoordinatesClick Routing:[" + Routing + "]");
                // Create a Uri from an intent string. Use the result to create an Intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Routing));
                // Make the Intent explicit by setting the Google Maps package
                intent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // A null from resolveActivity means no installed app in that package handles
                    // the URI; the click then does nothing visible.
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "routingCoordinatesClick Error:" + e.getMessage());
                // Failures are logged locally and also forwarded to ErrorLoggingService with the
                // listener's name as prefix.
                logError("routingCoordinatesClick:" + e.getMessage());
            }
        }
    };

    /**
     * Works like routingCoordinatesClick but navigates to the postal address text, so the
     * navigation app has to resolve the address itself.
     */
    private View.OnClickListener routingAddressClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(this.getClass().getName(), "routingAddressClick: " + v.getTag().toString());
            try {
                Events event = PowerAlarm.events.get((Integer) v.getTag());
                // Empty address fields still leave their separating spaces and comma in the query,
                // because the parts are joined without checks.
                String Routing = "google.navigation:q=" + event.getStrasse() + " " + event.getHsNr() + ", " + event.getPLZ() + " " + event.getOrt();
                Log.d(this.getClass().getName(), "routingAddressClick Routing:[" + Routing + "]");
                // Create a Uri from an intent string. Use the result to create an Intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Routing));
                // Make the Intent explicit by setting the Google Maps package
                intent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "routingAddressClick Error:" + e.getMessage());
                logError("routingAddressClick:" + e.getMessage());
            }
        }
    };

    /**
     * Attached to the status bar container built when the status tab setting is on; it opens
     * StatusActivity without extras.
     */
    public View.OnClickListener StatusChangeClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(this.getClass().getName(), "StatusChangeClick:");
            Intent intent = new Intent(getBaseContext(), StatusActivity.class);

            startActivity(intent);
        }
    };

    /**
     * Rebuilds the screen each time the activity comes back to the foreground, so data changed
     * while another screen was open appears without a broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(this.getClass().getName(), "onResume => refreshData");
                refreshData();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs with the registration in onCreate; without it the LocalBroadcastManager singleton
     * would keep a reference to this destroyed activity and its receiver.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_reload_events);
        super.onDestroy();
    }

    /**
     * finish() comes before the default back handling, which also finishes the activity; together
     * they end this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Inflates the layout, links swipe-to-refresh to get_new_data, registers the reload receiver
     * and, when the intent asks for it, opens the feedback dialog. No rows are built here; the
     * first refreshData runs in onResume, which follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(this.getClass().getName(), "onCreate");
        setContentView(R.layout.uebersicht);

        // From here on the map listeners take the HMSMapsActivity branch, and refreshData leaves
        // out the navigation rows guarded by !is_huawei_version.
        is_huawei_version = true;

        // The swipe gesture only sends a data request; the screen changes later, when the answer
        // arrives as RELOAD_EVENTS.
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_new_data();
            }
        });
        scrollview = (ScrollView) findViewById(R.id.uebersicht_scrollView);
        tablelayout = findViewById(R.id.uebersicht_tableLayout);

        // The receiver stays registered through pause and resume, so broadcasts that arrive while
        // the screen is in the background still rebuild it.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver((br_reload_events), new IntentFilter("RELOAD_EVENTS"));

        // Only an extra that is present and true opens the dialog; a present but false extra
        // neither opens it nor logs anything.
        if (getIntent().hasExtra("show_feedback_dialog")) {
            if (getIntent().getExtras().getBoolean("show_feedback_dialog")) {
                FeedbackDialogActivity.createDialogIntent(10, getIntent(), this);
                // Removing the extra means later reads of getIntent() no longer see the request.
                getIntent().removeExtra("show_feedback_dialog");
            }
        } else {
            Log.d(this.getClass().getName(), "keine Intent Extras");
        }
        Log.d(this.getClass().getName(), "onCreate done");
    }

    /**
     * Sends the message and this class's name to ErrorLoggingService as an ACTION_INSERT_DATA
     * start command. A failure to start the service is only written to logcat, so callers inside
     * catch blocks never get a second exception from here.
     */
    private void logError(String Message) {
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", Message);
            intent.putExtra("DATA_CLASSNAME", this.getClass().getName());

            this.startService(intent);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "logError:" + e.getMessage());
        }
    }

    /**
     * Requests fresh data with the local broadcast ACTION_GET_DATA. The screen itself changes only
     * when a RELOAD_EVENTS broadcast later reaches br_reload_events; refreshData then also stops
     * the swipe spinner.
     */
    private void get_new_data() {
        Log.d(this.getClass().getName(), "get_new_data -> BroadcastService.BROADCAST_ACTION");
        // Swiping is disabled only for the length of the synchronous send and is enabled again
        // right after, so a new swipe is possible as soon as this returns.
        swipeLayout.setEnabled(false);

        try {
            Intent intent_broadcast = new Intent("ACTION_GET_DATA");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_broadcast);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
            logError("get_new_data:" + e.getMessage());
        }
        swipeLayout.setEnabled(true);

    }

    /**
     * Only writes a verbose log entry.
     */
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        Log.v(this.getClass().getName(), "onItemClick");
    }

    /**
     * Returns a weighted brightness of an ARGB colour from 0 to 255, ignoring alpha; the weights
     * add up to 1, so white gives 255 and black gives 0. Callers compare it with 255 / 2, which is
     * 127 in integer arithmetic. Pure blue gives about 66 and gets white text; pure yellow gives
     * about 246 and gets black text.
     */
    private double PerceivedBrightness(int c) {
        return Math.sqrt(
                Color.red(c) * Color.red(c) * .241 +
                        Color.green(c) * Color.green(c) * .691 +
                        Color.blue(c) * Color.blue(c) * .068);
    }

    /**
     * Builds a clickable row that shows the status name and count on the given background colour,
     * with the text colour chosen by brightness. A tap opens StatusUebersichtDetailActivity
     * through StatusdetailClick.
     */
    private TableRow createStatusRow(int color, String StatusBezeichnung, int count) {

        LinearLayout l = new LinearLayout(UebersichtActivity.this);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setPadding(UebersichtActivity.margin_left, 0, 20, 0);
        l.setBackgroundColor(color);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UebersichtActivity.margin_left, 10, 20, 10);
        int pb_color = PerceivedBrightness(color) < (255 / 2) ? Color.WHITE : Color.BLACK;

        TextView statustext = new TextView(UebersichtActivity.this);
        // Name "2" and count 5 give " Status 2 = 5", with a leading space.
        statustext.setText(String.format(" Status %s = %s", StatusBezeichnung, count));
        statustext.setLayoutParams(layoutParams);
        statustext.setTextAppearance(R.style.boldText);
        statustext.setTextColor(pb_color);

        l.addView(statustext);

        TableRow new_row = new TableRow(UebersichtActivity.this);
        new_row.addView(l);

        // Gravity flags are bit masks; adding these two equals OR-ing them because they share no
        // bits.
        new_row.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
        new_row.setOnClickListener(StatusdetailClick);
        new_row.setPadding(UebersichtActivity.margin_left, 5, 20, 5);
        return new_row;
    }

    /**
     * Builds one full-width row for a device message, with wrapping text. These rows have no click
     * listener.
     */
    private TableRow createDeviceMessageRow(DeviceMessage data) {

        LinearLayout l = new LinearLayout(UebersichtActivity.this);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setPadding(UebersichtActivity.margin_left, 0, 20, 0);
        // The background is orange when getError() is true and green otherwise.
        if (data.getError()) {
            l.setBackgroundResource(R.color.orangeColor);
        } else {
            l.setBackgroundResource(R.color.greenColor);
        }
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UebersichtActivity.margin_left, 10, 20, 10);
        int pb_color = PerceivedBrightness(l.getDrawingCacheBackgroundColor()) < (255 / 2) ? Color.WHITE : Color.BLACK;
        TextView textview = new TextView(UebersichtActivity.this);
        textview.setText(data.getMessage());
        // Multi-line mode lets long messages wrap inside the row instead of running off screen.
        textview.setSingleLine(false);
        textview.setWidth(0);
        textview.setLayoutParams(layoutParams);
        textview.setTextAppearance(R.style.boldText);
        textview.setTextColor(pb_color);
        l.addView(textview);

        TableRow new_row = new TableRow(UebersichtActivity.this);
        new_row.addView(l);

        new_row.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
        new_row.setPadding(UebersichtActivity.margin_left, 20, 20, 20);
        return new_row;
    }

    /**
     * Builds one bar line from left to right: a 30-pixel colour swatch, a coloured bar, an
     * uncoloured remainder, the answer count and the label. antworten_in_prozent is a fraction
     * from 0 to 1, not a percentage, and the caller wraps the result in a TableRow.
     */
    private LinearLayout createFeedbackRow(int color, String Bezeichnung, int antworten, double antworten_in_prozent) {
        TableRow.LayoutParams textParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(20, 5, 0, 5);

        LinearLayout linearLayoutInhalt = new LinearLayout(UebersichtActivity.this);
        linearLayoutInhalt.setOrientation(LinearLayout.HORIZONTAL);

        final int max_bar_length = 160;

        // The two bar widths add up to 160 pixels: a fraction of 0.25 gives 40 coloured and 120
        // blank pixels. intValue truncates, so 0.999 gives 159.
        int bar_ja_length = Double.valueOf(max_bar_length * antworten_in_prozent).intValue();
        int bar_nein_length = max_bar_length - bar_ja_length;

        TextView tvStatus = new TextView(UebersichtActivity.this);
        tvStatus.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvStatus.setTextAppearance(R.style.boldText);
        tvStatus.setBackgroundColor(color);
        // A fixed width keeps the swatch the same size on every line, whatever the label.
        tvStatus.setWidth(30);

        TextView TV_Feedback_Prozent = new TextView(UebersichtActivity.this);
        TV_Feedback_Prozent.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Feedback_Prozent.setTextAppearance(R.style.boldText);
        TV_Feedback_Prozent.setBackgroundColor(color);
        TV_Feedback_Prozent.setGravity(Gravity.CENTER);
        TV_Feedback_Prozent.setWidth(bar_ja_length);

        TextView TV_Feedback_Prozent_unused = new TextView(UebersichtActivity.this);
        TV_Feedback_Prozent_unused.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Feedback_Prozent_unused.setTextAppearance(R.style.boldText);
        TV_Feedback_Prozent_unused.setGravity(Gravity.CENTER);
        TV_Feedback_Prozent_unused.setWidth(bar_nein_length);

        TextView TV_Feedback_Anzahl = new TextView(UebersichtActivity.this);
        // The count is printed as a plain integer, with no percent sign.
        TV_Feedback_Anzahl.setText(String.format("%d", antworten));
        TV_Feedback_Anzahl.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Feedback_Anzahl.setTextAppearance(R.style.boldText);
        TV_Feedback_Anzahl.setPadding(UebersichtActivity.margin_left, 0, 20, 0);
        TV_Feedback_Anzahl.setGravity(Gravity.RIGHT);
        // measure(0, 0) measures without size limits, so getMeasuredWidth reports the natural
        // width of the count text before the view is attached.
        TV_Feedback_Anzahl.measure(0, 0);
        // Adds 20 to the measured width and keeps at least 120 pixels, so counts of different
        // digit lengths line up: a measured 45 becomes 120, a measured 130 becomes 150.
        int width = TV_Feedback_Anzahl.getMeasuredWidth() + 20;
        if (width < 120) width = 120;
        TV_Feedback_Anzahl.setWidth(width);


        TextView TV_Feedback_Bezeichnung = new TextView(UebersichtActivity.this);
        TV_Feedback_Bezeichnung.setText(Bezeichnung);
        TV_Feedback_Bezeichnung.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Feedback_Bezeichnung.setTextAppearance(R.style.boldText);
        TV_Feedback_Bezeichnung.setPadding(UebersichtActivity.margin_left, 0, 20, 0);
        TV_Feedback_Bezeichnung.setGravity(Gravity.CENTER);


        // The order of these addView calls is the left-to-right order of the bar line.
        linearLayoutInhalt.addView(tvStatus);
        linearLayoutInhalt.addView(TV_Feedback_Prozent);
        linearLayoutInhalt.addView(TV_Feedback_Prozent_unused);
        linearLayoutInhalt.addView(TV_Feedback_Anzahl);
        linearLayoutInhalt.addView(TV_Feedback_Bezeichnung);

        // The margins in textParams take effect only once the caller adds this layout to a
        // TableRow.
        linearLayoutInhalt.setLayoutParams(textParams);

        return linearLayoutInhalt;
    }


    /**
     * Rebuilds the whole table from PowerAlarm in a fixed order: device messages, the optional
     * status bar, per-customer status summaries followed by a divider, then one block per event
     * and a load-more button. It must run on the UI thread; both callers post it there. Any
     * exception stops the build at that point, keeps the rows already added and appends a retry
     * button.
     */
    public void refreshData() {

        // delete Gui Rows
        tablelayout.removeAllViews();
        // Stops the spinner that SwipeRefreshLayout starts on a pull, since a rebuild is the
        // answer to that request.
        swipeLayout.setRefreshing(false);

        // layoutParams_Top and layoutParams_Text are single instances shared by many views, so
        // every view using one holds the same object.
        TableRow.LayoutParams layoutParams_Top = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_Top.setMargins(10, 10, 10, 10);

        TableRow.LayoutParams layoutParams_Text = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_Text.setMargins(UebersichtActivity.margin_left, 10, 20, 10);


        TableRow.LayoutParams textParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(UebersichtActivity.margin_left, 5, 0, 5);


        try {

            // Device messages come first, one row each, in list order.
            for (int i = 0; i < PowerAlarm.devicemessages.size(); i++) {
                final DeviceMessage deviceMessage = PowerAlarm.devicemessages.get(i);
                TableRow DeviceMessageRow = createDeviceMessageRow(deviceMessage);
                tablelayout.addView(DeviceMessageRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The status bar appears only when the stored setting asks for it; it holds one
            // equally weighted cell per customer.
            if (PowerAlarm.get_show_tab_status(getBaseContext())) {
                LinearLayout status_container = new LinearLayout(UebersichtActivity.this);
                status_container.setOrientation(LinearLayout.HORIZONTAL);
                status_container.setBackgroundResource(R.color.container_status_background);
                status_container.setPadding(5, 10, 5, 10);

                // Each cell gets a weight of 1/n; with three customers that is about 0.333. An
                // empty customer list gives infinity here without throwing, and the loop then adds
                // no cells.
                float weight_per_kundennr = 1.0f / PowerAlarm.kunden.size();
                for (int i = 0; i < PowerAlarm.kunden.size(); i++) {
                    KundenNr kunde = PowerAlarm.kunden.get(i);
                    TextView InhaltStatusTV = new TextView(UebersichtActivity.this);
                    // The current status is printed as it is, e.g. "Status 3".
                    String Anzeige = String.format("Status %s", kunde.get_current_status());
                    // Appends " (G)" when geofencing is switched on for that customer number,
                    // giving e.g. "Status 3 (G)".
                    if (PowerAlarm.get_geofencing_use(UebersichtActivity.this, kunde.getKDNR())) {
                        Anzeige += " (G)";
                    }
                    InhaltStatusTV.setText(Anzeige);
                    InhaltStatusTV.setPadding(0, 10, 0, 10);
                    InhaltStatusTV.setTextAppearance(R.style.boldText);
                    InhaltStatusTV.setLayoutParams(layoutParams_Top);

                    // Status values 0 to 9 select the customer's configured colour. Any other
                    // value keeps white, which gets black text because its brightness is 255.
                    int status_color = Color.WHITE;
                    switch (kunde.get_current_status()) {
                        case 0: {
                            status_color = kunde.get_layout_color_status_0();
                            break;
                        }
                        case 1: {
                            status_color = kunde.get_layout_color_status_1();
                            break;
                        }
                        case 2: {
                            status_color = kunde.get_layout_color_status_2();
                            break;
                        }
                        case 3: {
                            status_color = kunde.get_layout_color_status_3();
                            break;
                        }
                        case 4: {
                            status_color = kunde.get_layout_color_status_4();
                            break;
                        }
                        case 5: {
                            status_color = kunde.get_layout_color_status_5();
                            break;
                        }
                        case 6: {
                            status_color = kunde.get_layout_color_status_6();
                            break;
                        }
                        case 7: {
                            status_color = kunde.get_layout_color_status_7();
                            break;
                        }
                        case 8: {
                            status_color = kunde.get_layout_color_status_8();
                            break;
                        }
                        case 9: {
                            status_color = kunde.get_layout_color_status_9();
                            break;
                        }
                    }
                    InhaltStatusTV.setBackgroundColor(status_color);
                    // Same 127 threshold as everywhere else: dark status colours get white text,
                    // light ones get black.
                    int pb_color = PerceivedBrightness(status_color) < (255 / 2) ? Color.WHITE : Color.BLACK;
                    InhaltStatusTV.setGravity(Gravity.CENTER);
                    InhaltStatusTV.setTextColor(pb_color);
                    TableRow.LayoutParams statusLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight_per_kundennr);
                    statusLayoutParams.setMargins(20, 10, 20, 10);
                    // This replaces layoutParams_Top set above, so the weighted params decide the
                    // cell's size and margins.
                    InhaltStatusTV.setLayoutParams(statusLayoutParams);
                    status_container.addView(InhaltStatusTV);
                    // The listener sits on the container, so a tap anywhere on the bar opens
                    // StatusActivity; setting it again on each pass has the same effect.
                    status_container.setOnClickListener(StatusChangeClick);
                }
                // The container is added to the table directly, without a TableRow around it.
                tablelayout.addView(status_container, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            // Statusübersicht anzeigen
            if (PowerAlarm.statusdetails.size() > 0) {
                // Builds one vertical block per customer: a clickable header, then one row for
                // each status-details entry whose KDNR matches that customer.
                for (int kdnr_i = 0; kdnr_i < PowerAlarm.kunden.size(); kdnr_i++) {
                    KundenNr kunde = PowerAlarm.kunden.get(kdnr_i);

                    LinearLayout container_for_kundennr = new LinearLayout(UebersichtActivity.this);
                    container_for_kundennr.setOrientation(LinearLayout.VERTICAL);
                    container_for_kundennr.setBackgroundResource(R.color.container_status_background);

                    TextView Uebersicht_Kunde = new TextView(UebersichtActivity.this);
                    // An empty name leaves only the customer number in the header.
                    if (kunde.getName().equals(""))
                        Uebersicht_Kunde.setText(String.format("Status-Übersicht %s", kunde.getKDNR()));
                    else
                        Uebersicht_Kunde.setText(String.format("Status-Übersicht %s %s", kunde.getKDNR(), kunde.getName()));
                    Uebersicht_Kunde.setPadding(5, 0, 5, 0);
                    Uebersicht_Kunde.setTextAppearance(R.style.boldText);

                    Uebersicht_Kunde.setLayoutParams(layoutParams_Text);

                    TableRow new_row = new TableRow(UebersichtActivity.this);
                    new_row.addView(Uebersicht_Kunde);
                    new_row.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);

                    // The header, the rows below it and the whole status section all open the same
                    // status detail screen.
                    new_row.setOnClickListener(StatusdetailClick);
                    container_for_kundennr.addView(new_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    for (int i = 0; i < PowerAlarm.statusdetails.size(); i++) {
                        Statusdetails _statusdetails = PowerAlarm.statusdetails.get(i);


                        // Entries are matched by string equality on the customer number, so an
                        // entry whose number matches no customer never appears.
                        if (_statusdetails.getKDNR().equals(kunde.getKDNR())) {

                            LinearLayout status_container = new LinearLayout(UebersichtActivity.this);
                            status_container.setOrientation(LinearLayout.HORIZONTAL);
                            status_container.setBackgroundResource(R.color.container_status_background);

                            status_container.setPadding(5, 0, 5, 0);
                            status_container.setOnClickListener(StatusdetailClick);

                            // Only entries with id "0" get coloured count segments; any other
                            // entry still adds an empty container below.
                            if (_statusdetails.getId().contentEquals("0")) {
                                // Zero and negative counts are left out of the sum and get no
                                // segment.
                                int sum = 0;
                                for (int data_i = 0; data_i < _statusdetails.data.size(); data_i++) {
                                    StatusdetailsData data = _statusdetails.data.get(data_i);
                                    if (data.getCount() > 0)
                                        sum += data.getCount();
                                }
                                // With no positive count the row stays empty, which also avoids
                                // dividing by zero below.
                                if (sum > 0) {
                                    for (int data_i = 0; data_i < _statusdetails.data.size(); data_i++) {
                                        StatusdetailsData data = _statusdetails.data.get(data_i);
                                        if (data.getCount() > 0) {
                                            // Each segment's layout weight is its share of the
                                            // total, so counts 3 and 1 give weights 0.75 and 0.25
                                            // and split the row width three to one.
                                            double gewicht = (double) data.getCount() / sum;
                                            LinearLayout.LayoutParams layoutParams_btn = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) gewicht);
                                            TextView tv = new TextView(UebersichtActivity.this);
                                            tv.setText(String.format("%d", data.getCount()));
                                            tv.setBackgroundColor(data.getColor());
                                            tv.setTextAppearance(R.style.boldText);
                                            tv.setGravity(Gravity.CENTER);
                                            int pb_color = PerceivedBrightness(data.getColor()) < (255 / 2) ? Color.WHITE : Color.BLACK;
                                            tv.setTextColor(pb_color);
                                            tv.setLayoutParams(layoutParams_btn);
                                            status_container.addView(tv);
                                        }
                                    }

                                }
                            }
                            // Added for every matching entry, even when no segments were created.
                            container_for_kundennr.addView(status_container, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }
                    // Each customer's block goes into the table only after all its rows are built.
                    tablelayout.addView(container_for_kundennr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // A 5-pixel grey line separates the status section from the events; it is drawn
                // only when status details exist.
                TextView hr_tag = new TextView(UebersichtActivity.this);
                hr_tag.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hr_tag.setBackgroundColor(Color.GRAY);
                hr_tag.setHeight(5);
                TableRow hr_tag_row = new TableRow(UebersichtActivity.this);
                hr_tag_row.setPadding(UebersichtActivity.margin_left, 20, 20, 20);
                hr_tag_row.addView(hr_tag);
                hr_tag_row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hr_tag_row.setGravity(Gravity.CLIP_HORIZONTAL);
                tablelayout.addView(hr_tag_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Both settings are read once per rebuild, not once per event.
            boolean map_overview = PowerAlarm.get_show_map_always_on_overview(getBaseContext());
            boolean feedback_overview = PowerAlarm.get_show_feedbacks_always_on_overview(getBaseContext());

            // Counts the events rendered; it ends equal to the number of events and becomes the
            // offset for loading more.
            long more_reports = 0;
            for (int i = 0; i < PowerAlarm.events.size(); i++) {

                // i is the event's position in PowerAlarm.events and becomes the tag of the views
                // in its block, which is how the click listeners find the event again.
                final Events event = PowerAlarm.events.get(i);
                more_reports++;

                LinearLayout ToptextLayout = new LinearLayout(UebersichtActivity.this);
                ToptextLayout.setOrientation(LinearLayout.HORIZONTAL);
                ToptextLayout.setLayoutParams(textParams);

                TextView DatumTV = new TextView(UebersichtActivity.this);
                TextView KuerzelTV = new TextView(UebersichtActivity.this);
                // The date string is shown as the event stores it.
                DatumTV.setText(event.getDatum());
                DatumTV.setTextAppearance(R.style.boldText);

                // With more than one customer the header names the customer: KDNR 123 with short
                // name ABC gives "[123] ABC", and an empty short name gives just "123". With a
                // single customer only a non-empty short name is shown.
                if (PowerAlarm.kunden.size() > 1) {
                    if (event.getKuerzel().equalsIgnoreCase("")) {
                        KuerzelTV.setText(event.getKDNR());
                    } else {
                        KuerzelTV.setText("[" + event.getKDNR() + "] " + event.getKuerzel());
                    }
                } else {
                    if (!event.getKuerzel().equalsIgnoreCase("")) {
                        KuerzelTV.setText(event.getKuerzel());
                    }
                }
                // Multi-line without horizontal scrolling, so a long short name wraps next to the
                // date.
                KuerzelTV.setSingleLine(false);
                KuerzelTV.setHorizontallyScrolling(false);
                KuerzelTV.setTextAppearance(R.style.boldText);
                KuerzelTV.setPadding(UebersichtActivity.margin_left, 5, 5, 20);

                ToptextLayout.addView(DatumTV);
                ToptextLayout.addView(KuerzelTV);

                TableRow new_row = new TableRow(UebersichtActivity.this);
                // Setting an int here stores an Integer, which is the type mapClick and the
                // routing listeners cast the tag to.
                new_row.setTag(i);
                new_row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                new_row.addView(ToptextLayout);
                new_row.setOnClickListener(detailClick);

                tablelayout.addView(new_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Feedback bars appear only when the overview setting and the event's own flag are
                // both on. Detailed feedback groups take precedence; the yes/no/unknown counters
                // are used only when the event has no groups.
                if (feedback_overview && event.get_show_Feedback()) {
                    if (event.feedbacks.size() > 0) {
                        for (int j = 0; j < event.feedbacks.size(); j++) {
                            Feedbacks feedbacks = event.feedbacks.get(j);

                            // A group with an empty name gets no header row but still shows its
                            // bars.
                            if (feedbacks.get_name().length() > 0) {
                                TextView feedbacks_name = new TextView(UebersichtActivity.this);
                                feedbacks_name.setText(feedbacks.get_name());
                                feedbacks_name.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                feedbacks_name.setTextAppearance(R.style.boldText);
                                feedbacks_name.setPadding(UebersichtActivity.margin_left, 0, 5, 0);


                                TableRow row_name = new TableRow(UebersichtActivity.this);
                                // The same params object is set on the row and passed to addView,
                                // so both name the same margins.
                                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 20, 0, 20);
                                row_name.setPadding(5, 30, 5, 30);
                                row_name.setBackgroundColor(getResources().getColor(R.color.feedback_background));
                                row_name.setTag(i);

                                row_name.addView(feedbacks_name);

                                row_name.setOnClickListener(detailClick);
                                row_name.setLayoutParams(layoutParams);
                                tablelayout.addView(row_name, layoutParams);
                            }

                            // Each data entry becomes its own tappable row that opens the event's
                            // detail screen.
                            if (feedbacks._feedbackdata.size() > 0) {
                                for (int k = 0; k < feedbacks._feedbackdata.size(); k++) {
                                    FeedbackData data = feedbacks._feedbackdata.get(k);

                                    TableRow dataRow = new TableRow(UebersichtActivity.this);
                                    dataRow.setTag(i);
                                    dataRow.setOnClickListener(detailClick);
                                    // get_count_prozent goes where createFeedbackRow expects a
                                    // fraction from 0 to 1.
                                    dataRow.addView(createFeedbackRow(data.get_color(), data.get_bezeichnung(), data.get_count(), data.get_count_prozent()));
                                    tablelayout.addView(dataRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        }
                    } else {
                        // Each share is a count divided by yes + no + unknown; a zero total is
                        // replaced by 1, so every share becomes 0 instead of NaN. Counts 3, 1 and
                        // 0 give 0.75, 0.25 and 0.
                        double feedback_sum = event.getStatusJa() + event.getStatusNein() + event.getStatusUnbekannt();
                        if (feedback_sum == 0.0) feedback_sum = 1.0;
                        double feedback_ja_in_prozent = Double.valueOf(event.getStatusJa());
                        double feedback_nein_in_prozent = Double.valueOf(event.getStatusNein());
                        double feedback_unbekannt_in_prozent = Double.valueOf(event.getStatusUnbekannt());

                        feedback_ja_in_prozent = feedback_ja_in_prozent / feedback_sum;
                        feedback_nein_in_prozent = feedback_nein_in_prozent / feedback_sum;
                        feedback_unbekannt_in_prozent = feedback_unbekannt_in_prozent / feedback_sum;

                        TableRow feedback_ja_row = new TableRow(UebersichtActivity.this);
                        // The colours come from resources and the labels are fixed: JA, NEIN and,
                        // unless hidden, UNBEKANNT.
                        feedback_ja_row.addView(createFeedbackRow(getResources().getColor(R.color.status_ja), "JA", event.getStatusJa(), feedback_ja_in_prozent));
                        feedback_ja_row.setTag(i);
                        feedback_ja_row.setOnClickListener(detailClick);
                        tablelayout.addView(feedback_ja_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TableRow feedback_nein_row = new TableRow(UebersichtActivity.this);
                        feedback_nein_row.addView(createFeedbackRow(getResources().getColor(R.color.status_nein), "NEIN", event.getStatusNein(), feedback_nein_in_prozent));
                        feedback_nein_row.setTag(i);
                        feedback_nein_row.setOnClickListener(detailClick);
                        tablelayout.addView(feedback_nein_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // The unknown row can be hidden per event, but its count stays in the
                        // total used for the shares above.
                        if (!event.getIgnoreUnbekannt()) {
                            TableRow feedback_unbekannt_row = new TableRow(UebersichtActivity.this);
                            feedback_unbekannt_row.addView(createFeedbackRow(getResources().getColor(R.color.status_unbekannt), "UNBEKANNT", event.getStatusUnbekannt(), feedback_unbekannt_in_prozent));
                            feedback_unbekannt_row.setTag(i);
                            feedback_unbekannt_row.setOnClickListener(detailClick);
                            tablelayout.addView(feedback_unbekannt_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }

                // The event text is always shown, even when empty, and wraps across lines.
                TextView txt = new TextView(UebersichtActivity.this);
                txt.setText(event.getText());
                txt.setSingleLine(false);
                txt.setWidth(0);
                txt.setPadding(0, 10, 20, 0);
                txt.setTextAppearance(R.style.normalText);
                txt.setLayoutParams(layoutParams_Text);

                TableRow text_row = new TableRow(UebersichtActivity.this);
                text_row.setTag(i);
                text_row.addView(txt);
                text_row.setOnClickListener(detailClick);
                tablelayout.addView(text_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Zusatz, Stichwort and Schlagwort rows each appear only when their text is
                // non-empty, in that order.
                if (event.getZusatz().length() > 0) {
                    TextView Zusatz = new TextView(UebersichtActivity.this);
                    Zusatz.setText(event.getZusatz());
                    Zusatz.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Zusatz.setTextAppearance(R.style.normalText);
                    Zusatz.setLayoutParams(layoutParams_Text);

                    TableRow Stichwort_row = new TableRow(UebersichtActivity.this);
                    Stichwort_row.setTag(i);
                    Stichwort_row.addView(Zusatz);
                    Stichwort_row.setOnClickListener(detailClick);
                    tablelayout.addView(Stichwort_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }


                if (event.getStichwort().length() > 0) {
                    TextView Stichwort = new TextView(UebersichtActivity.this);
                    Stichwort.setText(event.getStichwort());
                    Stichwort.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Stichwort.setTextAppearance(R.style.normalText);
                    Stichwort.setLayoutParams(layoutParams_Text);

                    TableRow Stichwort_row = new TableRow(UebersichtActivity.this);
                    Stichwort_row.setTag(i);
                    Stichwort_row.addView(Stichwort);
                    Stichwort_row.setOnClickListener(detailClick);
                    tablelayout.addView(Stichwort_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (event.getSchlagwort().length() > 0) {
                    TextView schlagwortTV = new TextView(UebersichtActivity.this);
                    schlagwortTV.setText(event.getSchlagwort());
                    schlagwortTV.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    schlagwortTV.setTextAppearance(R.style.normalText);
                    schlagwortTV.setLayoutParams(layoutParams_Text);

                    TableRow schlagwort_row = new TableRow(UebersichtActivity.this);
                    schlagwort_row.setTag(i);
                    schlagwort_row.addView(schlagwortTV);
                    schlagwort_row.setOnClickListener(detailClick);
                    tablelayout.addView(schlagwort_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // Records whether an address or a coordinate row was added; the current-location
                // map row below appears only if neither was.
                boolean route_shown = false;

                // The address block needs a non-empty town. Postcode and town form the first line,
                // and street with house number a second line when a street exists; trim drops the
                // leading space when the postcode is empty.
                if (event.getOrt().length() > 0) {
                    TextView Ort = new TextView(UebersichtActivity.this);
                    String Ausgabe = String.format("%s %s", event.getPLZ(), event.getOrt()).trim();
                    if (event.getStrasse().length() > 0)
                        Ausgabe = String.format("%s\n%s %s", Ausgabe, event.getStrasse(), event.getHsNr()).trim();
                    Ort.setText(Ausgabe);
                    Ort.setLayoutParams(layoutParams_Text);
                    Ort.setSingleLine(false);
                    Ort.setTextAppearance(R.style.normalText);

                    LinearLayout btnTag = new LinearLayout(UebersichtActivity.this);
                    btnTag.setOrientation(LinearLayout.HORIZONTAL);
                    btnTag.setPadding(20, 0, 20, 0);
                    btnTag.setGravity(Gravity.CENTER_VERTICAL);

                    RelativeLayout l = new RelativeLayout(UebersichtActivity.this);
                    // Icons are fixed at 64 by 64 pixels inside a RelativeLayout wrapper.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(64, 64);
                    ImageView iconiv = new ImageView(UebersichtActivity.this);
                    iconiv.setImageResource(R.drawable.earth_location);
                    iconiv.setTag(i);
                    // The icon and the whole row both open the map, so either can be tapped.
                    iconiv.setOnClickListener(mapClick);
                    iconiv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    l.addView(iconiv, param);

                    TableRow map_row = new TableRow(UebersichtActivity.this);
                    map_row.setTag(i);
                    map_row.setGravity(Gravity.CENTER_VERTICAL);
                    btnTag.addView(l);
                    btnTag.addView(Ort);
                    map_row.addView(btnTag);
                    map_row.setOnClickListener(mapClick);
                    tablelayout.addView(map_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    route_shown = true;

                    // Navigation rows are added only when is_huawei_version is false; onCreate
                    // sets it to true.
                    if (!is_huawei_version) {
                        TextView RoutingAdresse = new TextView(UebersichtActivity.this);
                        RoutingAdresse.setText(Ausgabe);
                        RoutingAdresse.setTextAppearance(R.style.normalText);
                        RoutingAdresse.setSingleLine(false);
                        RoutingAdresse.setLayoutParams(layoutParams_Text);

                        RelativeLayout btnWrapper = new RelativeLayout(UebersichtActivity.this);
                        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(64, 64);

                        LinearLayout btnDirections = new LinearLayout(UebersichtActivity.this);
                        btnDirections.setOrientation(LinearLayout.HORIZONTAL);
                        btnDirections.setPadding(20, 0, 20, 0);
                        btnDirections.setGravity(Gravity.CENTER_VERTICAL);

                        ImageView btnDir = new ImageView(UebersichtActivity.this);
                        btnDir.setImageResource(R.drawable.nav_right);
                        btnDir.setTag(i);
                        // Icon and row both start navigation to the address.
                        btnDir.setOnClickListener(routingAddressClick);
                        btnDir.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        btnWrapper.addView(btnDir, btnParam);

                        btnDirections.addView(btnWrapper);
                        btnDirections.addView(RoutingAdresse);

                        TableRow RoutingRow = new TableRow(UebersichtActivity.this);
                        RoutingRow.setTag(i);
                        RoutingRow.setGravity(Gravity.CENTER_VERTICAL);
                        RoutingRow.addView(btnDirections);
                        RoutingRow.setOnClickListener(routingAddressClick);
                        tablelayout.addView(RoutingRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }


                // Coordinates count as present when the latitude has more than three characters
                // and neither value starts with "0."; "0.000000" is skipped while "48.137" passes.
                if (event.getLat().length() > 3 && !event.getLat().startsWith("0.") && !event.getLng().startsWith("0.")) {
                    TableRow.LayoutParams cp_layoutParams_Text = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cp_layoutParams_Text.setMargins(40, 10, 20, 10);


                    LinearLayout btnTag = new LinearLayout(UebersichtActivity.this);
                    btnTag.setOrientation(LinearLayout.HORIZONTAL);
                    btnTag.setPadding(20, 0, 20, 0);
                    btnTag.setGravity(Gravity.CENTER_VERTICAL);

                    TextView txtCoordinates = new TextView(UebersichtActivity.this);
                    // The raw strings are shown unchanged, one per line.
                    String strCoordinates = String.format("Lat: %s\nLng: %s", event.getLat(), event.getLng());
                    txtCoordinates.setText(strCoordinates);
                    txtCoordinates.setTextAppearance(R.style.normalText);
                    txtCoordinates.setSingleLine(false);
                    txtCoordinates.setLayoutParams(layoutParams_Text);


                    RelativeLayout l = new RelativeLayout(UebersichtActivity.this);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(64, 64);
                    ImageView iconiv = new ImageView(UebersichtActivity.this);
                    iconiv.setImageResource(R.drawable.earth_location);
                    iconiv.setTag(i);
                    // The coordinate row uses the same mapClick as the address row, so both open
                    // the map with the event's stored latitude and longitude.
                    iconiv.setOnClickListener(mapClick);
                    iconiv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    l.addView(iconiv, param);

                    TableRow coordinates_row = new TableRow(UebersichtActivity.this);
                    coordinates_row.setTag(i);
                    coordinates_row.setGravity(Gravity.CENTER_VERTICAL);
                    btnTag.addView(l);
                    btnTag.addView(txtCoordinates);
                    coordinates_row.addView(btnTag);
                    coordinates_row.setOnClickListener(mapClick);
                    tablelayout.addView(coordinates_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    route_shown = true;

                    // Coordinate navigation is guarded by the same flag as address navigation.
                    if (!is_huawei_version) {
                        TextView RoutingCoordinates = new TextView(UebersichtActivity.this);
                        RoutingCoordinates.setText(strCoordinates);
                        RoutingCoordinates.setTextAppearance(R.style.normalText);
                        RoutingCoordinates.setSingleLine(false);
                        RoutingCoordinates.setLayoutParams(layoutParams_Text);

                        RelativeLayout btnWrapper = new RelativeLayout(UebersichtActivity.this);
                        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(64, 64);

                        LinearLayout btnDirections = new LinearLayout(UebersichtActivity.this);
                        btnDirections.setOrientation(LinearLayout.HORIZONTAL);
                        btnDirections.setPadding(20, 0, 20, 0);
                        btnDirections.setGravity(Gravity.CENTER_VERTICAL);

                        ImageView btnDir = new ImageView(UebersichtActivity.this);
                        btnDir.setImageResource(R.drawable.nav_right);
                        btnDir.setTag(i);
                        // Both the icon and the row start navigation to the raw coordinates.
                        btnDir.setOnClickListener(routingCoordinatesClick);
                        btnDir.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        btnWrapper.addView(btnDir, btnParam);

                        btnDirections.addView(btnWrapper);
                        btnDirections.addView(RoutingCoordinates);

                        TableRow RoutingRow = new TableRow(UebersichtActivity.this);
                        RoutingRow.setTag(i);
                        RoutingRow.setGravity(Gravity.CENTER_VERTICAL);
                        RoutingRow.addView(btnDirections);
                        RoutingRow.setOnClickListener(routingCoordinatesClick);
                        tablelayout.addView(RoutingRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                // The fallback map row opens the device's current location. It appears when the
                // setting asks for a map on every event and the event had no address or
                // coordinates of its own.
                if (map_overview) {
                    if (!route_shown) {
                        RelativeLayout l = new RelativeLayout(UebersichtActivity.this);
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(64, 64);

                        LinearLayout btnTag = new LinearLayout(UebersichtActivity.this);
                        btnTag.setOrientation(LinearLayout.HORIZONTAL);
                        btnTag.setPadding(20, 0, 20, 0);
                        btnTag.setGravity(Gravity.CENTER_VERTICAL);

                        ImageView iconiv = new ImageView(UebersichtActivity.this);
                        iconiv.setImageResource(R.drawable.earth_location);
                        iconiv.setTag(i);
                        // The tag is set here too, but mapCurrentLocationClick uses it only in its
                        // log line.
                        iconiv.setOnClickListener(mapCurrentLocationClick);
                        iconiv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        l.addView(iconiv, param);

                        btnTag.addView(l);

                        TableRow map_row = new TableRow(UebersichtActivity.this);
                        map_row.setTag(i);
                        map_row.setGravity(Gravity.CENTER_VERTICAL);
                        map_row.addView(btnTag);

                        map_row.setOnClickListener(mapCurrentLocationClick);
                        tablelayout.addView(map_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                // Every event block ends with the same 5-pixel grey divider.
                TextView hr_tag = new TextView(UebersichtActivity.this);
                hr_tag.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hr_tag.setBackgroundColor(Color.GRAY);
                hr_tag.setHeight(5);
                TableRow hr_tag_row = new TableRow(UebersichtActivity.this);
                hr_tag_row.setPadding(UebersichtActivity.margin_left, 20, 20, 20);
                hr_tag_row.addView(hr_tag);
                hr_tag_row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                hr_tag_row.setGravity(Gravity.CLIP_HORIZONTAL);
                tablelayout.addView(hr_tag_row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The load-more button appears only when at least one event was rendered.
            if (more_reports > 0) {
                // the offset for loading further events is the number of events shown
                final long offset = more_reports;
                Button btnLadeweitere = new Button(UebersichtActivity.this);
                btnLadeweitere.setText("weitere Meldungen anzeigen");
                // With 20 events displayed, the READ_DB_EVENTS_MORE broadcast carries offset 20.
                btnLadeweitere.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {       // Button
                        Button b = (Button) v;
                        // The button is unclickable only while the broadcast is being sent, within
                        // this same call.
                        b.setClickable(false);
                        try {
                            Intent intent_broadcast = new Intent("READ_DB_EVENTS_MORE");
                            // offset is a long, so the extra is stored as a long value.
                            intent_broadcast.putExtra("offset", offset);

                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_broadcast);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                            logError(e.getMessage());
                        }
                        b.setClickable(true);
                    }
                });


                TableRow new_row6 = new TableRow(UebersichtActivity.this);
                new_row6.setPadding(10, 20, 10, 20);
                new_row6.addView(btnLadeweitere);
                new_row6.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
                tablelayout.addView(new_row6, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception e) {
            // Rows built before the failure stay on screen; the error goes to logcat and to
            // ErrorLoggingService, and a retry button is appended.
            Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
            logError("refreshData Error:" + e.getMessage());

            Button btnLadeweitere = new Button(UebersichtActivity.this);
            btnLadeweitere.setText("Aktualisieren");
            // The retry button sends the same ACTION_GET_DATA request as a swipe, and its answer
            // arrives as RELOAD_EVENTS like any other.
            btnLadeweitere.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {       // Button
                    Button b = (Button) v;
                    b.setClickable(false);
                    Log.d(this.getClass().getName(), "aktualisieren -> BroadcastService.BROADCAST_ACTION");
                    try {
                        Intent intent_broadcast = new Intent("ACTION_GET_DATA");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_broadcast);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError("broadcast Error:" + e.getMessage());
                    }
                    b.setClickable(true);
                }
            });


            TableRow new_row6 = new TableRow(UebersichtActivity.this);
            new_row6.setPadding(10, 20, 10, 20);
            new_row6.addView(btnLadeweitere);
            new_row6.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
            tablelayout.addView(new_row6, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
    }

}
