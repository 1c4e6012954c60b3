/*
 * Holds one status entry of a group, parsed from a JSON object: its colour, label, count and the
 * contacts listed under "data".
 */
package de.zalreza.poweralarm;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusdetailsData {
	private int _color;
	private Integer _count = 0;
	private String _colorString= "";
	private String _status= "";
	public ArrayList<Kontakte> kontakte = new ArrayList<>();

	public StatusdetailsData(){
	}

	public int getCount(){return _count; }

	/**
	 * Every key is optional, and a missing one keeps its default (count 0, colour 0, empty label).
	 * The first failing key ends parsing; values read before it stay and the error is logged.
	 */
	public void setData(JSONObject json){
		try{
			if (json.has("color")) {
				_colorString = json.getString("color");
				_color = convertColor(_colorString);
			}
			if (json.has("status")) {
				_status = json.getString("status");
			}
			if (json.has("count")) {
				_count = json.getInt("count");
			}
			if (json.has("data")) {
				JSONArray dataArray = json.getJSONArray("data");
				for (int j = 0; j < dataArray.length(); j++) {
					JSONObject json_kontakte = dataArray.getJSONObject(j);
					Kontakte kontakt = new Kontakte();
					if (json_kontakte.has("name")) {
						kontakt.setName(json_kontakte.getString("name"));
					}
					if (json_kontakte.has("zusatz")) {
						kontakt.setZusatz(json_kontakte.getString("zusatz"));
					}
					kontakte.add(kontakt);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),"StatusdetailsData.setData Error:"+ e.getMessage());
		}
	}

	/**
	 * Adds "#" when it is missing, so "FF0000" and "#FF0000" parse alike; a string that
	 * Color.parseColor rejects yields 0.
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

	public int getColor(){
		return _color;
	}
	public String getStatus(){
		return _status;
	}
}
