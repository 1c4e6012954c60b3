/*
 * Spinner adapter for TriggerGruppen. The closed spinner and its dropdown rows both come from
 * getCustomView, which inflates spinner_row. It fills a title with the group's short name,
 * optionally prefixed by its customer number, and a subtitle with the group's name. Count and
 * items are read straight from the list given to the constructor.
 */
package de.zalreza.poweralarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinAdapterGruppen extends ArrayAdapter<TriggerGruppen> {

    // Your sent context
    private Context context;
    private ArrayList<TriggerGruppen> arraylist;

    public SpinAdapterGruppen(Context context, int textViewResourceId, ArrayList<TriggerGruppen> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.arraylist = values;

    }

    public int getCount() {
        return arraylist.size();
    }

    @Override
    public TriggerGruppen getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflate the layout for dropdown row
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.spinner_row, parent, false);

        // With an empty list the row is returned with its layout's default text.
        if (arraylist.size() > 0) {
            TextView label = (TextView) row.findViewById(R.id.company);
            // With the flag set, KDNR "123" and Kuerzel "FW" show as "[123] FW"; without it, just
            // "FW".
            if (arraylist.get(position).get_show_KDNR())
                label.setText("["+arraylist.get(position).getKDNR()+"] "+arraylist.get(position).getKuerzel());
            else
                label.setText(arraylist.get(position).getKuerzel());

            TextView sub = (TextView) row.findViewById(R.id.sub);
            sub.setText(arraylist.get(position).getName());
        }

        return row;
    }

}
