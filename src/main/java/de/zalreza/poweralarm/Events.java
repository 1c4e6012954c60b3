/*
 * Mutable record for one event, holding its identifiers, text, date, sender, address parts,
 * coordinates, three status counters and several flags. It also has public lists of contacts,
 * files and feedbacks. Fields start as empty strings, zero counts, false flags and "0.000000"
 * coordinates, so getters return null only if a setter was given null. Getters and setters copy
 * values straight through with no checks.
 */
package de.zalreza.poweralarm;

import java.util.ArrayList;

public class Events {
	/**
	 * The lists are public and mutable, and callers may change them directly. Only kontakte has a
	 * helper, setKontakt, which appends to it.
	 */
	public ArrayList<Kontakte> kontakte = new ArrayList<Kontakte>(); 
	public ArrayList<Files> files = new ArrayList<Files>();
	public ArrayList<Feedbacks> feedbacks = new ArrayList<Feedbacks>();

	private String         _id              = "";
	private String         _uid             = "";
	private String         _kuerzel         = "";
	private String         _text            = "";
	private String         _kdnr            = "";
	private String         _datum           = "";
	private String         _versender       = "";
	private boolean        _show_kdnr       = false;
	/**
	 * Coordinates are kept as strings, and callers must parse them. The "0.000000" default means
	 * an event without a position still returns a parseable value.
	 */
	private String         _lat             = "0.000000";
	private String         _lng             = "0.000000";
	private String         _land            = "";
	private String         _plz             = "";
	private String         _ort             = "";
	private String         _strasse         = "";
	private String         _hsnr            = "";
	private String         _zusatz          = "";
	private String         _stichwort       = "";
	private String         _schlagwort      = "";
	private boolean        _show_feedback   = false;
	/**
	 * Boxed Integers: setStatusJa and the other status setters accept null, and a caller that
	 * unboxes the getter's result would then throw.
	 */
	private Integer        _status_ja       = 0;
	private Integer        _status_nein     = 0;
	private Integer        _status_unbekannt= 0;
	private boolean        _ignore_unbekannt= false;
	private boolean        _send_feedback   = false;

	/**
	 * Despite the name, this appends to kontakte rather than replacing it. Repeated calls add
	 * duplicates.
	 */
	public void setKontakt(Kontakte data){
		kontakte.add(data);
	}

	public String getDatum(){
		return _datum;
	}

	public String getHsNr(){
		return _hsnr;
	}

	public String getId(){
		return _id;
	}

	public boolean getIgnoreUnbekannt(){
		return _ignore_unbekannt;
	}

	public String getKDNR(){
		return _kdnr;
	}

	public String getKuerzel(){
		return _kuerzel;
	}

	public String getLand(){
		return _land;
	}

	public String getLat(){
		return _lat;
	}

	public String getLng(){
		return _lng;
	}

	public String getOrt(){
		return _ort;
	}

	public String getPLZ(){
		return _plz;
	}

	public String getSchlagwort(){
		return _schlagwort;
	}

	public Integer getStatusJa(){
		return _status_ja;
	}

	public Integer getStatusNein(){
		return _status_nein;
	}

	public Integer getStatusUnbekannt(){
		return _status_unbekannt;
	}

	public String getStichwort(){
		return _stichwort;
	}

	public String getStrasse(){
		return _strasse;
	}

	public String getText(){
		return _text;
	}

	public String getUid(){
		return _uid;
	}

	public String getVersender(){
		return _versender;
	}

	public String getZusatz(){
		return _zusatz;
	}

	public boolean get_send_Feedback(){
		return _send_feedback;
	}

	public boolean get_show_Feedback(){
		return _show_feedback;
	}
	
	public boolean get_show_KDNR(){
		return _show_kdnr;
	}


	public void setDatum(String data){
		this._datum = data;
	}

	public void setHsNr(String data){
		this._hsnr = data;
	}

	public void setId(String data){
		this._id = data;
	}

	public void setIgnoreUnbekannt(boolean data){
		this._ignore_unbekannt = data;
	}

	public void setKDNR(String data){
		this._kdnr = data;
	}

	public void setKuerzel(String data){
		this._kuerzel = data;
	}

	public void setLand(String data){
		this._land = data;
	}

	public void setLat(String data){
		this._lat = data;
	}

	public void setLng(String data){
		this._lng = data;
	}

	public void setOrt(String data){
		this._ort = data;
	}

	public void setPLZ(String data){
		this._plz = data;
	}

	public void setSchlagwort(String data){
		this._schlagwort = data;
	}

	public void setStatusJa(Integer data){
		this._status_ja = data;
	}

	public void setStatusNein(Integer data){
		this._status_nein = data;
	}

	public void setStatusUnbekannt(Integer data){
		this._status_unbekannt = data;
	}

	public void setStichwort(String data){
		this._stichwort = data;
	}

	public void setStrasse(String data){
		this._strasse = data;
	}

	public void setText(String data){
		this._text = data;
	}

	public void setUid(String data){
		this._uid = data;
	}

	public void setVersender(String data){
		this._versender = data;
	}

	public void setZusatz(String data){
		this._zusatz = data;
	}
	
	public void set_send_Feedback(boolean data){
		this._send_feedback = data;
	}

	public void set_show_Feedback(boolean data){
		this._show_feedback = data;
	}

	/**
	 * Takes no argument and can only turn the flag on. Nothing in this class turns it off again.
	 */
	public void set_show_KDNR(){
		this._show_kdnr = true;
	}

}
