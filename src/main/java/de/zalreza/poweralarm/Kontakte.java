/*
 * Carries one contact row: text fields for label, name, Kdnr, delivery, feedback and zusatz, an
 * int id, and flags describing its feedback group. Every field gets a start value in the
 * constructor, so no getter returns null before a setter stores one.
 */
package de.zalreza.poweralarm;

public class Kontakte {

	private int _id;
	private String _kuerzel;
	private String _name;
	private String _kdnr;
	private boolean _show_kdnr;
	private String _delivery;
	private String _feedback;
	private String _zusatz;
	/**
	 * The three group flags are independent; nothing clears the others when one is set, so more
	 * than one can be true at once.
	 */
	private boolean _feedback_group_no;
	private boolean _feedback_group_unknown;
	private boolean _feedback_group_yes;
	
	/**
	 * Like the group flags, this starts false and its setter can only turn it on.
	 */
	private boolean _moved_to_feedback_group;
	/**
	 * Starts at -1 and keeps that value until set_FeedBack_Group_Id stores another.
	 */
	private int _feedback_group_id;
	
	public Kontakte() {
		this._id = 0;
		this._kuerzel = "";
		this._name = "";
		this._kdnr = "";
		this._show_kdnr = false;
		this._delivery = "";
		this._feedback = "";
		this._zusatz = "";
		this._feedback_group_no = false;
		this._feedback_group_unknown = false;
		this._feedback_group_yes = false;
		this._moved_to_feedback_group = false;
		this._feedback_group_id = -1;
	}
	
	public String getDelivery() {
		return this._delivery;
	}
	
	public String getFeedback() {
		return this._feedback;
	}
	
	public int getId() {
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
	
	public String getZusatz() {
		return this._zusatz;
	}

	public int get_FeedBack_Group_Id() {
		return this._feedback_group_id;
	}
	
	public boolean get_FeedBack_Group_No() {
		return this._feedback_group_no;
	}
	
	public boolean get_FeedBack_Group_Unknown() {
		return this._feedback_group_unknown;
	}
	
	public boolean get_FeedBack_Group_Yes() {
		return this._feedback_group_yes;
	}
	
	public boolean get_Moved_To_FeedBack_Group() {
		return this._moved_to_feedback_group;
	}
	
	public boolean get_show_KDNR() {
		return this._show_kdnr;
	}
	
	public void setDelivery(String delivery) {
		this._delivery = delivery;
	}
	
	public void setFeedback(String feedback) {
		this._feedback = feedback;
	}
	/**
	 * Stores any int, including 0 and negatives, with no check.
	 */
	public void setId(int id) {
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
	
	public void setZusatz(String zusatz) {
		this._zusatz = zusatz;
	}

	public void set_FeedBack_Group_Id(int feedback_groupid) {
		this._feedback_group_id = feedback_groupid;
	}
	
	/**
	 * Sets the flag to true and takes no argument; calling it again has no further effect.
	 */
	public void set_FeedBack_Group_No() {
		this._feedback_group_no = true;
	}
	
	public void set_FeedBack_Group_Unknown() {
		this._feedback_group_unknown = true;
	}
	
	public void set_FeedBack_Group_Yes() {
		this._feedback_group_yes = true;
	}
	
	public void set_Moved_To_FeedBack_Group() {
		this._moved_to_feedback_group = true;
	}
	
	public void set_show_KDNR() {
		this._show_kdnr = true;
	}
}
