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
 * Spinner adapter for appointment groups. Each group shows its name, with "[KDNR] " in front when
 * the group's KDNR flag is set.
 */
public class SpinAdapterTerminGruppe extends ArrayAdapter<TerminGruppe> {

    // Your sent context
    private Context context;
    private ArrayList<TerminGruppe> values;
    /**
     * -1 means no row is highlighted. The caller sets this field directly.
     */
    int selectedItem = -1;
    /**
     * Field initialisers run after super(), so getContext() already returns the adapter's context
     * here.
     */
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    public SpinAdapterTerminGruppe(Context context, int textViewResourceId, ArrayList<TerminGruppe> gruppen) {
        super(context, textViewResourceId, gruppen);
        this.context = context;
        this.values = gruppen;
    }

    /**
     * Follows the list given to the constructor, so changes to that list show after
     * notifyDataSetChanged.
     */
    public int getCount() {
        return values.size();
    }

    /**
     * Position of the group with this id, or -1 when none has it. A null id throws.
     */
    public Integer setGruppe(String gruppenid) {
        for (int i=0; i<values.size();i++){
            // If ids repeat, the first match wins.
            if (values.get(i).getId().contentEquals(gruppenid))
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
        TerminGruppe gruppe = values.get(position);

        TextView label = (TextView) row.findViewById(R.id.text);
        // A group Nord with KDNR 12 shows as "[12] Nord" when the flag is set, otherwise as
        // "Nord".
        if (gruppe.get_show_KDNR())
            label.setText("["+gruppe.getKDNR()+"] "+gruppe.getName());
        else
            label.setText(gruppe.getName());

        return row;
    }
}
