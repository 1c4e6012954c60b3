/*
 * Holds one Fms record as string fields that all default to empty, plus a flag that can only be
 * switched on. The isStatus methods answer status questions by comparing the stored status text
 * with a single digit.
 */
package de.zalreza.poweralarm;

public class Fms {
    private String _id = "";
    private String _bezeichnung ="";
    private String _kennung = "";
    private String _status = "";
    private String _datum = "";
    private boolean _angefordert = false;

    public void setId(String id){
        this._id = id;
    }
    public void setBezeichnung(String bezeichnung){
        this._bezeichnung = bezeichnung;
    }
    public void setKennung(String kennung){
        this._kennung = kennung;
    }
    public void setStatus(String status){
        this._status = status;
    }
    public void setDatum(String datum){
        this._datum = datum;
    }
    /**
     * Takes no argument and only sets true; no method clears the flag again.
     */
    public void setAngefordert(){
        this._angefordert = true;
    }
    public String getId(){
        return this._id;
    }
    public String getBezeichnung(){
        return this._bezeichnung;
    }
    public String getKennung(){
        return this._kennung;
    }
    public String getStatus(){
        return this._status;
    }
    public String getDatum(){
        return this._datum;
    }
    public boolean getAngefordert(){
        return this._angefordert;
    }
    /**
     * Exact string match, so values such as "01" or " 1" do not count as status 1; each isStatus
     * method below works the same way with its own digit.
     */
    public boolean isStatus_1(){
        return (_status.equals("1"));
    }
    public boolean isStatus_2(){
        return (_status.equals("2"));
    }
    public boolean isStatus_3(){
        return (_status.equals("3"));
    }
    public boolean isStatus_4(){
        return (_status.equals("4"));
    }
    public boolean isStatus_6(){
        return (_status.equals("6"));
    }
    public boolean isStatus_7(){
        return (_status.equals("7"));
    }
    public boolean isStatus_8(){
        return (_status.equals("8"));
    }
}
