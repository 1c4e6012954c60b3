/*
 * Holds one appointment: its texts, customer number, begin and end times, reminder and release
 * flags, a colour, and the feedback options and results attached to it. Times arrive as
 * "yyyy-MM-dd HH:mm:ss" strings and are formatted day-first for display or turned into a duration
 * in minutes. The colour depends on the user's own answer: get_color replaces it with the colour
 * of the matching feedback option. That override needs both set_feedback_config and
 * set_feedback_own to have run before get_color.
 */
package de.zalreza.poweralarm;

import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TerminData {
	private String _id = "";
	private String _titel = "";
	private String _nachricht = "";
	private String _ort = "";
	private String _kdnr = "";
	/**
	 * Both times default to the moment of construction; if parsing fails, they stay there, and
	 * get_dauer then gives 0.
	 */
	private Date _begindate;
	private Date _enddate;
	private String _gruppen_bezeichnung = "";
	private String _gruppen_id = "";
	private boolean _reminder_1h = false;
	private boolean _reminder_24h = false;
	private boolean _reminder_48h = false;
	private boolean _freigabe;
	private int _freigabe_days = 0;
	/**
	 * Starts as the resource id R.color.white; set_color_string and get_color replace it with a
	 * parsed colour value.
	 */
	private int _color = R.color.white;
	private String _typ = "";
	private int _importance = 0;
	private int _feedback = 0;
	private int _feedback_own = 0; // Antwort des Anwenders Null oder Feedback ID
	/**
	 * Both lists are filled only by appending in the feedback setters and are never cleared here.
	 */
	public ArrayList<TerminFeedbackConfig> feedbackconfigList = new ArrayList<>();
	public ArrayList<TerminFeedbackResult> feedbackresultsList = new ArrayList<>();

	public TerminData(){
		_begindate = new Date();
		_enddate = new Date();
	}

	/**
	 * A string that does not match the pattern leaves the previous begin time unchanged and logs
	 * nothing; parsing uses the device's default time zone.
	 */
	public void set_begindate(String dateBegin) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			_begindate = format.parse(dateBegin);
		} catch (Exception e) {
		}
	}

	public String get_beginn(){
		return DateFormat.format("dd.MM.yyyy HH:mm", _begindate).toString();
	}

	public void set_enddate(String dateEnd) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			_enddate = format.parse(dateEnd);
		} catch (Exception e) {
		}
	}

	/**
	 * Compares the yyyyMMdd forms to decide whether both times fall on the same calendar day. If
	 * so, the end shows only its time (begin 09:00, end 10:30 gives the date, then "09:00 -
	 * 10:30"); otherwise both sides carry date and time.
	 */
	public String get_zeitpunkt(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Boolean a = (sdf.format(_begindate).equals(sdf.format(_enddate)));
		if (a == true){
			//Gleicher Tag, somit Nur Uhrzeit ergänzen
			return DateFormat.format("dd.MM.yyyy   HH:mm", _begindate).toString() + " - " + DateFormat.format("HH:mm", _enddate).toString();
		}
		else{
			// Unterschiedlicher Tag, Datum mit angezeigt
			return DateFormat.format("dd.MM.yyyy  HH:mm", _begindate).toString() + " - " + DateFormat.format("dd.MM.yyyy  HH:mm", _enddate).toString();
		}
	}

	/**
	 * Returns whole minutes from begin to end, truncated, so 90 minutes 59 seconds gives 90; an
	 * end before the begin gives a negative value.
	 */
	public int get_dauer(){
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(_enddate);
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(_begindate);
		return (int)((calEnd.getTimeInMillis() - calBegin.getTimeInMillis()) / 1000 / 60);
	}

	public String get_ende(){
		return DateFormat.format("dd.MM.yyyy HH:mm", _enddate).toString();
	}

	public void set_color_string(String color){
		_color = convertColor(color);
	}

	/**
	 * When the user has answered (_feedback_own above 0), each option with that id overwrites
	 * _color, and the last match wins. The overwrite is stored, so later calls return it too; with
	 * no match, the stored colour comes back unchanged.
	 */
	public int get_color(){
		// Antwort Termin ?
		if (_feedback_own > 0){
			for (int j = 0; j < feedbackconfigList.size(); j++) {
				TerminFeedbackConfig feedbackconfig = feedbackconfigList.get(j);
				if (feedbackconfig.get_id() == _feedback_own){
					_color = feedbackconfig.get_color();
				}
			}
		}
		return _color;
	}

	/**
	 * Reads options from the "feedbacks" array of the given object and appends one per element. A
	 * missing array adds nothing, and missing fields keep the option's defaults. A parse error
	 * stops at that element and keeps the earlier ones.
	 */
	public void set_feedback_config(JSONObject jsonfeedbacks) {
		try {
			if (jsonfeedbacks.has("feedbacks")) {
				JSONArray array = jsonfeedbacks.getJSONArray("feedbacks");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					TerminFeedbackConfig feedback = new TerminFeedbackConfig();
					if (json.has("id")) {
						feedback.set_id(json.getInt("id"));
					}
					if (json.has("bezeichnung")) {
						feedback.set_bezeichnung(json.getString("bezeichnung"));
					}
					if (json.has("color")) {
						feedback.set_color(json.getString("color"));
					}
					feedbackconfigList.add(feedback);
				}
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(),"set_feedback_config Error:"+ e.getMessage());
		}
	}

	/**
	 * Takes the results array directly and appends one result per element, each with optional id,
	 * anzahl and members; the first failing element ends the loop, and earlier results stay.
	 */
	public void set_feedback_results(JSONArray jsonfeedbacks) {
		try {
				for (int i = 0; i < jsonfeedbacks.length(); i++) {
					JSONObject json = jsonfeedbacks.getJSONObject(i);
					TerminFeedbackResult feedback = new TerminFeedbackResult();
					if (json.has("id")) {
						feedback.set_id(json.getInt("id"));
					}
					if (json.has("anzahl")) {
						feedback.set_anzahl(json.getInt("anzahl"));
					}
					if (json.has("members")) {
						feedback.set_members(json.getJSONArray("members"));
					}
					feedbackresultsList.add(feedback);
				}
		}
		catch (Exception e) {
			Log.e(getClass().getName(),"set_feedback_config Error:"+ e.getMessage());
		}
	}



	/**
	 * Same conversion as in StatusdetailsData: "#" is added when missing, and an unparseable
	 * string gives 0.
	 */
	private int convertColor(String s_color){
		if (!s_color.startsWith("#")){
			s_color = "#" + s_color;
		}
		int color = 0;
		try {
			color = Color.parseColor(s_color);
		}
		catch (Exception e){}
		return color;
	}

	public Date get_date_begin(){ return _begindate;}
	public Date get_date_end(){ return _enddate;}
	public int get_feedback(){ return _feedback;}
	public int get_feedback_own(){ return _feedback_own;}
	public boolean get_freigabe(){ return _freigabe; }
	public int get_freigabe_days(){ return _freigabe_days;}
	public String get_gruppen_bezeichnung(){ return _gruppen_bezeichnung;}
	public String get_gruppen_id(){ return _gruppen_id;}
	public String get_id(){return _id;}
	public String get_kdnr(){return _kdnr;}
	public String get_nachricht(){return _nachricht;}
	public String get_ort(){return _ort;}
	public boolean get_reminder_1h(){ return _reminder_1h; }
	public boolean get_reminder_24h(){ return _reminder_24h; }
	public boolean get_reminder_48h(){ return _reminder_48h; }
	public String get_titel(){return _titel;}
	public String get_typ(){return _typ; }

	public void set_feedback(int feedback){
		_feedback = feedback;
	}
	public void set_feedback_own(int feedback){
		_feedback_own = feedback;
	}

	public void set_freigabe(boolean freigabe){
		_freigabe = freigabe;
	}

	public void set_freigabe_days(int freigabe_days){
		_freigabe_days = freigabe_days;
	}

	public void set_gruppen_bezeichnung(String name){
		_gruppen_bezeichnung = name;
	}

	public void set_gruppen_id(String id){
		_gruppen_id = id;
	}

	public void set_id(String id){
		_id = id;
	}

	public void set_kdnr(String kdnr){
		_kdnr = kdnr;
	}

	public void set_nachricht(String nachricht){
		_nachricht = nachricht;
	}

	public void set_ort(String ort){
		_ort = ort;
	}

	public void set_reminder_1h(boolean reminder){
		_reminder_1h = reminder;
	}

	public void set_reminder_24h(boolean reminder){
		_reminder_24h = reminder;
	}

	public void set_reminder_48h(boolean reminder){
		_reminder_48h = reminder;
	}

	public void set_titel(String titel){
		_titel = titel;
	}

	public void set_typ(String typ){_typ = typ; }

}
