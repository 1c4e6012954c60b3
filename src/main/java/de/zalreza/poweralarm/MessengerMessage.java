/*
 * Holds one chat message: its group id, text, sender, kdnr, remote id, a timestamp and whether the
 * user sent it. MessengerDetailActivity shows only messages whose group id matches, treats the
 * timestamp as seconds since the epoch and picks the layout from the own flag.
 */
package de.zalreza.poweralarm;

public class MessengerMessage {

    private String _gruppenid = "";
    private int _id = 0;
    private long _unix_datum = 0;
    private String _datum = "";
    private String _text = "";
    private String _sender = "";
    private String _kdnr = "";
    private String _remoteid = "";
    /**
     * Boxed Boolean; MessengerDetailActivity unboxes it, so set_own must not be given null.
     */
    private Boolean _own = false;

    public String get_gruppenid() {
        return _gruppenid;
    }
    public void set_gruppenid(String _gruppenid) {
        this._gruppenid = _gruppenid;
    }

    public long get_unix_datum() {
        return _unix_datum;
    }
    public void set_unix_datum(long _unix_datum) {
        this._unix_datum = _unix_datum;
    }

    public String get_sender() {
        return _sender;
    }
    public void set_sender(String _sender) {
        this._sender = _sender;
    }

    public String get_text() {
        return _text;
    }
    public void set_text(String _text) {
        this._text = _text;
    }

    public String get_kdnr() {
        return _kdnr;
    }
    public void set_kdnr(String _kdnr) {
        this._kdnr = _kdnr;
    }

    public String get_remoteid() {
        return _remoteid;
    }
    public void set_remoteid(String remoteid) {
        _remoteid = remoteid;
    }

    public Boolean get_own() {
        return _own;
    }
    public void set_own(Boolean _own) {
        this._own = _own;
    }
}
