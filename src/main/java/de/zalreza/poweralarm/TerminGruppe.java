/*
 * Holds one appointment group: its id, its name, a _kdnr string and a flag that starts false.
 */
package de.zalreza.poweralarm;

public class TerminGruppe {
    private String _id="";
    private String _name="";
    private String _kdnr="";
    private boolean _show_kdnr=false;

    public String getId() {
        return _id;
    }
    public String getKDNR() {
        return _kdnr;
    }
    public String getName() {
        return _name;
    }
    public boolean get_show_KDNR(){return _show_kdnr;}

    public void setId(String id) {
        this._id = id;
    }
    public void setKDNR(String _kdnr) {
        this._kdnr = _kdnr;
    }

    public void setName(String _name) {
        this._name = _name;
    }
    /**
     * Takes no argument and can only turn the flag on; nothing here sets it back to false.
     */
    public void set_show_KDNR() {this._show_kdnr = true;}
}
