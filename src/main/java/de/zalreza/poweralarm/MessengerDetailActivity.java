/*
 * Shows the chat history of one messenger group and lets the user send a new message to it. The
 * group id comes from the launching intent's "gruppenid" extra and is kept in a field. showData
 * rebuilds the screen from the shared PowerAlarm.messenger_gruppen and
 * PowerAlarm.messenger_messages lists, adding text views for each message of that group. While the
 * activity is resumed, a local RELOAD_MESSENGER_GRUPPEN broadcast triggers the same rebuild.
 * Outgoing text is not stored here; it is sent on as local broadcasts carrying the group id and
 * the text, and the input field is then cleared.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;

public class MessengerDetailActivity extends Activity {

    /**
     * Container for the generated message views; showData empties and refills it on each rebuild.
     */
    LinearLayout tablelayout;
    ScrollView scrollview;
    /**
     * Message input field; its touch listener also treats a tap on its right compound drawable as
     * a send button.
     */
    EditText textview;
    private final int padding_left = 5;
    /**
     * Id of the shown group, set once in onCreate and compared against each group's and message's
     * id in showData.
     */
    String gruppenid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messenger_detail);

        tablelayout = (LinearLayout) findViewById(R.id.messenger_detail_tableLayout);

        scrollview = (ScrollView) findViewById(R.id.messenger_detail_scrollView);

        textview = (EditText) findViewById(R.id.messenger_detail_editText);
        // Must follow findViewById, because the listener reads and clears this same field.
        textview.setOnTouchListener(generalTouchListener);

        Bundle b = null;
        b = getIntent().getExtras();
        // onCreate needs the launching intent to carry extras, and this must be read before
        // showData, which filters on it.
        gruppenid = b.getString("gruppenid");

        showData(gruppenid);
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

        // The receiver is active only between onResume and onPause, so reloads redraw only while
        // the activity is in the foreground. onResume does not call showData itself, so changes
        // made while paused appear only after the next reload broadcast.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver((br_reload),
                new IntentFilter("RELOAD_MESSENGER_GRUPPEN")
        );
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the same receiver instance must be passed for
        // the unregister to match it.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_reload);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Redraws the whole list for the current group on every reload broadcast; the intent's
     * contents are not read.
     */
    private BroadcastReceiver br_reload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            Log.d(getClass().getName(), "br_reload onReceive");

            showData(gruppenid);
        }

    };

    /**
     * Plays the device's default notification sound as feedback after a send. Any exception is
     * only printed, so a missing or unplayable sound never stops the send.
     */
    private void play_sent_sound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for the soft keyboard only when the view actually obtains focus; SHOW_IMPLICIT marks
     * the request as not made explicitly by the user.
     */
    private void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard using the window token of the given view, so that view must be attached
     * to a window.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes the input field's right-hand drawable act as a send button. On ACTION_DOWN the
     * keyboard is always requested, and a press inside the drawable area is consumed. On ACTION_UP
     * inside that area, non-blank text is sent. Returning false for all other touches lets the
     * EditText handle them normally.
     */
    private final View.OnTouchListener generalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Log.d(getClass().getName(), "generalTouchListener");

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                showSoftKeyboard(textview);

                // Index 2 of getCompoundDrawables is the right drawable; the hit test applies only
                // when one is set.
                if(textview.getCompoundDrawables()[2] != null) { // hier wird der right drawable gecheckt
                    // The touch counts as on the drawable when its raw x is at or beyond the
                    // field's right edge minus its right padding minus the drawable width. For
                    // example, right 1000, padding 20 and width 60 give a threshold of 920.
                    if (event.getRawX() >= (textview.getRight() - textview.getPaddingRight()
                            -textview.getCompoundDrawables()[2].getBounds().width())) {
                        // Consuming the down event keeps the EditText from handling that press
                        // itself, for example moving the cursor.
                        return true;
                    }
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // hier wird nun auf den rechten Drawable geklickt
                if(textview.getCompoundDrawables()[2] != null) {
                    if(event.getRawX() >= (textview.getRight() - textview.getPaddingRight()
                            -textview.getCompoundDrawables()[2].getBounds().width())) {

                        String message = textview.getText().toString();
                        // Empty or whitespace-only text is ignored, but the up event is still
                        // consumed; non-blank text is sent untrimmed.
                        if (message.trim().length() > 0) {
                            try {
                                // The first broadcast, MESSENGER_OWN_MESSAGE, carries the group id
                                // and text. Each broadcast has its own try block, so a failure in
                                // one does not stop the other.
                                Intent broadcastIntent = new Intent("MESSENGER_OWN_MESSAGE");
                                broadcastIntent.putExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID", gruppenid);
                                broadcastIntent.putExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_MESSAGE", message);
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                            }

                            try {
                                // A second broadcast with the same extras under MESSENGER_MESSAGE;
                                // buttonClick sends only this one.
                                Intent broadcastIntent = new Intent("MESSENGER_MESSAGE");
                                broadcastIntent.putExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID", gruppenid);
                                broadcastIntent.putExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_MESSAGE", message);
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                            }

                            // The text is already copied into message, so clearing the field here
                            // does not change what was sent.
                            textview.setText("");
                            hideKeyboard(textview);

                        }

                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Send handler for a button. It uses the same blank check as the touch path, but clears the
     * field first, sends only MESSENGER_MESSAGE and plays the notification sound after the send.
     * Errors from sending are logged and also passed to logError.
     */
    public View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            Log.d(getClass().getName(), "buttonClick");

            String message = textview.getText().toString();
            Log.d(getClass().getName(), "message.length:"+message.length());
            if (message.trim().length() > 0) {
                textview.setText("");
                hideKeyboard(textview);
                try {
                    Intent broadcastIntent = new Intent("MESSENGER_MESSAGE");
                    broadcastIntent.putExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID", gruppenid);
                    broadcastIntent.putExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_MESSAGE", message);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    // Reached only if sendBroadcast returned without throwing.
                    play_sent_sound();
                } catch (Exception e) {
                    Log.e(getClass().getName(), "onClick broadcast Error:" + e.getMessage());
                    logError("onClick broadcast Error:" + e.getMessage());
                }
            }
        }
    };

    /**
     * Rebuilds the whole message list. It first sets the window title from the first group whose
     * id matches. It then walks the shared message list in its stored order and adds rows for each
     * message of the group, using the own-message layout when get_own is true. Both loops read the
     * gruppenid field. Any exception ends the build and is swallowed, leaving the rows added so
     * far on screen.
     */
    public void showData(String id) {

        // Clearing first makes repeated calls replace the list instead of appending duplicate
        // rows.
        tablelayout.removeAllViews();

        try {

            for (int z = 0; z < PowerAlarm.messenger_gruppen.size(); z++) {
                MessengerGruppen aktgruppe = PowerAlarm.messenger_gruppen.get(z);
                // Stops at the first match, so with duplicate ids the first group's name becomes
                // the title; with no match the title stays unchanged.
                if (aktgruppe.get_id().contentEquals(gruppenid)) {
                    String title = "Gruppe: " + aktgruppe.get_name();
                    setTitle(title);
                    break;
                }

            }

            for (int i = 0; i < PowerAlarm.messenger_messages.size(); i++) {

                MessengerMessage aktmessage = PowerAlarm.messenger_messages.get(i);

                if (aktmessage.get_gruppenid().contentEquals(gruppenid)) {
                    // get_own returns a Boolean that is unboxed here, so each message needs a
                    // non-null value.
                    if(aktmessage.get_own()){
                        createDataRowMessengerOwnMessage(aktmessage);
                    }else {
                        createDataRowMessengerMessage(aktmessage);
                    }
                }
            }

        } catch (Exception ex) {
            //do Nothing
        }

        // The scroll is posted to the view's queue so it runs after the new rows are laid out.
        // fullScroll then reaches the real bottom and shows the newest message.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    /**
     * Adds three views for a message from someone else: sender name, text bubble and date. All are
     * left-aligned with a wide right margin, so they sit on the left side.
     */
    private void createDataRowMessengerMessage(MessengerMessage aktmessage) {
        String anzeigedatum;

        // The stored timestamp is in seconds and is multiplied by 1000 for the millisecond APIs;
        // for example, 60 becomes 60000.
        Boolean istHeute = DateUtils.isToday(aktmessage.get_unix_datum() * 1000);
        // Messages from today show only the time as "HH:mm"; older ones show only the date as
        // "dd.MM.yyyy".
        if (istHeute) {
            anzeigedatum = new SimpleDateFormat("HH:mm").format(aktmessage.get_unix_datum() * 1000);
        } else {
            anzeigedatum = new SimpleDateFormat("dd.MM.yyyy").format(aktmessage.get_unix_datum() * 1000);
        }

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(15, 10, 100, 10);

        //Absender
        TextView contenttextview1 = new TextView(this);

        contenttextview1.setText(aktmessage.get_sender());
        contenttextview1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contenttextview1.setTextAppearance(getApplicationContext(), R.style.MessengerDetailAbsender);
        // This second setLayoutParams replaces the one just set, so the margins 15, 10, 100, 10 in
        // pixels are what apply.
        contenttextview1.setLayoutParams(layoutparams);
        contenttextview1.setGravity(Gravity.LEFT);

        tablelayout.addView(contenttextview1);

        //Nachricht
        TextView contenttextview2 = new TextView(this);
        contenttextview2.setText(aktmessage.get_text());
        contenttextview2.setSingleLine(false);
        contenttextview2.setPadding(15, 10, 15, 10);
        contenttextview2.setBackgroundResource(R.drawable.textview_messenger_detail_message);


        LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams3.setMargins(15, 10, 100, 10);
        contenttextview2.setLayoutParams(layoutparams3);

        contenttextview2.setHorizontallyScrolling(false);
        contenttextview2.setTextColor(Color.WHITE);
        contenttextview2.setTextAppearance(getApplicationContext(), R.style.MessengerDetailText);
        tablelayout.addView(contenttextview2);

        //Datum
        TextView contenttextview3 = new TextView(this);
        contenttextview3.setText(anzeigedatum);

        contenttextview3.setPadding(15, 15, 15, 15);

        LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams2.setMargins(15, 10, 80, 10);
        contenttextview3.setLayoutParams(layoutparams2);
        contenttextview3.setTextAppearance(getApplicationContext(), R.style.MessengerDetailDatum);

        contenttextview3.setGravity(Gravity.LEFT);

        // This replaces the 15-pixel padding set above, leaving only a 40-pixel gap below the date
        // before the next message.
        contenttextview3.setPadding(0,0,0,40); //zwischenabstand
        tablelayout.addView(contenttextview3);

    }

    /**
     * Adds two views for the user's own message: a text bubble and a date, with no sender line.
     * They are pushed to the right by gravity RIGHT and a 100-pixel left margin, and use their own
     * background and text style.
     */
    private void createDataRowMessengerOwnMessage(MessengerMessage aktmessage) {
        String anzeigedatum;

        Boolean istHeute = DateUtils.isToday(aktmessage.get_unix_datum() * 1000);
        if (istHeute) {
            anzeigedatum = new SimpleDateFormat("HH:mm").format(aktmessage.get_unix_datum() * 1000);
        } else {
            anzeigedatum = new SimpleDateFormat("dd.MM.yyyy").format(aktmessage.get_unix_datum() * 1000);
        }

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(15, 10, 80, 10);

        //Nachricht
        TextView contenttextview2 = new TextView(this);
        contenttextview2.setText(aktmessage.get_text());
        contenttextview2.setSingleLine(false);
        contenttextview2.setPadding(15, 10, 15, 10);

        contenttextview2.setBackgroundResource(R.drawable.textview_messenger_detail_own_message);


        LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams3.setMargins(100, 10, 15, 10); //L T R B
        layoutparams3.gravity = Gravity.RIGHT;
        contenttextview2.setLayoutParams(layoutparams3);
        contenttextview2.setHorizontallyScrolling(false);
        contenttextview2.setTextColor(Color.WHITE);
        contenttextview2.setTextAppearance(getApplicationContext(), R.style.MessengerDetailOwnText);
        tablelayout.addView(contenttextview2);

        //Datum
        TextView contenttextview3 = new TextView(this);
        contenttextview3.setText(anzeigedatum);

        contenttextview3.setPadding(15, 15, 15, 15);

        LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams2.setMargins(100, 10, 15, 10);
        layoutparams2.gravity = Gravity.RIGHT;
        contenttextview3.setLayoutParams(layoutparams2);
        contenttextview3.setTextAppearance(getApplicationContext(), R.style.MessengerDetailDatum);

        // Overrides the earlier padding; own messages end with a 30-pixel gap, slightly less than
        // the 40 pixels used for others.
        contenttextview3.setPadding(0,0,0,30); //zwischenabstand
        tablelayout.addView(contenttextview3);

    }

    /**
     * Hands an error text to ErrorLoggingService with the ACTION_INSERT_DATA action, the text and
     * this activity's class name. Null text is dropped, and a failure to start the service is only
     * logged.
     */
    private void logError(String data) {
        try {

            if (data != null) {

                Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
                intent.setAction("ACTION_INSERT_DATA");
                intent.putExtra("DATA_INSERT_DATA", data);
                intent.putExtra("DATA_CLASSNAME", getClass().getName());
                startService(intent);

            }

        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage());
        }

    }

}
