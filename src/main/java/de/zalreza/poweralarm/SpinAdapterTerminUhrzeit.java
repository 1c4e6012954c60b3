/*
 * Spinner adapter over times of day held as Date values, shown as "HH:mm" in both the closed
 * spinner and the dropdown. In the dropdown the row at selectedItem is greyed. setUhrzeit looks up
 * the entry whose clock time equals a given one, so a caller can preselect it.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SpinAdapterTerminUhrzeit extends ArrayAdapter<Date> {

    // Your sent context
    private Context context;
    private ArrayList<Date> values;
    private DateFormat df = new DateFormat();
    /**
     * Dropdown row to highlight. It starts at -1, which highlights no row, and is not changed
     * within this class.
     */
    int selectedItem = -1;
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    public SpinAdapterTerminUhrzeit(Context context, int textViewResourceId, ArrayList<Date> values) {
        super(context,textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    /**
     * The date fields and milliseconds of the query and of each entry are overwritten with the
     * same values, so only hour, minute and second decide a match. A query of 14:30:00 on any day
     * matches an entry at 14:30:00 but not one at 14:30:05. Seconds count even though rows show
     * only hours and minutes. Returns the first match or -1.
     */
    public Integer setUhrzeit(Date datum) {
        Calendar calNeu = Calendar.getInstance();
        calNeu.setTime(datum);
        calNeu.set(Calendar.MILLISECOND,0);
        calNeu.set(Calendar.DATE,0);
        calNeu.set(Calendar.MONTH,0);
        calNeu.set(Calendar.YEAR,0);

        Calendar calVali = Calendar.getInstance();
        for (int i=0; i<values.size();i++){
            calVali.setTime(values.get(i));
            calVali.set(Calendar.DATE,0);
            calVali.set(Calendar.MONTH,0);
            calVali.set(Calendar.YEAR,0);
            calVali.set(Calendar.MILLISECOND,0);

            if (calVali.getTimeInMillis()==calNeu.getTimeInMillis())
                return i;
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
       View row = inflater.inflate(R.layout.spinner_datum, parent, false);

        String text;

        // 24-hour format, so a time of 9:05 in the evening shows as "21:05".
        text = DateFormat.format("HH:mm", values.get(position)).toString();

        TextView label = (TextView) row.findViewById(R.id.text);
        label.setText(text);
        if(position == selectedItem){
            row.setBackgroundColor(Color.LTGRAY);   //this is the selected item
        }else{
            row.setBackgroundColor(Color.WHITE);
        }
        return row;
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

       View row = inflater.inflate(R.layout.spinner_datum, parent, false);
        String text;

        text = DateFormat.format("HH:mm", values.get(position)).toString();

        TextView label = (TextView) row.findViewById(R.id.text);
        label.setText(text);

        return row;
    }
}
