/*
 * Spinner adapter over a list of dates. The closed spinner and the dropdown both show each entry
 * as "dd.MM.yyyy, E", that is day, month, year and the weekday abbreviation. The dropdown also
 * paints the row at selectedItem light grey and the other rows white. setDatum maps a date to the
 * index of the entry on the same day, so a caller can preselect it.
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

public class SpinAdapterTerminDatum extends ArrayAdapter<Date> {

    // Your sent context
    private Context context;
    private ArrayList<Date> values;
    /**
     * Index highlighted in the dropdown. It starts at -1, which matches no row, and nothing in
     * this class changes it.
     */
    int selectedItem = -1;
    /**
     * Field initializers run after the ArrayAdapter constructor returns, so getContext already
     * holds the passed context here.
     */
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    public SpinAdapterTerminDatum(Context context, int textViewResourceId, ArrayList<Date> values) {
        super(context,textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    /**
     * The query and each entry are both cut to midnight in the default time zone before comparing,
     * so an entry at 08:15 matches a query at 23:40 of the same day. The first match wins, and -1
     * means no entry falls on that day.
     */
    public Integer setDatum(Date datum) {
        Calendar calNeu = Calendar.getInstance();
        calNeu.setTime(datum);
        calNeu.set(Calendar.MINUTE,0);
        calNeu.set(Calendar.SECOND,0);
        calNeu.set(Calendar.HOUR_OF_DAY,0);
        calNeu.set(Calendar.MILLISECOND,0);

        Calendar calVali = Calendar.getInstance();
        for (int i=0; i<values.size();i++){
            calVali.setTime(values.get(i));
            calVali.set(Calendar.MINUTE,0);
            calVali.set(Calendar.SECOND,0);
            calVali.set(Calendar.HOUR_OF_DAY,0);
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

        text = DateFormat.format("dd.MM.yyyy, E", values.get(position)).toString();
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

        text = DateFormat.format("dd.MM.yyyy, E", values.get(position)).toString();

        TextView label = (TextView) row.findViewById(R.id.text);
        label.setText(text);

        return row;
    }
}
