/*
 * Mutable holder for one status record: identifier, name, extra text, customer number, status
 * value, and latitude and longitude as strings, plus a flag for showing the customer number. Every
 * string starts empty, so getters return "" until a setter is called.
 */
package de.zalreza.poweralarm;

public class Status {
    private String _id = "";
    private String _name = "";
    private String _zusatz = "";
    private String _kdnr = "";
    private String _status = "";
    private String _lat = "";
    private String _lng = "";
    private boolean _show_kdnr = false;

    public String getId(){ return _id; }
    public String getKDNR(){  return _kdnr;}
    public String getLat(){  return _lat;}
    public String getLng(){  return _lng;}
    public String getName(){ return _name; }
    public String getStatus(){  return _status;}
    public String getZusatz(){  return _zusatz;}
    public boolean get_show_KDNR(){  return _show_kdnr;}

    public void setId(String id) { _id = id; }
    public void setKDNR(String kdnr) { _kdnr = kdnr; }
    public void setLat(String lat) { _lat = lat; }
    public void setLng(String lng) { _lng = lng; }
    public void setName(String name) { _name = name; }
    public void setStatus(String status) { _status = status; }
    public void setZusatz(String zusatz) { _zusatz = zusatz; }
    /**
     * Takes no argument and only sets the flag; nothing here clears it again.
     */
    public void set_show_KDNR() { _show_kdnr = true; }
}
