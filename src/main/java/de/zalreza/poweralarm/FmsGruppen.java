/*
 * Groups Fms entries under an id and a name, keeping them in a list that the constructor creates
 * and callers fill one entry at a time.
 */
package de.zalreza.poweralarm;

import java.util.ArrayList;

public class FmsGruppen {
    private String _id = "";
    private String _name = "";
    public ArrayList<Fms> _fms ;

    public FmsGruppen() {
        _fms = new ArrayList<Fms>();
    }

    /**
     * Appends rather than replaces, so the same Fms can be added twice.
     */
    public void set_fms(Fms fms){
        _fms.add(fms);
    }

    public void setId(String id) {
        this._id = id;
    }
    public void setName(String name) {
        this._name = name;
    }

    public String getId() {
        return this._id;
    }

    public String getName() {
        return this._name;
    }

    /**
     * Returns the live list, the same object as the public field, so changes made by callers
     * change the group.
     */
    public ArrayList<Fms> get_fms() {
        return _fms;
    }
}
