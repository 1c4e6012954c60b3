package de.zalreza.poweralarm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter for the days before an appointment on which it is released. 0 means an
 * immediate release ("sofort"), which TerminEditDialog stores as 500.
 */
public class SpinAdapterTerminFreigabeDays extends ArrayAdapter<Integer> {

    // Your sent context
    private Context context;
    private ArrayList<Integer> values;
    /**
     * -1 means no row is highlighted. The caller sets this field directly.
     */
    int selectedItem = -1;
    /**
     * Field initialisers run after super(), so getContext() already returns the adapter's context
     * here.
     */
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    public SpinAdapterTerminFreigabeDays(Context context, int textViewResourceId, ArrayList<Integer> integers) {
        super(context,textViewResourceId, integers);
        this.context = context;
        this.values = integers;
    }

    /**
     * Follows the list given to the constructor, so changes to that list show after
     * notifyDataSetChanged.
     */
    public int getCount() {
        return values.size();
    }

    /**
     * Position of the given days, or -1 when they are not offered. The stored 500 (immediate
     * release) selects 0. A null value throws.
     */
    public Integer setFreigabe(Integer freigabe_days) {
        if (freigabe_days == 500)
            freigabe_days = 0;
        for (int i=0; i<values.size();i++){
            // Compared by their text, which matches exactly the equal numbers.
            if (values.get(i).toString().contentEquals(freigabe_days.toString()))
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
        View row = getCustomView(position, convertView, parent);
        // Only the open drop-down marks selectedItem; the closed spinner shows its row plain.
        if(position == selectedItem){
            row.setBackgroundColor(Color.LTGRAY);   //this is the selected item
        }else{
            row.setBackgroundColor(Color.WHITE);
        }
        return row;
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.spinner_datum, parent, false);
        String text;

        // 0 shows as "sofort", any other n as "n Tage vorher"; 3 gives "3 Tage vorher".
        if (values.get(position) == 0)
            text = "sofort";
        else
            text = values.get(position).toString()+" Tage vorher";

        TextView label = (TextView) row.findViewById(R.id.text);
        label.setText(text);

        return row;
    }
}
