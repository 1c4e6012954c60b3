/*
 * Shows a form for creating or changing an appointment and sends the result as a JSON request
 * through a local broadcast. onCreate loads the layout and fills five spinners: groups from
 * PowerAlarm.terminpflege, 367 days starting today, 96 quarter-hour slots, 21 durations and six
 * release-day options. Each spinner's listener copies the chosen item into a field. show() picks
 * insert or update mode from termin_id and, in update mode, copies the matching entry of
 * PowerAlarm.termine into the widgets. Both buttons merge the date and time fields into begin and
 * end, read text and checkboxes through read_new_data, and broadcast action termin_insert or
 * termin_update.
 */
package de.zalreza.poweralarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class TerminEditDialog extends Dialog implements
        android.view.View.OnClickListener{

    Context mContext;

    public TerminEditDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Each button gets its own anonymous listener in onCreate, so this method does nothing but
     * log.
     */
    @Override
    public void onClick(View v) {
        Log.d(this.getClass().getName(),"onClick");
    }

    private Button btn_insert,btn_update;
    private TableRow tr_button_insert,tr_button_update;

    /**
     * An empty string selects insert mode in show(); any other value selects update mode and is
     * sent as "id". It must be assigned before show() is called.
     */
    public String termin_id = "";
    private String termin_gruppenid;
    private String termin_titel;
    /**
     * The date spinner stores midnight of the chosen day in termin_datum. The time spinner stores
     * a slot on today's date in termin_uhrzeit, and only its hour and minute are used when
     * sending.
     */
    private Date termin_datum,termin_uhrzeit;
    private String termin_nachricht;
    private String termin_ort;
    private boolean termin_feedback;
    /**
     * Days until release. A value of 0 from the spinner is turned into 500 before it is sent.
     */
    private Integer termin_freigabe_days;
    /**
     * Length of the appointment in minutes; it is added to the begin time to get the end time.
     */
    private Integer termin_dauer;
    private boolean termin_erinnerung_1h;
    private boolean termin_erinnerung_24h;
    private boolean termin_erinnerung_48h;
    private EditText edt_titel,edt_nachricht,edt_ort;
    private Spinner sp_gruppe,sp_datum,sp_uhrzeit,sp_dauer,sp_freigabe_days;
    private CheckBox cb_feedback,cb_reminder_1h,cb_reminder_24h,cb_reminder_48h;

    private SpinAdapterTerminGruppe adapter_gruppe;
    private SpinAdapterTerminDatum adapter_datum;
    private SpinAdapterTerminUhrzeit adapter_uhrzeit;
    private SpinAdapterTerminDauer adapter_dauer;
    private SpinAdapterTerminFreigabeDays adapter_freigabe_days;

    /**
     * Spinner values already sit in their fields through the listeners, so only text fields and
     * checkboxes are read here. The checkboxes are read without a null check, so this must run
     * after onCreate has found the views.
     */
    private void read_new_data()
    {   //Änderungen in Editfelder übernehmen
        if (edt_titel != null)
        {
            termin_titel = edt_titel.getText().toString();
        }
        if (edt_nachricht != null)
        {
            termin_nachricht = edt_nachricht.getText().toString();
        }
        if (edt_ort != null)
        {
            termin_ort = edt_ort.getText().toString();
        }

        termin_feedback = this.cb_feedback.isChecked();
        termin_erinnerung_1h = this.cb_reminder_1h.isChecked();
        termin_erinnerung_24h = this.cb_reminder_24h.isChecked();
        termin_erinnerung_48h = this.cb_reminder_48h.isChecked();
    }

    @Override
    public void show(){
        // On the first call, Dialog.show() runs onCreate, which finds every view and adapter used
        // below. It therefore has to come before any widget access.
        super.show();

        if(termin_id.contentEquals(""))
        {
            this.setTitle(R.string.txt_termin_title_insert);
            //Update Button Zeile ausblenden
            tr_button_update.setVisibility(View.GONE);
            //Standard-Auswahl "Feedback erforderlich" ist ja
            this.cb_feedback.setChecked(true);
            //Standard-Auswahl "Alle Erinnerungen" ist ja
            this.cb_reminder_1h.setChecked(true);
            this.cb_reminder_24h.setChecked(true);
            this.cb_reminder_48h.setChecked(true);
        }
        else
        {
            this.setTitle(R.string.txt_termin_title_update);

            // If no entry has this id, the widgets are filled from a new TerminData. If several
            // entries share the id, the loop keeps the last one.
            TerminData term = new TerminData();
            //Insert Button Zeile ausblenden
            tr_button_insert.setVisibility(View.GONE);
            //Bestehenden Termin laden
            for (int cnt = 0;cnt < PowerAlarm.termine.size();cnt++)
            {
                if(PowerAlarm.termine.get(cnt).get_id().contentEquals(termin_id))
                {
                    term = PowerAlarm.termine.get(cnt);
                }
            }
            //enthaltene Daten in Felder übernehmen
            this.edt_titel.setText(term.get_titel());
            this.edt_nachricht.setText(term.get_nachricht());
            this.edt_ort.setText(term.get_ort());
            this.termin_datum = term.get_date_begin();
            // The time field gets the full begin date as well, because hour and minute are later
            // taken from it.
            this.termin_uhrzeit = term.get_date_begin();
            this.termin_dauer = term.get_dauer();
            this.termin_freigabe_days = term.get_freigabe_days();
            this.termin_gruppenid = term.get_gruppen_id();
            Log.d(this.getClass().getName(),"termin_dauer:"+this.termin_dauer.toString());
            this.cb_feedback.setChecked(term.get_feedback()==1);
            this.cb_reminder_1h.setChecked(term.get_reminder_1h());
            this.cb_reminder_24h.setChecked(term.get_reminder_24h());
            this.cb_reminder_48h.setChecked(term.get_reminder_48h());
            //Felder auf aktuelle Werte setzen
            Calendar cal_datum = Calendar.getInstance();
            cal_datum.setTime(term.get_date_begin());
            cal_datum.set(Calendar.MINUTE, 0);
            cal_datum.set(Calendar.SECOND, 0);
            cal_datum.set(Calendar.HOUR_OF_DAY, 0);
            //aktuelle Werte setzen
            this.sp_datum.setSelection(this.adapter_datum.setDatum(this.termin_datum));
            this.sp_uhrzeit.setSelection(this.adapter_uhrzeit.setUhrzeit(this.termin_uhrzeit));
            this.sp_dauer.setSelection(this.adapter_dauer.setDauer(this.termin_dauer));
            this.sp_freigabe_days.setSelection(this.adapter_freigabe_days.setFreigabe(this.termin_freigabe_days));
            //Wenn Termin schon freigegeben, dann kann Freigabe-Datum nicht mehr geändert werden
            if(term.get_freigabe())
            {
                this.sp_freigabe_days.setEnabled(false);
            }
            this.sp_gruppe.setSelection(this.adapter_gruppe.setGruppe(this.termin_gruppenid));
            // The group cannot be changed on an existing appointment, so its spinner is locked.
            this.sp_gruppe.setEnabled(false);
        }
    }
        /**
         * The view lookups come after the button listeners. This works because the listeners read
         * the views only when clicked.
         */
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.termin_edit);

            tr_button_insert = (TableRow) findViewById(R.id.tr_termin_edit_btn_insert);
            tr_button_update = (TableRow) findViewById(R.id.tr_termin_edit_btn_update);


            this.btn_insert = (Button) findViewById(R.id.btn_termin_new);
            this.btn_update = (Button) findViewById(R.id.btn_termin_update);

            // Begin and end are computed when the button is pressed. The text and checkbox values
            // are read only after the user answers JA.
            this.btn_insert.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Stunden/Minuten aber auch Datum aus den Daten ermitteln
                    Calendar cal_uhrzeit = Calendar.getInstance();
                    cal_uhrzeit.setTime(termin_uhrzeit);
                    int std = cal_uhrzeit.get(Calendar.HOUR_OF_DAY);
                    int min = cal_uhrzeit.get(Calendar.MINUTE);
                    //Startzeitpunkt ermitteln
                    final Calendar cal_begin = Calendar.getInstance();
                    //Endzeitpunkt ermitteln
                    final Calendar cal_end = Calendar.getInstance();
                    //Datum ohne Zeit ermitteln
                    cal_begin.setTime(termin_datum);
                    // Begin = selected day with the hours and minutes of the chosen slot set.
                    // For example, slot 19:00 on the 3rd gives 3rd 19:00:00, and a duration of 120
                    // min gives an end of 21:00.
                    cal_begin.set(Calendar.SECOND, 0);
                    cal_begin.set(Calendar.HOUR_OF_DAY, std);
                    cal_begin.set(Calendar.MINUTE, min);
                    cal_end.setTime(cal_begin.getTime());
                    // Minutes can span days. For example, a duration of 1440 added to 3rd 19:00
                    // gives 4th 19:00.
                    cal_end.add(Calendar.MINUTE, termin_dauer);
                    //Sicherheitsabfrage erzeugen
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    String txt_message = "Termin erstellen?";
                    // The field is changed before the user answers. After NEIN it stays 500, so
                    // pressing the button again shows the plain question and sends 500.
                    if (termin_freigabe_days==0)
                    {
                        termin_freigabe_days = 500;
                        txt_message = "Termin\nmit sofortiger Freigabe\nerstellen?";
                    }
                    builder.setMessage(txt_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton("JA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Termin einfügen
                                    //sicherstellen, dass alle aktuellen Daten vom Screen übernommen werden
                                    read_new_data();
                                    try {

                                        JSONObject send_data = new JSONObject();

                                        String datenstring;
                                        send_data.put("action", "termin_insert");
                                        send_data.put("gruppenid", termin_gruppenid);
                                        send_data.put("titel", termin_titel);
                                        send_data.put("nachricht", termin_nachricht);
                                        send_data.put("ort", termin_ort);
                                        // DateFormat formats the Calendar in the device's local
                                        // time zone with a 24-hour clock.
                                        send_data.put("begindate", DateFormat.format("yyyy-MM-dd HH:mm:ss", cal_begin));
                                        send_data.put("enddate", DateFormat.format("yyyy-MM-dd HH:mm:ss", cal_end));
                                        send_data.put("freigabe_days",termin_freigabe_days);
                                        // The feedback and reminder keys are added only when their
                                        // option is on. A missing key is how "off" is sent.
                                        if(termin_feedback)
                                        {
                                            send_data.put("feedback",1);
                                        }
                                        if(termin_erinnerung_1h)
                                        {
                                            send_data.put("reminder_1h",1);
                                        }
                                        if(termin_erinnerung_24h)
                                        {
                                            send_data.put("reminder_24h",1);
                                        }
                                        if(termin_erinnerung_48h)
                                        {
                                            send_data.put("reminder_48h",1);
                                        }
                                        datenstring = send_data.toString();
                                        // The JSON travels as a string extra under
                                        // PARAMETER_ACTION. LocalBroadcastManager delivers it only
                                        // to receivers in this app's process.
                                        Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                                        intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", datenstring);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                    } catch (Exception e) {
                                        // A failure is only logged, and the dialogs below are
                                        // still closed, so the user gets no notice.
                                        Log.e(this.getClass().getName(), "send_insert Error:" + e.getMessage());
                                    }
                                    // The confirmation closes first, then the edit dialog itself.
                                    dialog.cancel();
                                    TerminEditDialog.this.dismiss();
                                }
                            });
                    builder.setNegativeButton("NEIN",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // NEIN closes only the confirmation and leaves the edit form
                                    // open with its values.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            });
            //Bei update wird die action "termin_update" ohne Rückfrage gesendet
            this.btn_update.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Termin ändern
                    //sicherstellen, dass alle aktuellen Daten vom Screen übernommen werden
                    read_new_data();

                    //Stunden/Minuten aber auch Datum aus den Daten ermitteln
                    Calendar cal_uhrzeit = Calendar.getInstance();
                    // The update path reads the screen fields first; a release of 0 days is sent as
                    // 500, as on insert.
                    if (termin_freigabe_days == 0) termin_freigabe_days = 500;
                    // Unlike insert, this path reads the screen values before building the times.
                    cal_uhrzeit.setTime(termin_uhrzeit);
                    int std = cal_uhrzeit.get(Calendar.HOUR_OF_DAY);
                    int min = cal_uhrzeit.get(Calendar.MINUTE);
                    //Startzeitpunkt ermitteln
                    final Calendar cal_begin = Calendar.getInstance();
                    //Endzeitpunkt ermitteln
                    final Calendar cal_end = Calendar.getInstance();
                    //Datum ohne Zeit ermitteln
                    cal_begin.setTime(termin_datum);
                    cal_begin.set(Calendar.SECOND, 0);
                    cal_begin.set(Calendar.HOUR_OF_DAY, std);
                    cal_begin.set(Calendar.MINUTE, min);
                    cal_end.setTime(cal_begin.getTime());
                    cal_end.add(Calendar.MINUTE, termin_dauer);

                    try {

                        JSONObject send_data = new JSONObject();

                        String datenstring;
                        send_data.put("action", "termin_update");
                        // The id tells the receiver which existing appointment the changed fields
                        // belong to.
                        send_data.put("id",termin_id);
                        send_data.put("gruppenid", termin_gruppenid);
                        send_data.put("titel", termin_titel);
                        send_data.put("nachricht", termin_nachricht);
                        send_data.put("ort", termin_ort);
                        send_data.put("begindate", DateFormat.format("yyyy-MM-dd HH:mm:ss", cal_begin));
                        send_data.put("enddate", DateFormat.format("yyyy-MM-dd HH:mm:ss", cal_end));
                        send_data.put("freigabe_days", termin_freigabe_days);
                        if(termin_feedback)
                        {
                            send_data.put("feedback",1);
                        }
                        if(termin_erinnerung_1h)
                        {
                            send_data.put("reminder_1h",1);
                        }
                        if(termin_erinnerung_24h)
                        {
                            send_data.put("reminder_24h",1);
                        }
                        if(termin_erinnerung_48h)
                        {
                            send_data.put("reminder_48h",1);
                        }
                        datenstring = send_data.toString();
                        Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                        intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", datenstring);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "send_update Error:" + e.getMessage());
                    }
                    // The edit dialog closes whether or not building the JSON succeeded.
                    TerminEditDialog.this.dismiss();
                }
            });
        this.edt_titel = (EditText)findViewById(R.id.et_termin_edit_detail_titel);
        this.edt_nachricht = (EditText)findViewById(R.id.et_termin_edit_detail_nachricht);
        this.edt_ort = (EditText)findViewById(R.id.et_termin_edit_detail_ort);
        this.sp_gruppe = (Spinner) findViewById(R.id.spinner_termin_edit_gruppe);
        this.sp_datum = (Spinner)findViewById(R.id.spinner_termin_edit_datum);
        this.sp_uhrzeit = (Spinner)findViewById(R.id.spinner_termin_edit_uhrzeit);
        this.sp_dauer = (Spinner)findViewById(R.id.spinner_termin_edit_dauer);
        this.sp_freigabe_days = (Spinner)findViewById(R.id.spinner_termin_edit_freigabe_days);
        this.cb_feedback = (CheckBox)findViewById(R.id.cb_termin_edit_feedback);
        this.cb_reminder_1h = (CheckBox)findViewById(R.id.cb_termin_edit_reminder_1h);
        this.cb_reminder_24h = (CheckBox)findViewById(R.id.cb_termin_edit_reminder_24h);
        this.cb_reminder_48h = (CheckBox)findViewById(R.id.cb_termin_edit_reminder_48h);

        //Listen für die Spinner-Auswahl
        final ArrayList<Date> listDatum = new ArrayList<>();
        // Each list is built once per onCreate and handed to its adapter.
        final ArrayList<Date> listUhrzeit = new ArrayList<>();
        final ArrayList<Integer> listDauer = new ArrayList<>();
        final ArrayList<Integer> listFreigabeDays = new ArrayList<>();

        //Spinner für Gruppen-Auswahl
        adapter_gruppe = new SpinAdapterTerminGruppe(
                mContext, R.layout.spinner_datum, PowerAlarm.terminpflege);
        sp_gruppe.setAdapter(adapter_gruppe);
        sp_gruppe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's items are TerminGruppe objects, so the cast gives access to the
                // group id.
                TerminGruppe curr_gruppe = (TerminGruppe)adapter_gruppe.getItem(i);
                termin_gruppenid = curr_gruppe.getId();
                adapter_gruppe.selectedItem = i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                termin_gruppenid = "";
            }
        });
        //zunächst die erste Gruppe auswählen
        sp_gruppe.setSelection(0);

        //derzeit 366 Tage voraus setzen als Auswahl
        Date datum_basis = new Date();
        Calendar cal_datum = Calendar.getInstance();
        // The loop runs with an inclusive bound from 0 to 366. That gives 367 entries, today
        // through today plus 366 days.
        for (int cnt_tage=0;cnt_tage<=366;cnt_tage++)
        {
            // Each pass starts again from datum_basis rather than adding to the previous value.
            // Calendar.add rolls over month and year ends, so 31 + 1 gives the 1st of the next
            // month.
            cal_datum.setTime(datum_basis);
            cal_datum.set(Calendar.MINUTE, 0);
            cal_datum.set(Calendar.SECOND, 0);
            cal_datum.set(Calendar.HOUR_OF_DAY, 0);
            //Anzahl Tage aufaddieren, mindestens "heute"
            cal_datum.add(Calendar.DAY_OF_MONTH,cnt_tage);
            listDatum.add(cal_datum.getTime());
        }
        adapter_datum = new SpinAdapterTerminDatum(mContext, R.layout.spinner_datum,listDatum);
        sp_datum.setAdapter(adapter_datum);
        sp_datum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                termin_datum = (Date) adapter_datum.getItem(i);
                adapter_datum.selectedItem = i;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                termin_datum = null;
            }
        });
        // Position 2 is the day after tomorrow, the default date for a new appointment.
        sp_datum.setSelection(2);

        //Uhrzeit wird mit 15Min-Intervall angeboten
        for (int cnt_viertelstunde = 0;cnt_viertelstunde<96;cnt_viertelstunde++)
        {
            // 96 slots of 15 minutes cover 1440 minutes, one day. Slot i is i*15 minutes after
            // midnight, for example slot 5 is 01:15.
            cal_datum.setTime(datum_basis);
            //Uhrzeit auf 00:00:00 setzen
            cal_datum.set(Calendar.HOUR_OF_DAY,0);
            cal_datum.set(Calendar.MINUTE,0);
            cal_datum.set(Calendar.SECOND,0);
            //Anzahl Viertelstunden aufaddieren, ab "00:00:00"
            cal_datum.add(Calendar.MINUTE,cnt_viertelstunde*15);
            listUhrzeit.add(cal_datum.getTime());
        }
        adapter_uhrzeit = new SpinAdapterTerminUhrzeit(mContext, R.layout.spinner_datum,listUhrzeit);
        sp_uhrzeit.setAdapter(adapter_uhrzeit);
        sp_uhrzeit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                termin_uhrzeit = (Date) adapter_uhrzeit.getItem(i);
                adapter_uhrzeit.selectedItem = i;
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                termin_uhrzeit = null;
            }
        });
        // Position 76 is 76*15 = 1140 minutes, which is 19:00.
        sp_uhrzeit.setSelection(76);

        //Dauer: 30min, 1h, 1,5h, 2h, 3h, 4h, 5h, 6h, 7h, 8h, 9h, 10h, 11h, 12h, 1 Tag,2Tage...7Tage
        listDauer.add(30);
        listDauer.add(60);
        listDauer.add(90);
        listDauer.add(120);
        // Adds 180 to 720 minutes, ten entries. The next loop adds 1440 to 10080 minutes, seven
        // entries, for 21 entries in all.
        for (int cnt_stunden=3;cnt_stunden<=12;cnt_stunden++)
        {
            listDauer.add(cnt_stunden*60);
        }
        for (int cnt_tage=1;cnt_tage<=7;cnt_tage++)
        {
            listDauer.add(cnt_tage*24*60);
        }
        adapter_dauer = new SpinAdapterTerminDauer(mContext, R.layout.spinner_datum,listDauer);
        sp_dauer.setAdapter(adapter_dauer);
        sp_dauer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                termin_dauer = (Integer) adapter_dauer.getItem(i);
                adapter_dauer.selectedItem = i;
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to 240 minutes, the 4-hour entry of the list.
                termin_dauer = 240;
            }
        });
        // Position 3 is 120 minutes, the default duration.
        sp_dauer.setSelection(3);

        //FreigabeDays: immer folgendes zur Wahl stellen
        //0 (sofort),7,14,30,60,90
        listFreigabeDays.add(0);
        listFreigabeDays.add(7);
        listFreigabeDays.add(14);
        listFreigabeDays.add(30);
        listFreigabeDays.add(60);
        listFreigabeDays.add(90);
        adapter_freigabe_days = new SpinAdapterTerminFreigabeDays(mContext, R.layout.spinner_datum,listFreigabeDays);
        sp_freigabe_days.setAdapter(adapter_freigabe_days);
        sp_freigabe_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                termin_freigabe_days = (Integer) adapter_freigabe_days.getItem(i);
                adapter_freigabe_days.selectedItem = i;
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                termin_freigabe_days = 14;
            }
        });
        // Position 2 is 14 days, the same value that onNothingSelected falls back to.
        sp_freigabe_days.setSelection(2);
    }
}
