/*
 * Shows a dialog for one vehicle: three text rows built from the Fms object's getBezeichnung,
 * getStatus and getDatum values, followed by one colored button for each FMS status that the
 * KundenNr object enables. Callers must pass both objects through setFahrzeug and setKunde before
 * the dialog is shown, because onCreate reads them. A button click puts the chosen status number,
 * the vehicle id and the customer number into a local broadcast with action ACTION_SET_FMS, then
 * closes the dialog. Each button's text is white or black, chosen from a weighted brightness of
 * its background color.
 */
package de.zalreza.poweralarm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FahrzeugStatusDialog extends Dialog implements View.OnClickListener
{
    private static Integer margin_left = 15;
    /**
     * Both stay null until setFahrzeug and setKunde run, and onCreate and onClick dereference them
     * without a check.
     */
    private Fms _fms;
    private KundenNr _kunde;
    /**
     * Context passed to the constructor; onClick uses it to look up the LocalBroadcastManager
     * instance.
     */
    Context mContext;

    public FahrzeugStatusDialog(final Context context)
    {
        super(context);
        this.mContext = context;
    }

    /**
     * Weighted root-mean-square of the RGB channels. The weights sum to 1.0, so the result ranges
     * from 0 for black to 255 for white, and alpha is ignored.
     */
    private double PerceivedBrightness(int color)
    {
        // Example: pure red 0xFFFF0000 gives sqrt(255*255*0.241), about 125.2, which is below the
        // 127 cutoff used in onCreate, so its button gets white text; pure green gives about 212
        // and gets black text.
        return Math.sqrt(Color.red(color)*Color.red(color)*.241 + Color.green(color)*Color.green(color)*.691 + Color.blue(color)*Color.blue(color)*.068);
    }

    /** Builds the vehicle info rows and one button per enabled FMS status. */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TableRow tr;
        TextView tv;
        Button b;
        // The whole layout is built in code and rows appear in the order they are added, so the
        // three info rows come first and the status buttons follow in ascending status order.
        TableLayout tl = new TableLayout(this.getContext());
        tl.setBackgroundResource(R.color.lightgreyColor);

        // Bezeichnung
        tv = new TextView(this.getContext());
        // String concatenation turns a null value from the getter into the text null instead of
        // throwing.
        tv.setText("Bezeichnung: " + this._fms.getBezeichnung());
        tv.setTextAppearance(R.style.fahrzeugText);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(20,0,20,0);

        tr = new TableRow(this.getContext());
        tr.setPadding(0,5,0,5);
        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tr.addView(tv);
        tl.addView(tr);

        // status
        tv = new TextView(this.getContext());
        tv.setText("Status: " + this._fms.getStatus());
        tv.setTextAppearance(R.style.fahrzeugText);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(20,0,20,0);
        tr = new TableRow(this.getContext());
        tr.setPadding(0,5,0,5);
        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tr.addView(tv);
        tl.addView(tr);

        // datum
        tv = new TextView(this.getContext());
        tv.setText("vom: " + this._fms.getDatum());
        tv.setTextAppearance(R.style.fahrzeugText);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(20,0,20,0);
        tr = new TableRow(this.getContext());
        tr.setPadding(0,5,0,5);
        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tr.addView(tv);
        tl.addView(tr);

        // Button Status 1
        if (this._kunde.get_set_fms_status_1())
        {
            // Each button block runs only when the matching customer flag is true. The tag stores
            // the status number as an Integer, which onClick reads back, and the dialog itself is
            // the click listener.
            b = new Button(this.getContext());
            b.setText("Status 1");
            b.setTag(1);
            b.setBackgroundColor(this._kunde.get_layout_color_status_1());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            // Backgrounds below 127 on the brightness scale get white text and all others get
            // black, which keeps the label readable; PerceivedBrightness has worked values.
            if (PerceivedBrightness(this._kunde.get_layout_color_status_1()) < 127) {
                b.setTextColor(Color.WHITE);
            }
            else {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,5);
            tr.addView(b);
            tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr);
        }

        // Button Status 2
        if (this._kunde.get_set_fms_status_2())
        {
            b = new Button(this.getContext());
            b.setText("Status 2");
            b.setTag(2);
            b.setBackgroundColor(this._kunde.get_layout_color_status_2());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_2()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,5);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Button Status 3
        if (this._kunde.get_set_fms_status_3())
        {
            b = new Button(this.getContext());
            b.setText("Status 3");
            b.setTag(3);
            b.setBackgroundColor(this._kunde.get_layout_color_status_3());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_3()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,5);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Button Status 4
        if (this._kunde.get_set_fms_status_4())
        {
            b = new Button(this.getContext());
            b.setText("Status 4");
            b.setTag(4);
            b.setBackgroundColor(this._kunde.get_layout_color_status_4());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_4()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,5);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Button Status 6
        if (this._kunde.get_set_fms_status_6())
        {
            b = new Button(this.getContext());
            b.setText("Status 6");
            b.setTag(6);
            b.setBackgroundColor(this._kunde.get_layout_color_status_6());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_6()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            // Rows for statuses 6 to 9 use 15 pixels of bottom padding instead of 5.
            tr.setPadding(10,5,10,15);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Button Status 7
        if (this._kunde.get_set_fms_status_7())
        {
            b = new Button(this.getContext());
            b.setText("Status 7");
            b.setTag(7);
            b.setBackgroundColor(this._kunde.get_layout_color_status_7());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_7()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,15);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Button Status 8
        if (this._kunde.get_set_fms_status_8())
        {
            b = new Button(this.getContext());
            b.setText("Status 8");
            b.setTag(8);
            b.setBackgroundColor(this._kunde.get_layout_color_status_8());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_8()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,15);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Button Status 9
        if (this._kunde.get_set_fms_status_9())
        {
            b = new Button(this.getContext());
            b.setText("Status 9");
            b.setTag(9);
            b.setBackgroundColor(this._kunde.get_layout_color_status_9());
            b.setTextAppearance(R.style.fahrzeugText);
            b.setOnClickListener(this);
            if (PerceivedBrightness(this._kunde.get_layout_color_status_9()) < 127)
            {
                b.setTextColor(Color.WHITE);
            }
            else
            {
                b.setTextColor(Color.BLACK);
            }

            tr = new TableRow(this.getContext());
            tr.setPadding(10,5,10,15);
            tr.addView(b);
            tr.setGravity(Gravity.TOP | Gravity.CENTER);
            tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The table becomes the dialog's only content view, rebuilt each time onCreate runs.
        this.setContentView(tl);
    }

    @Override
    public void onClick(View v)
    {
        // The unboxing cast assumes the clicked view carries an Integer tag, which is true of
        // every button created in onCreate. With tag 3, for example, the broadcast carries the
        // string "3".
        int itag = (Integer) v.getTag();

        try
        {
            // LocalBroadcastManager delivers only to receivers registered with it in this process,
            // so a receiver for ACTION_SET_FMS must register through LocalBroadcastManager, not
            // Context.registerReceiver.
            Intent intent = new Intent("ACTION_SET_FMS");
            // The status is sent as a String, so receivers must read it with getStringExtra. The
            // vehicle id and customer number keep whatever types their getters return.
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_FMS_STATUS", Integer.toString(itag));
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_FMS_ID", this._fms.getId());
            intent.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", this._kunde.getKDNR());
            // Fire the broadcast with intent packaged
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        catch (Exception e)
        {
            // Any failure while building or sending the intent is only logged. The dialog still
            // closes, because dismiss follows the try block.
            Log.e(FahrzeugStatusDialog.this.getClass().getName(), "broadcast Error:" + e.getMessage());
        }
        this.dismiss();
    }

    /**
     * Must be called before the dialog is shown; the dialog stores the reference it is given.
     */
    public void setFahrzeug(Fms f)
    {
        this._fms = f;
    }

    /**
     * Supplies the flags, colors and customer number that onCreate and onClick read, and must
     * likewise be set before the dialog is shown.
     */
    public void setKunde(KundenNr d)
    {
        this._kunde = d;
    }
}
