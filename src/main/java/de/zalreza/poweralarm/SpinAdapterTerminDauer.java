/*
 * Spinner adapter over durations in minutes, each shown with a unit chosen by its size. The closed
 * spinner and the dropdown rows use the same text, and the dropdown also greys the row at
 * selectedItem. setDauer finds the index of a given duration so a caller can preselect it.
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

public class SpinAdapterTerminDauer extends ArrayAdapter<Integer> {

    // Your sent context
    private Context context;
    private ArrayList<Integer> values;
    private DateFormat df = new DateFormat();
    /**
     * Dropdown row to highlight. The start value -1 highlights none, and nothing in this class
     * changes it.
     */
    int selectedItem = -1;
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    public SpinAdapterTerminDauer(Context context, int textViewResourceId, ArrayList<Integer> integers) {
        super(context,textViewResourceId, integers);
        this.context = context;
        this.values = integers;
    }

    public int getCount() {
        return values.size();
    }

    /**
     * Matches by comparing decimal strings, which for Integer values gives the same result as
     * numeric equality. Returns the first hit or -1. A null argument throws on toString.
     */
    public Integer setDauer(Integer dauer) {
        for (int i=0; i<values.size();i++){
            if (values.get(i).toString().contentEquals(dauer.toString()))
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

        // Values up to 90 are shown as minutes, up to 720 as whole hours, and above that as whole
        // days, with fractions cut off. So 90 gives "90 Minuten", 150 gives "2 Stunden", 1440
        // gives "1 Tage" and 2880 gives "2 Tage".
        if (values.get(position)<=90)
        text = values.get(position).toString()+" Minuten";
        else
        if (values.get(position)<=12*60)
            text = (int)(values.get(position)/60.0)+" Stunden";
         else
            text = (int)((values.get(position)/60.0)/24.0)+" Tage";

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

        if (values.get(position)<=90)
            text = values.get(position).toString()+" Minuten";
        else
            if (values.get(position)<=12*60)
                text = (int)(values.get(position)/60.0)+" Stunden";
            else
                text = (int)((values.get(position)/60.0)/24.0)+" Tage";

        TextView label = (TextView) row.findViewById(R.id.text);
        label.setText(text);

        return row;
    }
}
