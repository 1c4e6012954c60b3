/*
 * Shows one table row per messenger group, each row summarising the group's newest message, and
 * opens a detail screen for a group when its row is tapped. onCreate looks up the table once.
 * onResume registers a local broadcast receiver and rebuilds the table, and onPause unregisters
 * it, so reload broadcasts only rebuild the table between resume and pause. Rows are built from
 * the shared lists PowerAlarm.messenger_gruppen and PowerAlarm.messenger_messages, which this code
 * reads but never changes. Errors while building a row go to the local log and to
 * ErrorLoggingService.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <p>Simple-Activity class used for Messenger functionality.</p>
 *
 */
public class MessengerActivity extends Activity {
    /**
     * Looked up once in onCreate and reused by every refreshData call, which clears and refills
     * it.
     */
    TableLayout tablelayout;
    private final int padding_left = 5;
    ScrollView scrollview;
    public MessengerActivity() {
        super();
    }

    /**
     * <p>On creation of this activity, display the necessary views and prepare the layout and tables.
     * All created views inherit properties from the corresponding 'messenger.xml'-layout-file.</p>
     *
     * @param savedInstanceState reference to the last saved state of the app
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messenger);
        tablelayout = (TableLayout) findViewById(R.id.messenger_tableLayout);
        scrollview = findViewById(R.id.messenger_scrollView);
        // Makes the scroll view taken from the inflated layout the activity's whole content;
        // tablelayout was looked up beforehand, so it stays on screen only if it sits inside this
        // scroll view.
        setContentView(scrollview);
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
        try {
            // Registered on each resume and paired with the unregister in onPause; any exception
            // here is swallowed so the refresh below still runs.
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver((br_reload), new
                    IntentFilter("RELOAD_MESSENGER_GRUPPEN"));
        } catch(Exception e) {}
        // Rebuilds on every resume so rows reflect list changes made while the activity was
        // paused, when no broadcast could reach it.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        try {
            // Stops reload broadcasts while the activity is not visible; any failure is ignored.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_reload);
        } catch(Exception e) {}
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(getClass().getName(), "onBackPressed");
        finish();
        super.onBackPressed();
    }

    /**
     * <p>
     * Refresh UI on data changes, rebuilds one row per messenger group.
     * </p>
     *
     */
    private void refreshData() {
        // Table löschen
        tablelayout.removeAllViews();

        // Rows follow the order of PowerAlarm.messenger_gruppen; an empty list leaves an empty
        // table.
        for(int i=0;i<PowerAlarm.messenger_gruppen.size(); i++) {
            TableRow dataRow = createDataRowMessengerGruppe(PowerAlarm.messenger_gruppen.get(i));
            tablelayout.addView(dataRow);
        }
    }

