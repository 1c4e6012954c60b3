/*
 * Holds one group member's name, public key and device id as strings, each starting empty rather
 * than null, with plain getters and setters.
 */
package de.zalreza.poweralarm;

public class MessengerMember {

    private String _name = "";
    private String _publickey = "";
    private String _deviceid = "";

    public String get_deviceid() {
        return _deviceid;
    }
    public void set_deviceid(String _deviceid) {
        this._deviceid = _deviceid;
    }

    public String get_name() {
        return _name;
    }
    public void set_name(String _name) {
        this._name = _name;
    }


    public String get_publickey() {
        return _publickey;
    }
    public void set_publickey(String _publickey) {
        this._publickey = _publickey;
    }
}
