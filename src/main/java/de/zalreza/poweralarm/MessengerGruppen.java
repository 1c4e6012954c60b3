/*
 * Holds one messenger group: its id, display name, kdnr value and a public, directly mutable list
 * of members. The text fields start as empty strings; MessengerDetailActivity matches groups by
 * get_id and shows get_name as the title.
 */
package de.zalreza.poweralarm;

import java.util.ArrayList;

public class MessengerGruppen {

    public ArrayList<MessengerMember> _members = new ArrayList<MessengerMember>();

    private String _id = "";
    private String _name = "";
    private String _kdnr = "";

    public String get_id() {
        return _id;
    }
    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }
    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_kdnr() {
        return _kdnr;
    }
    public void set_kdnr(String _kdnr) {
        this._kdnr = _kdnr;
    }
}
