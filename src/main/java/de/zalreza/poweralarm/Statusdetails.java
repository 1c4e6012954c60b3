/*
 * Holds one status group of a customer: its id, display name, customer number, and the status
 * entries parsed from a JSON array.
 */
package de.zalreza.poweralarm;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statusdetails {
	private String _id = "";
	private String _text = "";
	private String _kdnr = "";
	public ArrayList<StatusdetailsData> data = new ArrayList<>();

	public Statusdetails(){
	}

	/**
	 * Appends one entry per array element without clearing existing ones; if an element fails to
	 * parse, the error is logged and the entries parsed before it stay.
	 */
	public void setData(JSONArray _data){
		try {
			for (int i = 0; i < _data.length(); i++) {
				JSONObject json = _data.getJSONObject(i);
				StatusdetailsData sd = new StatusdetailsData();
				sd.setData(json);
				data.add(sd);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),"Statusdetails.setData Error:"+ e.getMessage());
		}
	}

	public String getId(){
		return _id;
	}

	public String getKDNR(){
		return _kdnr;
	}

	public String getName(){
		return _text;
	}

	public void setId(String id){_id = id;}

	public void setKDNR(String kdnr){_kdnr = kdnr;}

	public void setName(String text){_text = text;}

}
