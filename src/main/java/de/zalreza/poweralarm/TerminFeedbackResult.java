/*
 * Holds the tally for one feedback option: its id, label, a count, and the member entries as
 * strings.
 */
package de.zalreza.poweralarm;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public class TerminFeedbackResult {
    private Integer _id=0;
    private String _bezeichnung = "";
    private Integer _anzahl = 0;
    private ArrayList<String> _memberlist;

    public TerminFeedbackResult(){
        _memberlist = new ArrayList<>();
    }

    /**
     * Appends each array element's toString() and keeps what is already in the list, so calling it
     * twice duplicates members. If an error occurs, it is logged and the entries added before it
     * remain.
     */
    public void set_members(JSONArray members) {
        try {
            for(int cnt=0;cnt<members.length();cnt++){
                _memberlist.add(members.get(cnt).toString());
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(),"set_members Error:"+e.getMessage());
        }
    }

    public Integer get_anzahl() {
        return _anzahl;
    }

    public String get_bezeichnung() {
        return _bezeichnung;
    }

    public Integer get_id() {
        return _id;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<String> get_members() {
        return _memberlist;
    }

    public void set_anzahl(Integer _anzahl) {
        this._anzahl = _anzahl;
    }

    public void set_bezeichnung(String _bezeichnung) {
        this._bezeichnung = _bezeichnung;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

}
