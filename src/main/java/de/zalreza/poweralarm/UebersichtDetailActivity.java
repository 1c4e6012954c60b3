/*
 * Shows the detail page for one alarm event, looked up in PowerAlarm.events by the number passed
 * as the "id" extra. showData clears the table and rebuilds it from top to bottom: header,
 * optional customer number, feedback bars, message texts, coordinates, address with a map button,
 * attached files, feedback groups with their contacts, and a feedback button. Three local
 * broadcasts drive updates. MESSAGE_PROCESSED rebuilds the page, MESSAGE_PROCESSED_GET_FILE
 * switches a file row from download to open and prunes old files, and FEEDBACK_SENT closes the
 * activity. File rows either request the file by broadcast or open the stored copy, and the map
 * button opens a map activity through AsyncTaskRunner.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class UebersichtDetailActivity extends Activity
{
    ScrollView scrollview;
    /**
     * Container that showData fills with rows; setFileHandling scans its direct children to find
     * file rows by their tag.
     */
    TableLayout tablelayout;

    /**
     * Event number as a string, taken from the "id" extra in onCreate and kept so br_onreceive can
     * rebuild the same event. If the extra is missing it stays empty, and showData then fails to
     * parse it and only logs.
     */
    private String id = "";
    /**
     * Chooses which map activity AsyncTaskRunner starts. onCreate sets it to true, so the map
     * button goes through the HMS branch.
     */
    private boolean is_huawei_version = false ;

    /**
     * Starts the map screen for one event. Each instance needs setTag with the event number and
     * setContext before execute. Both branches put lat, lng and a one-line address into the
     * intent: Strasse "Hauptstr", HsNr "5", PLZ "12345" and Ort "Berlin" give "Hauptstr 5, 12345
     * Berlin". The result string is always empty, and onPostExecute does nothing with it.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private Context context;
        private Integer tag;

        @Override
        protected String doInBackground(String... params) {
            try {

                // false selects MapsActivity with the context given by setContext; true resolves
                // the HMS activity class by name at runtime.
                if (!is_huawei_version) {  // google runner

                    Intent myIntent = new Intent(context, MapsActivity.class);

                    // The event is looked up again by the tag number rather than held as a
                    // reference, so it reflects the event list at execute time. A null event or
                    // null coordinates throw, and the outer catch logs it.
                    final Events current_event = PowerAlarm.events.get(tag);
                    myIntent.putExtra("lng", current_event.getLng().toString());
                    myIntent.putExtra("lat", current_event.getLat().toString());
                    String full_adresse = current_event.getStrasse() + " " + current_event.getHsNr() + ", " + current_event.getPLZ() + " " + current_event.getOrt();
                    myIntent.putExtra("address", full_adresse);
                    startActivity(myIntent);

                }

                else { //huawei runner
                    try {

                        // If this class is not in the package, Class.forName throws
                        // ClassNotFoundException. The inner catch logs it and no map opens.
                        final Class<?> hms_class = Class.forName("de.zalreza.poweralarm.hms.HMSMapsActivity");
                        Log.d(getClass().getName(), "huawei Click class found: ");

                        // This branch uses the activity's base context instead of the one passed
                        // to setContext.
                        Intent myIntent = new Intent(getBaseContext(), hms_class);

                        final Events current_event = PowerAlarm.events.get(tag);
                        myIntent.putExtra("lng", current_event.getLng().toString());
                        myIntent.putExtra("lat", current_event.getLat().toString());
                        String full_adresse = current_event.getStrasse() + " " + current_event.getHsNr() + ", " + current_event.getPLZ() + " " + current_event.getOrt();
                        myIntent.putExtra("address", full_adresse);
                        startActivity(myIntent);
                    }

                    catch (Exception ex)
                    {
                        Log.e(getClass().getName(), "mapOnClickListener: " + ex.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "doInBackground Error: " + e.getMessage());
            }

            return "";
        }


        @Override
        protected void onPostExecute(String result) {
        }


        @Override
        protected void onPreExecute() {

        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setTag(Integer tag)
        {
            this.tag = tag;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Fixes the map route to the HMS branch for every instance, before any view or receiver
        // exists.
        is_huawei_version = true;

        try {

            // Receivers are registered before the layout is inflated. br_onreceive and br_fileid
            // both touch tablelayout, but LocalBroadcastManager delivers on the main looper, so
            // nothing reaches them until onCreate returns and the field is set. Each registration
            // here is matched by an unregister in onDestroy.
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_fileid, new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED_GET_FILE"));
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_feedback_sent, new IntentFilter("de.zalreza.poweralarm.FEEDBACK_SENT"));
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_onreceive, new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));
        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate Error:" + e.getMessage());
        }

        setContentView(R.layout.uebersichtdetail);

        //Layouts und Views auslesen
        scrollview = (ScrollView) findViewById(R.id.uebersichtdetail_scrollView);
        tablelayout = (TableLayout) findViewById(R.id.uebersichtdetail_tableLayout);

        //Ausloesend Intent holen und Daten extrahieren
        try {
            // getExtras returns null when the starting intent carries no extras. The resulting
            // exception, like a missing event, is only logged, and the page stays empty.
            Bundle extras = getIntent().getExtras();
            id = extras.getString("id");
            showData(id);
        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate Error:" + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering all three receivers stops later broadcasts from calling showData or
            // finish on a destroyed activity. Each receiver is independent, so their order does
            // not matter.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_onreceive);
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_fileid);
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_feedback_sent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "onDestroy Error:" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the whole page for the current id whenever a MESSAGE_PROCESSED broadcast arrives.
     * showData clears tablelayout first, so repeated broadcasts replace the rows rather than
     * append to them.
     */
    private BroadcastReceiver br_onreceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            showData(id);
        }
    };



    /**
     * Hands the message and this class name to ErrorLoggingService as an ACTION_INSERT_DATA start
     * request. If starting the service fails, the failure goes only to Log, so logging never
     * throws back into the caller.
     */
    private void logError(String message)
    {
        try {

            Intent msgIntent = new Intent(getBaseContext(), ErrorLoggingService.class);
            msgIntent.setAction("ACTION_INSERT_DATA");
            msgIntent.putExtra("DATA_INSERT_DATA", message);
            msgIntent.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(msgIntent);

        } catch (Exception e) {
            Log.e(getClass().getName(), "logError Error:" + e.getMessage());
        }
    }

    /**
     * Checks the app's private files directory, which is where openFileOutput writes and
     * checkToDeleteDownloadedFiles prunes. showData uses the result to pick the open or download
     * action for each file row.
     */
    private boolean fileExists(String filename)
    {
        File f = getBaseContext().getFileStreamPath(filename);
        return f.exists();
    }

    /**
     * Returns true when the DAO reports at least one event file for this uid. Any exception yields
     * false after it is logged twice, once to Log and once through logError.
     */
    private boolean fileExistsinDb(String fileuid)
    {

        Log.d(getClass().getName(), "suche fileExistsinDb: "+fileuid);
        boolean result = false;
        try
        {
            List<de.zalreza.poweralarm.dao.DbEventFile> files = BackendService.sinternaldao.findEventFiles(fileuid);
            Log.d(UebersichtDetailActivity.class.getName(), "suche fileExistsinDb size: "+files.size());
            if (files.size() > 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.e(getClass().getName(), "fileExistsinDb Error:" + e.getMessage());
            logError(e.getMessage());
        }
        return result;
    }

    /**
     * Writes the bytes to a private internal file, replacing any existing file of that name. It
     * returns true whether or not the write succeeded; failures show up only through Log and
     * logError.
     */
    private boolean save_file(String filename, byte[] filedata)
    {
        try {
            FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(filedata, 0, filedata.length);
            fos.close();
        } catch (Exception e) {
            Log.e(getClass().getName(), "save_file Error:" + e.getMessage());
            logError(e.getMessage());
        }

        return true;

    }

    /**
     * Handles the reply to a file request: when the broadcast carries PARAMETER_FILE_UID, the
     * matching file row is switched to open. Pruning runs afterwards in every case, whether the
     * extra was present or the switch threw.
     */
    private BroadcastReceiver br_fileid = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            Log.d(getClass().getName(), "BroadcastReceiver onReceive action:"+intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID"));
            try {

                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID")) {
                    setFileHandling(intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID"), FILE_HANDLING_OPEN);
                }

            }
            catch (Exception e)
            {
                Log.e(getClass().getName(), "br_fileid Error:" + e.getMessage());
                logError("br_fileid Error:" + e.getMessage());
            }

            // Keeps downloaded evf- files for 14 days and deletes older ones on each file reply.
            checkToDeleteDownloadedFiles(14);


        }
    };


    /**
     * Closes the detail page once a FEEDBACK_SENT broadcast arrives.
     */
    private BroadcastReceiver br_feedback_sent = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            Log.d(getClass().getName(), "BroadcastReceiver onReceive feedback sent");
            finish();
        }
    };



    /**
     * Mode strings for setFileHandling. DOWNLOAD puts the download icon and downloadClick on a
     * row; OPEN puts the attachment icon and openClick on it.
     */
    public static final String FILE_HANDLING_DOWNLOAD = "FILE_HANDLING_DOWNLOAD";
    public static final String FILE_HANDLING_OPEN = "FILE_HANDLING_OPEN";
    /**
     * Each click builds a new AsyncTaskRunner because an AsyncTask instance can be executed only
     * once. The button's tag holds the event number set in showData. A tag that is not an Integer
     * throws ClassCastException, which is logged, and nothing opens.
     */
    public View.OnClickListener mapClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {

            try {
                AsyncTaskRunner runner = new AsyncTaskRunner();
                runner.setTag((Integer)v.getTag());
                runner.setContext(v.getContext());
                runner.execute();
               } catch(Exception ex) {
                Log.e(getClass().getName(), "mapClick Error:" + Objects.toString(ex.getMessage(), ""));
            }

        }
    };


    /**
     * Returning true from onLongClick marks the long press as consumed, so no ordinary click
     * follows it.
     */
    public View.OnLongClickListener feedbackClick = new View.OnLongClickListener()
    {
        public void onClick(View v)
        {

            Log.d(getClass().getName(), "feedbackClick: ");


        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    };

    /**
     * Requests a file that is not stored yet. The row's tag must be the Files object set in
     * showData. Its uid goes out as PARAMETER_FILE_UID in a local ACTION_GET_FILE broadcast, and
     * br_fileid reads the same extra key on the reply to switch the row to open. Until that reply
     * arrives, the row keeps its download icon and listener.
     */
    public View.OnClickListener downloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Log.d(getClass().getName(), "downloadClick");

            Files dvalue = (Files)v.getTag();
            String fileid = String.format("%s", dvalue.getId());
            String fileuid = String.format("%s", dvalue.getUid());

            try {

                Intent msgIntent = new Intent("ACTION_GET_FILE");
                msgIntent.putExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID", fileuid);

                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(
                        msgIntent);

            }

            catch (Exception e)
            {

                Log.e(getClass().getName(), "broadcast downloadClick Error:" + e.getMessage());
                logError(e.getMessage());
            }

        }
    };


    /**
     * Opens a stored file in another app. The content URI is FileProvider.CONTENT_URI with the
     * internal file name appended as plain text. FLAG_GRANT_READ_URI_PERMISSION lets the viewer
     * read through the provider, and FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back
     * stack once the user leaves it. If no app can view the file, startActivity throws, and the
     * error is logged.
     */
    public View.OnClickListener openClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Files dvalue = (Files) v.getTag();

            if (dvalue != null) {
                Log.d(getClass().getName(), "openClick filename: " + dvalue.getInternalFilename());
                try {

                    Uri uri = Uri.parse(FileProvider.CONTENT_URI + dvalue.getInternalFilename());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "ERROR openClick filename: " + e.getMessage());
                    logError("ERROR openClick filename: " + e.getMessage());
                }
            } else {
                Log.d(getClass().getName(), "openClick !! ERROR null");
            }
        }
    };


    /**
     * Finds file rows whose Files tag has this uid and swaps their click listener and icon to the
     * given mode. Only direct children of tablelayout are scanned. TableRow is itself a
     * LinearLayout, so the tag test is what separates file rows from the untagged rows around
     * them. Every matching row is updated, and an unknown mode leaves listener and icon unchanged.
     */
    public void setFileHandling(String FileId, String FileHandling) {
        for (int u = 0; u < tablelayout.getChildCount(); u++) {
            View ve = tablelayout.getChildAt(u);
            if (ve instanceof LinearLayout) {
                LinearLayout v = (LinearLayout) ve;
                if (v.getTag() != null) {
                    Files dvalue = (Files) v.getTag();
                    if (dvalue != null) {
                        // contentEquals compares by characters; a null FileId throws here, and
                        // br_fileid catches and logs it.
                        if (dvalue.getUid().contentEquals(FileId) == true) {
                            if (FileHandling.equals(FILE_HANDLING_DOWNLOAD)) {
                                v.setOnClickListener(downloadClick);
                            } else if (FileHandling.equals(FILE_HANDLING_OPEN)) {
                                v.setOnClickListener(openClick);
                            }
                            // The icon is the ImageView child that showData adds to each file row;
                            // every ImageView in the row is updated.
                            for (int j = 0; j < v.getChildCount(); j++) {
                                View subchild = v.getChildAt(j);
                                if (subchild instanceof ImageView) {
                                    ImageView iv = (ImageView) subchild;

                                    if (FileHandling.contentEquals(FILE_HANDLING_DOWNLOAD) == true) {
                                        iv.setImageResource(R.drawable.ic_action_download);
                                    } else if (FileHandling.contentEquals(FILE_HANDLING_OPEN) == true) {
                                        iv.setImageResource(R.drawable.ic_action_attachment);
                                    }
                                }
                            }
                        }
                    } else {
                        Log.d(getClass().getName(), "!! setToDownloaded:null");
                    }
                }
            }
        }
    }


    /**
     * Deletes files in the private files directory whose names contain "evf-" and whose last
     * change is at least DaysToKeep days old; other names are never touched. An error stops the
     * scan and is logged.
     */
    public void checkToDeleteDownloadedFiles(int DaysToKeep) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // The cast to long before multiplying keeps larger spans from overflowing int. 14 days is
        // 1,209,600,000 ms, but 25 days is 2,160,000,000 ms, above the int maximum of
        // 2,147,483,647.
        long MaxAge = ((long) DaysToKeep * 24 * 3600 * 1000); // tagen * h * min * s * mili
        try {
            File internalStorageDir = new File(getBaseContext().getFilesDir().toString());
            if (internalStorageDir.exists() && internalStorageDir.isDirectory() == true) {
                String[] fileList = internalStorageDir.list();
                // list() returns null when the directory cannot be read; the length check then
                // throws and lands in the catch.
                if (fileList.length != 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        File cFile = new File(getBaseContext().getFileStreamPath(fileList[i]).toString());
                        if (cFile.exists()) {
                            if (cFile.getName().contains("evf-")) {
                                Log.d(getClass().getName(), "Datei:" + cFile.getName() + " modified:" + cFile.lastModified());
                                // A file last changed at time t is deleted once t + MaxAge <= now,
                                // so with 14 days a file written exactly 14 days ago is already
                                // removed.
                                if (cFile.lastModified() + MaxAge <= now) {
                                    Log.d(getClass().getName(), " zu löschen");
                                    cFile.delete();
                                }
                            }
                        }
                    }
                }
            }
      } catch (Exception e) {
            Log.e(getClass().getName(), "checkToDeleteDownloadedFiles Error:" + e.getMessage());
            logError(e.getMessage());
        }
    }

    /**
     * Estimates how bright a colour looks as the root of the weighted squared channels. The
     * weights sum to 1, so the result runs from 0 for black to 255 for white. Pure red gives 255 ×
     * √0.241 ≈ 125, below the 127 threshold used by the row builders, so it gets white text. Pure
     * green gives about 212 and keeps black text.
     */
    private double PerceivedBrightness(int c) {
        return Math.sqrt(
                Color.red(c) * Color.red(c) * .241 +
                        Color.green(c) * Color.green(c) * .691 +
                        Color.blue(c) * Color.blue(c) * .068);
    }

    /**
     * Builds one bar line from a 30 px colour marker, a filled part, an empty remainder, the count
     * and the label. count_prozent is a fraction: 0.25 gives 35 px filled and 105 px empty. For
     * fractions between 0 and 1, the filled and empty parts together take 140 px.
     */
    private LinearLayout createFeedbackRow(int color, String bezeichnung, int count, double count_prozent)
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 5, 0, 5);

        double max_percent_width = 140;
        LinearLayout tmp_tr = new LinearLayout(this);
        tmp_tr.setOrientation(LinearLayout.HORIZONTAL);


        int feedback_bar_color = color;
        // intValue truncates: 0.333 × 140 = 46.62 becomes 46, and the empty part takes the
        // remaining 94, so the total stays 140.
        int color_width = new Double(count_prozent * max_percent_width).intValue();
        int empty_width = new Double(max_percent_width).intValue() - color_width;

        // color bar
        TextView feedback_color = new TextView(this);
        feedback_color.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        feedback_color.setTextAppearance(this, R.style.boldText);
        feedback_color.setBackgroundColor(feedback_bar_color);
        feedback_color.setWidth(30);

        // bar
        TextView tw = new TextView(this);
        tw.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tw.setTextAppearance(this, R.style.boldText);
        tw.setBackgroundColor(feedback_bar_color);
        tw.setGravity(Gravity.CENTER);
        tw.setWidth(color_width);


        TextView empty_area = new TextView(this);

        empty_area.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        empty_area.setTextAppearance(this, R.style.boldText);
        empty_area.setGravity(Gravity.CENTER);
        empty_area.setWidth(empty_width);

        // count right
        TextView count_right = new TextView(this);
        count_right.setText(String.format("%d", count));
        count_right.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        count_right.setTextAppearance(this, R.style.boldText);
        count_right.setPadding(20, 0, 20, 0);
        count_right.setGravity(Gravity.RIGHT);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the natural width of
        // the count text plus its 40 px padding.
        count_right.measure(0, 0);


        // The count column is that width plus 20, and never narrower than 60 px.
        int note_len = count_right.getMeasuredWidth() + 20 ;
        if (note_len < 60) {
            note_len = 60;
        }
        count_right.setWidth(note_len);

        // Bezeichnung left
        TextView tw2 = new TextView(this);
        tw2.setText(bezeichnung);
        tw2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tw2.setTextAppearance(this, R.style.boldText);

        tw2.setPadding(20, 0, 20, 0);
        tw2.setGravity(Gravity.CENTER);

        tmp_tr.addView(feedback_color);
        tmp_tr.addView(tw); // feedback bar
        tmp_tr.addView(empty_area);
        tmp_tr.addView(count_right);
        tmp_tr.addView(tw2);

        tmp_tr.setLayoutParams(params);

        return tmp_tr;
    }

    /**
     * Builds a coloured header for one feedback group. The label sits in a LinearLayout painted
     * with the group colour, wrapped in a TableRow centred at the top. The text turns white when
     * PerceivedBrightness is under 127 and stays black otherwise.
     */
    private TableRow createFeedbackGroupHeaderRow(int color, String bezeichnung)
    {
        TableRow.LayoutParams params1= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params1.setMargins(30, 5, 0, 5);

        LinearLayout tmp_tr = new LinearLayout(this);
        tmp_tr.setOrientation(LinearLayout.HORIZONTAL);

        tmp_tr.setPadding(20, 0, 20, 0);
        tmp_tr.setBackgroundColor(color);

        TableRow.LayoutParams params= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 20, 10);

        int text_color = Color.BLACK;

        // berechnen ob eher dunkel oder hell
        if (PerceivedBrightness(color)<127)
        {
            text_color = Color.WHITE;
        }


        TextView tw = new TextView(this);
        tw.setText(bezeichnung);
        tw.setLayoutParams(params);
        tw.setTextAppearance(this, R.style.boldText);
        tw.setTextColor(text_color);


        tmp_tr.addView(tw);

        TableRow tmp_tr2 = new TableRow(this);
        tmp_tr2.addView(tmp_tr);
        tmp_tr2.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);
        tmp_tr2.setPadding(20, 10, 20, 0);
        return tmp_tr2;
    }

    /**
     * Builds a coloured row for one contact name, with the same dark-or-light text rule as the
     * group header. The label is MATCH_PARENT with a 40 px left margin, against the group header's
     * 20 px, and setSingleLine(false) lets it run over several lines.
     */
    private TableRow createKontaktDetailHeaderRow(int color, String bezeichnung)
    {
        TableRow.LayoutParams params1= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params1.setMargins(50, 5, 0, 5);

        int text_color = Color.BLACK;

        // berechnen ob eher dunkel oder hell
        if (PerceivedBrightness(color)<127)
        {
            text_color = Color.WHITE;
        }

        LinearLayout tmp_tr = new LinearLayout(this);
        tmp_tr.setOrientation(LinearLayout.HORIZONTAL);

        tmp_tr.setPadding(20, 0, 20, 0);
        tmp_tr.setBackgroundColor(color);

        TableRow.LayoutParams params= new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
        params.setMargins(40, 10, 20, 10);


        TextView tw = new TextView(this);
        tw.setText(bezeichnung);
        tw.setSingleLine(false);
        tw.setWidth(0);

        tw.setLayoutParams(params);
        tw.setTextAppearance(this, R.style.boldText);
        tw.setTextColor(text_color);


        tmp_tr.addView(tw);

        TableRow tmp_tr2 = new TableRow(this);
        tmp_tr2.addView(tmp_tr);
        tmp_tr2.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);
        tmp_tr2.setPadding(20, 0, 20, 0);
        return tmp_tr2;

    }

    /**
     * Variant of the contact row with normal instead of bold text and a wrap-content label. The
     * background colour again picks white or black text through PerceivedBrightness.
     */
    private TableRow createKontaktDetailRow(int color, String bezeichnung)
    {
        TableRow.LayoutParams params= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 5, 0, 5);
        int text_color = Color.BLACK;

        // berechnen ob eher dunkel oder hell
        if (PerceivedBrightness(color)<127)
        {
            text_color = Color.WHITE;
        }

        LinearLayout tmp_tr = new LinearLayout(this);
        tmp_tr.setOrientation(LinearLayout.HORIZONTAL);
        tmp_tr.setPadding(20, 0, 20, 0);
        tmp_tr.setBackgroundColor(color);

        TextView tw = new TextView(this);
        tw.setText(bezeichnung);
        tw.setLayoutParams(params);
        tw.setTextAppearance(this, R.style.normalText);
        tw.setTextColor(text_color);

        tmp_tr.addView(tw);

        TableRow tmp_tr2 = new TableRow(this);
        tmp_tr2.addView(tmp_tr);
        tmp_tr2.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);
        tmp_tr2.setPadding(20, 0, 20, 0);
        return tmp_tr2;

    }

    /**
     * Returns a new separator on each call: a 3 px grey line across the row with 10 px padding
     * above and below. A view can have only one parent, so each position needs its own separator.
     */
    private TableRow createTrenner()
    {

        TextView tw1 = new TextView(this);
        tw1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tw1.setBackgroundColor(Color.GRAY);
        tw1.setHeight(3);

        TableRow tmp_tr = new TableRow(this);
        tmp_tr.addView(tw1);
        tmp_tr.setPadding(20, 10, 20, 10);

        tmp_tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        return tmp_tr;
    }

    /**
     * Clears and rebuilds the table for the event whose number is pid. Rows are appended in a
     * fixed order, so the blocks below appear on screen in the same order. An exception, such as a
     * non-numeric pid or a missing event, stops the build where it occurred. The rows added so far
     * remain, and the error is logged through Log and logError.
     */
    public void showData(String pid)
    {

        // Clearing first makes showData repeatable, which the refresh through br_onreceive relies
        // on.
        tablelayout.removeAllViews();

        TableRow.LayoutParams params_margins = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params_margins.setMargins(20, 5, 20, 5);

        TableRow.LayoutParams params_header = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params_header.setMargins(20, 20, 20, 20);

        TableRow.LayoutParams params_files = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params_files.setMargins(30, 5, 10, 5);


            TextView tw;

            try
            {
                // pid is parsed as a decimal integer, so the empty default id throws
                // NumberFormatException.
                Integer mypid = Integer.parseInt(pid.toString());
                final Events current_event = PowerAlarm.events.get(mypid);


                //beginn mit der Anzeige der Ereignisdaten
                // *************     header mit datum und kürzel   ****************************
                tw = new TextView(this);
                tw.setText(String.format("%s   %s", current_event.getDatum(), current_event.getKuerzel()));
                tw.setLayoutParams(params_margins);
                tw.setTextAppearance(this, R.style.boldText);
                tw.setPadding(0, 10, 0, 10);
                TableRow row = new TableRow(this);
                row.addView(tw);
                row.setGravity(Gravity.TOP| Gravity.LEFT);
                tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));


                //beginn der Anzeige der Ereignisdaten
                if (PowerAlarm.kunden.size() > 1)
                {
                    // *************     Kundendaten  ****************************
                    tw = new TextView(this);
                    // The customer number appears only when PowerAlarm.kunden holds more than one
                    // customer.
                    tw.setText(String.format("Kundennummer: %s", current_event.getKDNR()));
                    tw.setLayoutParams(params_margins);
                    tw.setTextAppearance(this, R.style.boldText);
                    row = new TableRow(this);
                    row.addView(tw);
                    tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                }

                // Summary bars. Events with detailed feedback lists get one bar per feedback data
                // item; other events get bars computed from the yes, no and unknown counters.
                if (current_event.get_show_Feedback()) {
                    // neue Feedbacks
                    if (current_event.feedbacks.size() > 0) {
                        Log.d(UebersichtDetailActivity.class.getName(), "feedback neu");
                        for (int i = 0; i < current_event.feedbacks.size(); i++) {
                            tw = new TextView(this);
                            tw.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tw.setPadding(10, 5, 5, 0);
                            tw.setHeight(5); // zeilenhöhe minimal halten, damit sie nicht verdrängt wird
                            row = new TableRow(this);
                            row.addView(tw);
                            tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                            // Each feedback entry gets a 5 px spacer row, an optional bold name,
                            // and then one bar per data item using that item's own colour, count
                            // and fraction.
                            Feedbacks tmpfb = current_event.feedbacks.get(i);
                            if (tmpfb.get_name().length() > 0) {
                                // name über mehrere daten
                                TextView tw2 = new TextView(this);
                                tw2.setText(tmpfb.get_name());
                                tw2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                                tw2.setTextAppearance(this, R.style.boldText);
                                tw2.setPadding(20, 10, 5, 0);
                                TableRow tmp_tr = new TableRow(this);
                                tmp_tr.addView(tw2);
                                tablelayout.addView(tmp_tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            }
                            if (tmpfb._feedbackdata.size() > 0) {
                                for (int j = 0; j < tmpfb._feedbackdata.size(); j++) {
                                    FeedbackData tmp_fb_data = tmpfb._feedbackdata.get(j);
                                    TableRow tmp_tr1 = new TableRow(this);
                                    LinearLayout tmp_fb = createFeedbackRow(tmp_fb_data.get_color(), tmp_fb_data.get_bezeichnung(), tmp_fb_data.get_count(), tmp_fb_data.get_count_prozent());
                                    tmp_tr1.addView(tmp_fb);
                                    tablelayout.addView(tmp_tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                                }
                            }
                        }
                    } else {
                        Log.d(UebersichtDetailActivity.class.getName(), "feedback alt");
                        // alte Feedbacks neu berechnen
                        double anzahl = current_event.getStatusJa().intValue() + current_event.getStatusNein().intValue() + current_event.getStatusUnbekannt().intValue();

                        // With all counters at zero the divisor becomes 1, so every fraction is 0
                        // and all bars stay empty instead of dividing by zero.
                        if (anzahl == 0)
                        {
                            anzahl = 1;
                        }

                        double ja = 0;
                        double nein = 0;
                        double unbekannt = 0;

                        ja = Double.valueOf(current_event.getStatusJa().toString());
                        nein = Double.valueOf(current_event.getStatusNein().toString());
                        unbekannt = Double.valueOf(current_event.getStatusUnbekannt().toString());

                        TableRow tmp_tr1 = new TableRow(this);
                        LinearLayout tmp_fb = createFeedbackRow(getResources().getColor(R.color.status_ja), "JA", current_event.getStatusJa().intValue(), ja / anzahl);
                        tmp_tr1.addView(tmp_fb);
                        tablelayout.addView(tmp_tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));


                        TableRow tmp_tr2 = new TableRow(this);
                        tmp_fb = createFeedbackRow(getResources().getColor(R.color.status_nein), "NEIN", current_event.getStatusNein().intValue(), nein / anzahl);
                        tmp_tr2.addView(tmp_fb);
                        tablelayout.addView(tmp_tr2, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        // The unknown bar is left out when the event ignores unknown answers, but
                        // its count still adds into the divisor above.
                        if (!current_event.getIgnoreUnbekannt())
                        {
                            TableRow tmp_tr3 = new TableRow(this);
                            tmp_fb = createFeedbackRow(getResources().getColor(R.color.status_unbekannt), "UNBEKANNT", current_event.getStatusUnbekannt().intValue(), unbekannt / anzahl);
                            tmp_tr3.addView(tmp_fb);
                            tablelayout.addView(tmp_tr3, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }
                // *************     Andere Daten wie Sender und Absender  ****************************

                if (current_event.getVersender().length() > 0) {
                    // The sender line is added only when a sender is set.
                    tw = new TextView(this);
                    tw.setText("Auslöser: " + current_event.getVersender());
                    tw.setSingleLine(false);
                    tw.setWidth(0);

                    tw.setLayoutParams(params_margins);
                    tw.setPadding(0, 10, 0, 10);
                    tw.setTextAppearance(this, R.style.boldText);
                    row = new TableRow(this);
                    row.addView(tw);
                    tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                }

                // Auch leere Meldungstexte anzeigen
                tw = new TextView(this);
                String tmp_text = current_event.getText();
                tw.setText(tmp_text);
                tw.setSingleLine(false);
                tw.setWidth(0);

                tw.setLayoutParams(params_margins);
                // The message text is selectable so it can be copied.
                tw.setTextIsSelectable(true);
                tw.setPadding(0, 10, 0, 10);
                tw.setTextAppearance(this, R.style.boldText);
                row = new TableRow(this);
                row.addView(tw);
                tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // *************     Zusatzinformationen  ****************************

                if (current_event.getZusatz().length() > 0) {
                    tw = new TextView(this);
                    String tmp_zusatz = current_event.getZusatz();
                    tw.setText(tmp_zusatz);

                    tw.setLayoutParams(params_margins);
                    tw.setTextAppearance(this, R.style.normalText);
                    row = new TableRow(this);
                    row.addView(tw);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }

                if (current_event.getStichwort().length() > 0) {
                    tw = new TextView(this);
                    tw.setText(current_event.getStichwort().toString());

                    tw.setLayoutParams(params_margins);
                    tw.setTextAppearance(this, R.style.normalText);
                    row = new TableRow(this);
                    row.addView(tw);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }

                if (current_event.getSchlagwort().length() > 0) {
                    tw = new TextView(this);
                    tw.setText(current_event.getSchlagwort().toString());

                    tw.setLayoutParams(params_margins);
                    tw.setTextAppearance(this, R.style.normalText);
                    row = new TableRow(this);
                    row.addView(tw);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }

                boolean has_map = false;

                // Coordinates count as present when the latitude string is longer than three
                // characters and neither value starts with "0.". So "0.0" fails the length test
                // and "0.000000" fails the prefix test. has_map carries this result into the
                // address block.
                if (current_event.getLat().length() > 3 && !current_event.getLat().startsWith("0.") && !current_event.getLng().startsWith("0.")) {
                    String gps_string = String.format("GPS-Koordinaten\nLat: %s\nLong: %s", current_event.getLat(), current_event.getLng());
                    tw = new TextView(this);
                    tw.setText(gps_string);

                    tw.setLayoutParams(params_margins);
                    tw.setTextAppearance(this, R.style.normalText);
                    row = new TableRow(this);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    row.addView(tw);
                    tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    has_map = true;
                }

                // The address block appears for a place name or for valid coordinates. The address
                // text, formatted as "PLZ Ort" over "Strasse HsNr", needs a place name, while the
                // map row appears in both cases.
                if (current_event.getOrt().length() > 0 || has_map == true){
                    String address = "";

                    if (current_event.getOrt().length() > 0)
                    {
                        address = String.format("%s %s\n%s %s", current_event.getPLZ(), current_event.getOrt(), current_event.getStrasse(), current_event.getHsNr());
                        tw = new TextView(this);
                        tw.setText(address);

                        tw.setLayoutParams(params_margins);
                        tw.setTextAppearance(this, R.style.normalText);
                        row = new TableRow(this);
                        row.addView(tw);
                        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    }

                    // Button to show in maps
                    TableRow button_tr = new TableRow(this);
                    button_tr.setPadding(20, 10, 20, 40);
                    button_tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    button_tr.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);


                    // The map button is offered only when fine or coarse location permission is
                    // granted; otherwise a notice on the no-status colour takes its place. The
                    // button's tag is the event number that mapClick passes to AsyncTaskRunner.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        Button button = new Button(getBaseContext());
                        button.setText(R.string.txt_button_map);
                        button.setTag(mypid);
                        button.setOnClickListener(mapClick);
                        button_tr.addView(button);
                    }

                    else
                    {
                        tw = new TextView(this);
                        tw.setText(R.string.txt_button_map_no_rights);

                        tw.setLayoutParams(params_margins);
                        tw.setTextAppearance(this, R.style.normalText);
                        tw.setTextColor(getResources().getColor(R.color.white));

                        button_tr.addView(tw);
                        button_tr.setBackgroundColor(getResources().getColor(R.color.status_nein));
                    }

                    tablelayout.addView(button_tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                }

                // *************     FILES   ****************************
                Log.d(getClass().getName(), "events.files.size:"+ current_event.files.size());
                // Files block: a separator, then for each file a tagged row followed by another
                // separator. The Files object in the row tag is what downloadClick, openClick and
                // setFileHandling read.
                if (current_event.files.size() > 0) {

                    tablelayout.addView(createTrenner(), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    for (int i=0; i < current_event.files.size(); i++)
                    {
                        Files file = current_event.files.get(i);

                        LinearLayout tmp_fb = new LinearLayout(this);
                        tmp_fb.setTag(file);
                        tmp_fb.setPadding(10,10,10,10);

                        // create new TextView
                        TextView textview_file = new TextView(this);
                        // set text
                        textview_file.setText(file.getName());

                        textview_file.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        textview_file.setPadding(20, 0, 0, 0);
                        textview_file.setTextAppearance(this, R.style.boldText);

                        ImageView image_view = new ImageView(this);
                        image_view.setAdjustViewBounds(true);
                        image_view.setPadding(10, 0, 10, 0);
                        image_view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                        // A file already in private storage under its internal name gets the open
                        // action and the attachment icon. Otherwise the row gets the download
                        // action and icon, which br_fileid later switches.
                        boolean file_exists = fileExists(file.getInternalFilename());

                        if (file_exists)
                        {
                            tmp_fb.setOnClickListener(openClick);
                            // set image
                            image_view.setImageResource(R.drawable.ic_action_attachment);
                        }

                        else
                        {
                            tmp_fb.setOnClickListener(downloadClick);
                            // set image
                            image_view.setImageResource(R.drawable.ic_action_download);
                        }

                        // The icon is added before the name, so it sits at the left of the row.
                        tmp_fb.addView(image_view);
                        tmp_fb.addView(textview_file);


                        tablelayout.addView(tmp_fb, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        tablelayout.addView(createTrenner(), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    }

                }


                 // *************     Feedbacks und Kontakte   ****************************
                if (current_event.feedbacks.size() > 0) {
                    // Detailed path: each feedback entry gets a spacer and an optional name row on
                    // the feedback background. Then each of its groups gets a coloured header
                    // followed by its contacts.
                    for (int i = 0; i < current_event.feedbacks.size(); i++) {
                        tw = new TextView(this);
                        tw.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        tw.setPadding(10, 5, 5, 0);
                        tw.setHeight(5); // zeilenhöhe minimal halten, damit sie nicht verdrängt wird
                        row = new TableRow(this);
                        row.addView(tw);
                        tablelayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        Feedbacks tmpfb = current_event.feedbacks.get(i);
                        if (tmpfb.get_name().length() > 0) {
                            // name über mehrere daten
                            TextView tw2 = new TextView(this);
                            tw2.setText(tmpfb.get_name());
                            tw2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tw2.setTextAppearance(this, R.style.boldText);
                            tw2.setPadding(20, 10, 5, 0);
                            TableRow tmp_tr = new TableRow(this);
                            tmp_tr.addView(tw2);
                            tmp_tr.setPadding(5, 10, 5, 20);
                            tmp_tr.setBackgroundColor(getResources().getColor(R.color.feedback_background));

                            tablelayout.addView(tmp_tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                        // feedback gruppen ermitteln

                        if (tmpfb._feedbackdata.size() > 0) {
                            for (int j = 0; j < tmpfb._feedbackdata.size(); j++) {
                                FeedbackData tmp_fb_data = tmpfb._feedbackdata.get(j);
                                TableRow tmp_tr = createFeedbackGroupHeaderRow(tmp_fb_data.get_color(), tmp_fb_data.get_bezeichnung());
                                tablelayout.addView(tmp_tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));


                                // feedback kontakte ermitteln
                                if (tmp_fb_data.get_kontaktids().size() > 0){
                                    for (int z = 0; z < tmp_fb_data.get_kontaktids().size(); z++) {
                                        int my_kontakt_id = tmp_fb_data.get_kontaktids().get(z);
                                        //alle kontakte durchsuchen
                                        for (int c = 0; c < current_event.kontakte.size(); c++) {
                                            Kontakte tmpkontakt = current_event.kontakte.get(c);
                                            // A contact is listed under a group only if its id is
                                            // in the group's contact id list and its own group id
                                            // equals the group's id. A duplicate id in the list
                                            // gives a duplicate row, and a contact matched by no
                                            // group is not shown on this path.
                                            if (tmpkontakt.getId() == my_kontakt_id && tmpkontakt.get_FeedBack_Group_Id() == tmp_fb_data.get_id()) {
                                                String temp_name = "";
                                                if (tmpkontakt.getZusatz().equals("")) {
                                                    temp_name = tmpkontakt.getName();
                                                } else {
                                                    temp_name = String.format("%s [%s]", tmpkontakt.getName(), tmpkontakt.getZusatz());
                                                }

                                                tablelayout.addView(createKontaktDetailHeaderRow(tmp_fb_data.get_color(), temp_name), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                               }
                                        }
                                       }
                                  }
                            }
                        }
                     }

                    // An empty padded row closes the detailed listing with space at the bottom.
                    TableRow end_table_row = new TableRow(this);
                    end_table_row.setPadding(20, 20, 20, 40);
                    end_table_row.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);

                    tablelayout.addView(end_table_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }

                else
                {

                    // JA
                    for (int i = 0; i < current_event.kontakte.size(); i++) {

                        // Fallback when the event has no detailed feedback. Contacts are listed in
                        // three passes (yes, no, unknown), each in that group's colour with a
                        // separator after every name. Each contact placed this way is marked as
                        // moved, and a final pass shows the unmarked ones in the unknown colour. A
                        // contact with several flags appears in each matching pass.
                        Kontakte tmpkontakt = current_event.kontakte.get(i);
                        if (tmpkontakt.get_FeedBack_Group_Yes()) {

                            // The moved flag is set on the shared Kontakte object and is not
                            // cleared here, so it survives later rebuilds of this page. Once
                            // placed, a contact stays excluded from the final pass.
                            tmpkontakt.set_Moved_To_FeedBack_Group();
                            String temp_name = "";
                            // The extra info is appended in brackets only when it is non-empty, as
                            // in "Muster [Schicht A]".
                            if (tmpkontakt.getZusatz().equals("")) {
                                temp_name = tmpkontakt.getName();
                            } else {
                                temp_name = String.format("%s [%s]", tmpkontakt.getName(), tmpkontakt.getZusatz());
                            }

                            tablelayout.addView(createKontaktDetailHeaderRow(getResources().getColor(R.color.status_ja), temp_name), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tablelayout.addView(createTrenner(), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    // NEIN
                    for (int i = 0; i < current_event.kontakte.size(); i++) {
                        Kontakte tmpkontakt = current_event.kontakte.get(i);

                        if (tmpkontakt.get_FeedBack_Group_No()) {
                            tmpkontakt.set_Moved_To_FeedBack_Group();

                            String temp_name = "";
                            if (tmpkontakt.getZusatz().equals("")) {
                                temp_name = tmpkontakt.getName();
                            } else {
                                temp_name = String.format("%s [%s]", tmpkontakt.getName(), tmpkontakt.getZusatz());
                            }

                            tablelayout.addView(createKontaktDetailHeaderRow(getResources().getColor(R.color.status_nein), temp_name), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tablelayout.addView(createTrenner(), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }


                    // unbekannt
                    for (int i = 0; i < current_event.kontakte.size(); i++) {
                        Kontakte tmpkontakt = current_event.kontakte.get(i);


                        if (tmpkontakt.get_FeedBack_Group_Unknown()) {
                            tmpkontakt.set_Moved_To_FeedBack_Group();
                            String temp_name = "";
                            if (tmpkontakt.getZusatz().equals(""))
                            {
                                temp_name = tmpkontakt.getName();
                            }
                            else
                            {
                                temp_name = String.format("%s [%s]", tmpkontakt.getName(), tmpkontakt.getZusatz());
                            }

                            tablelayout.addView(createKontaktDetailHeaderRow(getResources().getColor(R.color.status_unbekannt), temp_name), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tablelayout.addView(createTrenner(), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }


                    //wenn noch was da ist

                    for (int i = 0; i < current_event.kontakte.size(); i++) {
                        Kontakte tmpkontakt = current_event.kontakte.get(i);
                        // Contacts that no yes, no or unknown pass has placed end up here, shown
                        // in the unknown colour.
                        if (tmpkontakt.get_Moved_To_FeedBack_Group() == false) {

                            String temp_name = "";
                            if (tmpkontakt.getZusatz().equals(""))
                            {
                                temp_name = tmpkontakt.getName();
                            }
                            else
                            {
                                temp_name = String.format("%s [%s]", tmpkontakt.getName(), tmpkontakt.getZusatz());
                            }

                            tablelayout.addView(createKontaktDetailHeaderRow(getResources().getColor(R.color.status_unbekannt), temp_name), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tablelayout.addView(createTrenner(), new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }

                // *************     Bottom Button für Feedback an Zentrale  ****************************
                if (current_event.get_send_Feedback()) {
                    // The feedback button appears only when the event allows sending feedback. A
                    // click passes kdnr, message, eventuid, lat and long to
                    // FeedbackDialogActivity.createDialogIntent. A later FEEDBACK_SENT broadcast
                    // closes this page through br_feedback_sent.
                    Button button = new Button(this);
                    button.setText(R.string.txt_feedback_refresh_button);
                    button.setTag(mypid);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            Button tmpbutton = ((Button)v);
                            tmpbutton.setClickable(false);
                            Log.d(UebersichtActivity.class.getName(), "aktualisieren -> Rückmeldung");
                            // Posting to the main looper runs the dialog request on a later turn
                            // of the main loop, after this handler returns. Errors there are
                            // logged through Log and logError.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("UI thread", "I am the UI thread");

                                    try {

                                        Intent temp_intent = new Intent();
                                        // current_event is final so the Runnable can capture it;
                                        // its values are read when the Runnable runs, not when the
                                        // button was built.
                                        temp_intent.putExtra("kdnr", current_event.getKDNR());
                                        temp_intent.putExtra("message", current_event.getText());
                                        temp_intent.putExtra("eventuid", current_event.getUid());
                                        temp_intent.putExtra("lat", current_event.getLat());
                                        temp_intent.putExtra("long", current_event.getLng());

                                        FeedbackDialogActivity.createDialogIntent(10, temp_intent, getBaseContext());

                                        Log.d(getClass().getName(), "aktualisieren -> Rückmeldung DONE");

                                    } catch (Exception e) {
                                        Log.d(getClass().getName(), "button_feedback.click Error:" + e.getMessage());
                                        logError("button_feedback.click Exception:" + e.getMessage());
                                    }
                                }
                            });

                           tmpbutton.setClickable(true);

                        }
                    });

                    TableRow tmp_tr = new TableRow(this);
                    tmp_tr.setPadding(20, 20, 20, 40);
                    tmp_tr.addView(button);
                    tmp_tr.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);

                    tablelayout.addView(tmp_tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
        }
        catch (Exception e)
        {
            Log.d(getClass().getName(), "Exception:"+e.getMessage());
            logError("Exception:"+e.getMessage());
        }
    }
}
