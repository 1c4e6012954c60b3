/*
 * Holds one group row as plain strings for id, short label, name and Kdnr, all starting empty,
 * plus a flag for showing the Kdnr.
 */
package de.zalreza.poweralarm;

public class Gruppen {

	private String _id;
	private String _kuerzel;
	private String _name;
	private String _kdnr;
	private boolean _show_kdnr;
	
	public Gruppen() {
		this._id = "";
		this._kuerzel = "";
		this._name = "";
		this._kdnr = "";
		this._show_kdnr = false;
	}
	
	public String getId() {
		return this._id;
	}
	
	public String getKDNR() {
		return this._kdnr;
	}
	
	public String getKuerzel() {
		return this._kuerzel;
	}
	
	public String getName() {
		return this._name;
	}
	
	public boolean get_show_KDNR() {
		return this._show_kdnr;
	}
	
	public void setId(String id) {
		this._id = id;
	}
	
	public void setKDNR(String kdnr) {
		this._kdnr = kdnr;
	}
	
	public void setKuerzel(String kuerzel) {
		this._kuerzel = kuerzel;
	}
	
	public void setName(String name) {
		this._name = name;
	}
	
	/**
	 * Can only switch the flag on; no member turns it back off after it is set.
	 */
	public void set_show_KDNR() {
		this._show_kdnr = true;
	}
}
