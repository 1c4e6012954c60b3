/*
 * Holds one feedback option: a label, a numeric id, a color parsed from a hex string, and a public
 * list of FeedbackData.
 */
package de.zalreza.poweralarm;

import android.graphics.Color;

import java.util.ArrayList;

public class TerminFeedbackConfig {

    private String _bezeichnung="";
    private Integer _id=0;
    private int _color=0;

    public ArrayList<FeedbackData> _feedbackdata;
    public void set_color(String s_color)
    {
        _color = convertColor(s_color);
    }
    /**
     * Adds a missing '#', so "ff0000" becomes "#ff0000". If Color.parseColor rejects the string,
     * the color stays 0, which is fully transparent.
     */
    private int convertColor(String jsonColor) {
        String s_color = jsonColor;
        if (!s_color.startsWith("#"))
        {
            s_color = "#" + s_color;
        }
        int color = 0;
        try {
            color = Color.parseColor(s_color);
        }catch (Exception e){

        }
        return color;
    }

    public String get_bezeichnung() {
        return _bezeichnung;
    }

    public int get_color() {
        return _color;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_bezeichnung(String _bezeichnung) {
        this._bezeichnung = _bezeichnung;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

}