    /**
     * Receiver for the RELOAD_MESSENGER_GRUPPEN local broadcast; it rebuilds the whole table and
     * reads nothing from the intent.
     */
    private BroadcastReceiver br_reload  = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_reload onReceive");
            refreshData();
        }
    };

    /**
     * Builds one clickable row for a group: a header with the group name and the newest message's
     * time, then the sender and a text preview. Any exception inside is logged and the row is
     * still returned, possibly empty or half filled, so one bad group does not stop refreshData.
     */
    private TableRow createDataRowMessengerGruppe(final MessengerGruppen messengergruppe) {
        TableRow dataRow = new TableRow(this);

        try {
            // A fresh message is the baseline; a group message replaces it only with a strictly
            // greater timestamp, so among equal newest timestamps the first in list order wins,
            // and found stays false if none beats the baseline.
            MessengerMessage message = new MessengerMessage();
            String text = "";
            String sender = "";
            String datetime = "";
            boolean found = false;
            // neueste Nachricht der Gruppe suchen
            for(int i=0; i<PowerAlarm.messenger_messages.size(); i++) {
                MessengerMessage tmp =  PowerAlarm.messenger_messages.get(i);
                // Group ids are compared by string content, not by reference.
                if(tmp.get_gruppenid().contentEquals(messengergruppe.get_id())) {
                    if(tmp.get_unix_datum()>message.get_unix_datum()) {
                        message = tmp;
                        found = true;
                    }
                }
            }

            text = message.get_text();
            sender = message.get_sender();

            // The stored timestamp is treated as seconds and multiplied by 1000L into milliseconds
            // for DateUtils and SimpleDateFormat; the long literal makes the product use long
            // arithmetic, e.g. 90 seconds becomes 90000 ms.
            if(DateUtils.isToday((message.get_unix_datum()*1000L))) {
                // Messages from today show only the time; older ones show the date instead.
                datetime = new SimpleDateFormat("HH:mm", Locale.GERMANY).format(message.get_unix_datum()*1000L);
            } else {
                datetime = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(message.get_unix_datum()*1000L);
            }

            TableRow.LayoutParams params;
            LinearLayout ll_outer = new LinearLayout(this);
            LinearLayout ll_image = new LinearLayout(this);
            LinearLayout ll_header = new LinearLayout(this);
            LinearLayout ll_content = new LinearLayout(this);
            ll_image.setOrientation(LinearLayout.VERTICAL);
            ll_outer.setOrientation(LinearLayout.HORIZONTAL);
            ll_outer.setBackgroundResource(R.color.lightgreyColor);

            // One params object, weight 1 with margins 5, 5, 20, 5, is shared by the image and
            // every text view in the row.
            params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(5, 5, 20, 5);

            ll_content.setOrientation(LinearLayout.VERTICAL);
            ll_content.setBackgroundResource(R.color.warning_light);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            ll_content.setLayoutParams(lp);

            ll_header.setOrientation(LinearLayout.HORIZONTAL);
            final LinearLayout detail_left = new LinearLayout(this);

            ll_content.setOrientation(LinearLayout.VERTICAL);

            detail_left.setOrientation(LinearLayout.HORIZONTAL);

            // Bild
            Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            // Draws a 200 by 200 light grey placeholder with a yellow rectangle inset 5 px on each
            // side, spanning 5 to 195 on both axes.
            canvas.drawColor(Color.LTGRAY);

            Paint paint= new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            paint.setAntiAlias(true);
            canvas.drawRect(new Rect(5, 5, canvas.getWidth() - 5, canvas.getHeight() - 5), paint);
            ImageView image = new ImageView(this);
            image.setImageBitmap(b);


            image.setLayoutParams(params);
            ll_image.addView(image);

            TextView name = new TextView(this);                  // textView for group name
            name.setText(messengergruppe.get_name());
            name.setLayoutParams(params);
            name.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderText);
            name.setGravity(Gravity.LEFT);

            TextView sender_text = new TextView(this);                  // textView for sender name
            sender_text.setText(sender);
            sender_text.setLayoutParams(params);
            sender_text.setTextAppearance(getApplicationContext(), R.style.MessengerpreviewSender);
            sender_text.setGravity(Gravity.LEFT);

            TextView date = new TextView(this);                  // textView for date
            // Without a matching message the date and preview are left blank.
            if(found) {
                date.setText(datetime);
            } else {
                date.setText("");
            }
            date.setLayoutParams(params);
            date.setTextAppearance(getApplicationContext(), R.style.MessengerHeaderDatum);
            date.setGravity(Gravity.RIGHT);

            // Anzeigen
            ll_header.addView(name);
            ll_header.addView(date);

            ll_content.addView(ll_header);

            ll_content.addView(sender_text);

            TextView preview = new TextView(this);                  // textView for preview
            if(found) {
                // Previews are capped at 50 characters plus an ellipsis, so a 60-character text
                // shows 53 characters.
                if(text.length() > 50) {
                    preview.setText(text.substring(0, 50) + "...");
                } else {
                    preview.setText(text);
                }
            } else {
                preview.setText("");
            }
            preview.setLayoutParams(params);
            preview.setTextAppearance(getApplicationContext(), R.style.MessengerpreviewText);
            ll_content.addView(preview);

            ll_content.setPadding(10,0,10,0);
            ll_outer.addView(ll_content);

            // Tapping opens the detail screen with this group's id in the gruppenid extra; the
            // group is captured through the final parameter.
            dataRow.setOnClickListener(new View.OnClickListener() {
                // klick auf entsprechenden Eintrag die Gruppen-ID als Extra mitgeben
                public void onClick(View v) {
                    Log.d(getClass().getName(),"detailClick: " + messengergruppe.get_name());

                    Intent detailIntent = new Intent(v.getContext(), MessengerDetailActivity.class);
                    detailIntent.putExtra("gruppenid", messengergruppe.get_id());
                    MessengerActivity.this.startActivity(detailIntent);
                }
            });

            dataRow.addView(ll_outer);

            // Padding setzen
            dataRow.setPadding(10, 5, 10, 5);
        } catch(Exception e) {
            Log.e(getClass().getName(),"createDataRowMessengerGruppe Error:" + e.getMessage());
            logError("createDataRowMessengerGruppe Error:"+e.getMessage());
        }

        return dataRow;
    }

    /**
     * Opens the detail screen without a gruppenid extra, unlike the row click listener.
     */
    public View.OnClickListener detailClick = new View.OnClickListener() {
        // klick öffnet die Detailansicht ohne Extra
        public void onClick(View v) {
            Intent detailIntent = new Intent(v.getContext(), MessengerDetailActivity.class);
            MessengerActivity.this.startActivity(detailIntent);
        }
    };

    /**
     * Forwards the message with this class's name to ErrorLoggingService under ACTION_INSERT_DATA;
     * if starting the service fails, the error only goes to the local log.
     */
    private void logError(final String data) {
        try {
            Intent log = new Intent(getBaseContext(), ErrorLoggingService.class);
            log.setAction("ACTION_INSERT_DATA");
            log.putExtra("DATA_INSERT_DATA", data);
            log.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(log);
        } catch(Exception e){
            Log.e(getClass().getName(),e.getMessage());
        }
    }
}
