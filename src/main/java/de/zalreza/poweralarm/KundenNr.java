/*
 * Holds the settings and counters for one Kdnr: permission flags, per-status switches, alarm
 * limits, the current status, and for each status 0 to 9 a count, a display color and a visibility
 * flag. Two public lists collect Fms and FmsGruppen entries added one at a time, and
 * sort_fmsgruppen orders the group list by name in place. Color setters take hex text and convert
 * it through convertColor; every other setter stores its argument unchanged. The constructor fills
 * each field, so no getter returns null on a fresh object.
 */
package de.zalreza.poweralarm;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KundenNr {

	private String _id;
	private String _name;
	private String _kdnr;
	private String _sorting;
	/**
	 * Feature switches, all false until their setters run; each getter returns the stored value
	 * without checks.
	 */
	private boolean _trigger_alarm;
	private boolean _get_feedback;
	private boolean _set_status;
	private boolean _get_status;
	private boolean _get_fms;
	private boolean _get_messenger;
	private boolean _set_fms;
	/**
	 * Per-status switches exist for statuses 1 to 4 and 6 to 9 only; a new object has 2, 3, 4 and
	 * 6 on and 1, 7, 8 and 9 off.
	 */
	private boolean _set_fms_status_1;
	private boolean _set_fms_status_2;
	private boolean _set_fms_status_3;
	private boolean _set_fms_status_4;
	private boolean _set_fms_status_6;
	private boolean _set_fms_status_7;
	private boolean _set_fms_status_8;
	private boolean _set_fms_status_9;
	/**
	 * Limit defaults are 10 for the count and 45 for the days; their setters accept any int.
	 */
	private int _limit_alarms_count;
	private int _limit_alarms_days;
	/**
	 * Starts at -1, which lies outside the 0 to 9 range used by the per-status fields.
	 */
	private int _current_status;
	/**
	 * One counter per status 0 to 9, all 0 at start; their setters replace the value rather than
	 * add to it.
	 */
	private int _count_status_0;
	private int _count_status_1;
	private int _count_status_2;
	private int _count_status_3;
	private int _count_status_4;
	private int _count_status_5;
	private int _count_status_6;
	private int _count_status_7;
	private int _count_status_8;
	private int _count_status_9;
	/**
	 * Each color holds R.color.white, a resource id, until its setter runs; after that it holds an
	 * ARGB value from Color.parseColor, or 0 if the text could not be parsed.
	 */
	private int _layout_color_status_0;
	private int _layout_color_status_1;
	private int _layout_color_status_2;
	private int _layout_color_status_3;
	private int _layout_color_status_4;
	private int _layout_color_status_5;
	private int _layout_color_status_6;
	private int _layout_color_status_7;
	private int _layout_color_status_8;
	private int _layout_color_status_9;
	/**
	 * Visibility per status, all true at start.
	 */
	private boolean _layout_show_status_0;
	private boolean _layout_show_status_1;
	private boolean _layout_show_status_2;
	private boolean _layout_show_status_3;
	private boolean _layout_show_status_4;
	private boolean _layout_show_status_5;
	private boolean _layout_show_status_6;
	private boolean _layout_show_status_7;
	private boolean _layout_show_status_8;
	private boolean _layout_show_status_9;
	/**
	 * These lists are public, and the getters return the same objects, so callers outside this
	 * class can change them directly.
	 */
	public ArrayList<Fms> _fms;
	public ArrayList<FmsGruppen> _fmsgruppen;
	
	/**
	 * Allocates both lists first and then sets every scalar field, so a new object never holds a
	 * null list or string.
	 */
	public KundenNr() {
		this._fms = new ArrayList<Fms>();
		this._fmsgruppen = new ArrayList<FmsGruppen>();
		this._id = "";
		this._name = "";
		this._kdnr = "";
		this._sorting = "";
		this._trigger_alarm = false;
		this._get_feedback = false;
		this._set_status = false;
		this._get_status = false;
		this._get_fms = false;
		this._get_messenger = false;
		this._set_fms = false;
		this._set_fms_status_1 = false;
		this._set_fms_status_2 = true;
		this._set_fms_status_3 = true;
		this._set_fms_status_4 = true;
		this._set_fms_status_6 = true;
		this._set_fms_status_7 = false;
		this._set_fms_status_8 = false;
		this._set_fms_status_9 = false;
		this._limit_alarms_count = 10;
		this._limit_alarms_days = 45;
		this._current_status = -1;
		this._count_status_0 = 0;
		this._count_status_1 = 0;
		this._count_status_2 = 0;
		this._count_status_3 = 0;
		this._count_status_4 = 0;
		this._count_status_5 = 0;
		this._count_status_6 = 0;
		this._count_status_7 = 0;
		this._count_status_8 = 0;
		this._count_status_9 = 0;
		this._layout_color_status_0 = R.color.white;
		this._layout_color_status_1 = R.color.white;
		this._layout_color_status_2 = R.color.white;
		this._layout_color_status_3 = R.color.white;
		this._layout_color_status_4 = R.color.white;
		this._layout_color_status_5 = R.color.white;
		this._layout_color_status_6 = R.color.white;
		this._layout_color_status_7 = R.color.white;
		this._layout_color_status_8 = R.color.white;
		this._layout_color_status_9 = R.color.white;
		this._layout_show_status_0 = true;
		this._layout_show_status_1 = true;
		this._layout_show_status_2 = true;
		this._layout_show_status_3 = true;
		this._layout_show_status_4 = true;
		this._layout_show_status_5 = true;
		this._layout_show_status_6 = true;
		this._layout_show_status_7 = true;
		this._layout_show_status_8 = true;
		this._layout_show_status_9 = true;
	}
	
	/**
	 * Appends rather than replaces despite the set prefix; adding the same entry twice keeps both.
	 */
	public void set_fms(Fms data) {
		_fms.add(data);
	}
	
	/**
	 * Appends one group without keeping order; call sort_fmsgruppen afterwards if the list must be
	 * ordered by name.
	 */
	public void set_fmsgruppe(FmsGruppen data) {
		_fmsgruppen.add(data);
	}
	
	/**
	 * Sorts ascending by comparing getName values with compareTo; the list is reordered in place,
	 * so every holder of it sees the new order.
	 */
	public void sort_fmsgruppen() {
		Collections.sort(_fmsgruppen, new Comparator<FmsGruppen>() {
		    @Override public int compare(FmsGruppen fms1, FmsGruppen fms2) {
		        return fms1.getName().compareTo(fms2.getName());
		    }
		});
	}
	
	/**
	 * Turns hex text into an ARGB color int. "ff0000" gets a "#" prefix and becomes 0xFFFF0000,
	 * and "#80ff0000" keeps its alpha of 0x80. Text that Color.parseColor rejects, such as "xyz",
	 * yields 0, which is fully transparent black.
	 */
	private int convertColor(String s_color) {
		//convert hex string to color int, 0 if it cannot be parsed
		if (!s_color.startsWith("#")) {
			// Text already starting with "#" is passed on as is, so "#12ab34" is not prefixed
			// twice; a null argument throws here, before the try block.
			s_color = "#" + s_color;
		}
		// 0 stays the result when parsing throws, because the catch below leaves it untouched.
		int retColorId = 0;
		try{
			retColorId = Color.parseColor(s_color);
		}
		catch(Exception e) {
			
		}
		return retColorId;
	}
	
	/**
	 * Each color setter stores convertColor's result, so bad text leaves 0, not the previous
	 * color.
	 */
	public void set_layout_color_status_0(String data) {
		this._layout_color_status_0 = convertColor(data);
	}
	public void set_layout_color_status_1(String data) {
		this._layout_color_status_1 = convertColor(data);
	}
	public void set_layout_color_status_2(String data) {
		this._layout_color_status_2 = convertColor(data);
	}
	public void set_layout_color_status_3(String data) {
		this._layout_color_status_3 = this.convertColor(data);
	}
	public void set_layout_color_status_4(String data) {
		this._layout_color_status_4 = convertColor(data);
	}
	public void set_layout_color_status_5(String data) {
		this._layout_color_status_5 = convertColor(data);
	}
	public void set_layout_color_status_6(String data) {
		this._layout_color_status_6 = convertColor(data);
	}
	public void set_layout_color_status_7(String data) {
		this._layout_color_status_7 = convertColor(data);
	}
	public void set_layout_color_status_8(String data) {
		this._layout_color_status_8 = convertColor(data);
	}
	public void set_layout_color_status_9(String data) {
		this._layout_color_status_9 = convertColor(data);
	}
	
	public String getId() {
		return this._id;
	}
	
	public String getKDNR() {
		return this._kdnr;
	}
	
	public String getName() {
		return this._name;
	}
	
	/**
	 * Count getters return the stored value; nothing in this class increments them.
	 */
	public int get_count_status_0() {
		return this._count_status_0;
	}
	
	public int get_count_status_1() {
		return this._count_status_1;
	}
	
	public int get_count_status_2() {
		return this._count_status_2;
	}
	
	public int get_count_status_3() {
		return this._count_status_3;
	}
	
	public int get_count_status_4() {
		return this._count_status_4;
	}
	
	public int get_count_status_5() {
		return this._count_status_5;
	}
	
	public int get_count_status_6() {
		return this._count_status_6;
	}
	
	public int get_count_status_7() {
		return this._count_status_7;
	}
	
	public int get_count_status_8() {
		return this._count_status_8;
	}
	
	public int get_count_status_9() {
		return this._count_status_9;
	}
	
	public int get_current_status() {
		return this._current_status;
	}
	
	/**
	 * Returns the live list, not a copy, so entries added later through set_fms show through it.
	 */
	public ArrayList<Fms> get_fms() {
		return this._fms;
	}
	
	/**
	 * The same live list that sort_fmsgruppen reorders and set_fmsgruppe appends to.
	 */
	public ArrayList<FmsGruppen> get_fmsgruppen() {
		return this._fmsgruppen;
	}
	
	public boolean get_get_feedback() {
		return this._get_feedback;
	}
	
	public boolean get_get_fms() {
		return this._get_fms;
	}
	
	public boolean get_get_status() {
		return this._get_status;
	}
	
	/**
	 * Color getters may return either a resource id or an ARGB int, depending on whether the
	 * matching setter has been called.
	 */
	public int get_layout_color_status_0() {
		return this._layout_color_status_0;
	}
	
	public int get_layout_color_status_1() {
		return this._layout_color_status_1;
	}
	
	public int get_layout_color_status_2() {
		return this._layout_color_status_2;
	}
	
	public int get_layout_color_status_3() {
		return this._layout_color_status_3;
	}
	
	public int get_layout_color_status_4() {
		return this._layout_color_status_4;
	}
	
	public int get_layout_color_status_5() {
		return this._layout_color_status_5;
	}
	
	public int get_layout_color_status_6() {
		return this._layout_color_status_6;
	}
	
	public int get_layout_color_status_7() {
		return this._layout_color_status_7;
	}
	
	public int get_layout_color_status_8() {
		return this._layout_color_status_8;
	}
	
	public int get_layout_color_status_9() {
		return this._layout_color_status_9;
	}
	
	public boolean get_layout_show_status_0() {
		return this._layout_show_status_0;
	}
	
	public boolean get_layout_show_status_1() {
		return this._layout_show_status_1;
	}
	
	public boolean get_layout_show_status_2() {
		return this._layout_show_status_2;
	}
	
	public boolean get_layout_show_status_3() {
		return this._layout_show_status_3;
	}
	
	public boolean get_layout_show_status_4() {
		return this._layout_show_status_4;
	}
	
	public boolean get_layout_show_status_5() {
		return this._layout_show_status_5;
	}
	
	public boolean get_layout_show_status_6() {
		return this._layout_show_status_6;
	}
	
	public boolean get_layout_show_status_7() {
		return this._layout_show_status_7;
	}
	
	public boolean get_layout_show_status_8() {
		return this._layout_show_status_8;
	}
	
	public boolean get_layout_show_status_9() {
		return this._layout_show_status_9;
	}
	
	public int get_limit_alarms_count() {
		return this._limit_alarms_count;
	}
	
	public int get_limit_alarms_days() {
		return this._limit_alarms_days;
	}
	
	/**
	 * Reads _get_messenger; set_messenger is its only writer.
	 */
	public boolean get_messenger() {
		return this._get_messenger;
	}
	
	public boolean get_set_fms() {
		return this._set_fms;
	}
	
	public boolean get_set_fms_status_1() {
		return this._set_fms_status_1;
	}
	
	public boolean get_set_fms_status_2() {
		return this._set_fms_status_2;
	}
	
	public boolean get_set_fms_status_3() {
		return this._set_fms_status_3;
	}
	
	public boolean get_set_fms_status_4() {
		return this._set_fms_status_4;
	}
	
	public boolean get_set_fms_status_6() {
		return this._set_fms_status_6;
	}
	
	public boolean get_set_fms_status_7() {
		return this._set_fms_status_7;
	}
	
	public boolean get_set_fms_status_8() {
		return this._set_fms_status_8;
	}
	
	public boolean get_set_fms_status_9() {
		return this._set_fms_status_9;
	}
	
	public boolean get_set_status() {
		return this._set_status;
	}
	
	public String get_sorting() {
		return this._sorting;
	}
	
	public boolean get_trigger_alarm() {
		return this._trigger_alarm;
	}
	
	public void setId(String id) {
		this._id = id;
	}
	
	public void setKDNR(String kdnr) {
		this._kdnr = kdnr;
	}
	
	public void setName(String name) {
		this._name = name;
	}
	
	/**
	 * Count setters store the value as given; no range check stops negatives.
	 */
	public void set_count_status_0(int i) {
		this._count_status_0 = i;
	}
	
	public void set_count_status_1(int i) {
		this._count_status_1 = i;
	}
	
	public void set_count_status_2(int i) {
		this._count_status_2 = i;
	}
	
	public void set_count_status_3(int i) {
		this._count_status_3 = i;
	}
	
	public void set_count_status_4(int i) {
		this._count_status_4 = i;
	}
	
	public void set_count_status_5(int i) {
		this._count_status_5 = i;
	}
	
	public void set_count_status_6(int i) {
		this._count_status_6 = i;
	}
	
	public void set_count_status_7(int i) {
		this._count_status_7 = i;
	}
	
	public void set_count_status_8(int i) {
		this._count_status_8 = i;
	}
	
	public void set_count_status_9(int i) {
		this._count_status_9 = i;
	}
	
	/**
	 * Any int is kept; values outside 0 to 9, such as the starting -1, are stored as they are.
	 */
	public void set_current_status(int i) {
		this._current_status = i;
	}
	
	/**
	 * Feature setters overwrite the flag in both directions.
	 */
	public void set_get_feedback(boolean i) {
		this._get_feedback = i;
	}
	
	public void set_get_fms(boolean i) {
		this._get_fms = i;
	}
	
	public void set_get_status(boolean i) {
		this._get_status = i;
	}
	
	/**
	 * Show setters overwrite the flag, unlike the one-way flag setters in Gruppen and Kontakte.
	 */
	public void set_layout_show_status_0(boolean data) {
		this._layout_show_status_0 = data;
	}
	
	public void set_layout_show_status_1(boolean data) {
		this._layout_show_status_1 = data;
	}
	
	public void set_layout_show_status_2(boolean data) {
		this._layout_show_status_2 = data;
	}
	
	public void set_layout_show_status_3(boolean data) {
		this._layout_show_status_3 = data;
	}
	
	public void set_layout_show_status_4(boolean data) {
		this._layout_show_status_4 = data;
	}
	
	public void set_layout_show_status_5(boolean data) {
		this._layout_show_status_5 = data;
	}
	
	public void set_layout_show_status_6(boolean data) {
		this._layout_show_status_6 = data;
	}
	
	public void set_layout_show_status_7(boolean data) {
		this._layout_show_status_7 = data;
	}
	
	public void set_layout_show_status_8(boolean data) {
		this._layout_show_status_8 = data;
	}
	
	public void set_layout_show_status_9(boolean data) {
		this._layout_show_status_9 = data;
	}
	
	/**
	 * No lower bound: 0 or a negative value is stored unchanged.
	 */
	public void set_limit_alarms_count(int i) {
		this._limit_alarms_count = i;
	}
	
	public void set_limit_alarms_days(int i) {
		this._limit_alarms_days = i;
	}
	
	/**
	 * Writes _get_messenger, the field read by get_messenger.
	 */
	public void set_messenger(boolean i) {
		this._get_messenger = i;	
	}
	
	public void set_set_fms(boolean i) {
		this._set_fms = i;
	}
	
	/**
	 * There are no setters for status 0 or 5 switches, matching the missing fields.
	 */
	public void set_set_fms_status_1(boolean i) {
		this._set_fms_status_1 = i;
	}
	
	public void set_set_fms_status_2(boolean i) {
		this._set_fms_status_2 = i;
	}
	
	public void set_set_fms_status_3(boolean i) {
		this._set_fms_status_3 = i;
	}
	
	public void set_set_fms_status_4(boolean i) {
		this._set_fms_status_4 = i;
	}
	
	public void set_set_fms_status_6(boolean i) {
		this._set_fms_status_6 = i;
	}
	
	public void set_set_fms_status_7(boolean i) {
		this._set_fms_status_7 = i;
	}
	
	public void set_set_fms_status_8(boolean i) {
		this._set_fms_status_8 = i;
	}
	
	public void set_set_fms_status_9(boolean i) {
		this._set_fms_status_9 = i;
	}
	
	public void set_set_status(boolean i) {
		this._set_status = i;
	}
	
	/**
	 * Stored as text; sort_fmsgruppen does not use this value.
	 */
	public void set_sorting(String i) {
		this._sorting = i;
	}
	
	public void set_trigger_alarm(boolean i) {
		this._trigger_alarm = i;
	}
}
