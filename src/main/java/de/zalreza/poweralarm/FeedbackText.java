package de.zalreza.poweralarm;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer option that a customer number offers for its alarms: id, text, colour and whether
 * it counts as a "yes".
 */
public class FeedbackText
{
    private String _kdnr = "";
    private String _id = "";
    private String _text = "";
    /**
     * 0 until a colour is set, and again after a colour that fails to parse.
     */
    private int _color = 0;
    private boolean _yes_group = false;

    public String get_kdnr()
    {
        return this._kdnr;
    }

    public String get_id()
    {
        return this._id;
    }

    public String get_text()
    {
        return this._text;
    }

    public int get_color()
    {
        return this._color;
    }

    public boolean get_yes_group()
    {
        return this._yes_group;
    }

    public void set_kdnr(String kdnr)
    {
        this._kdnr = kdnr;
    }

    public void set_id(String id)
    {
        this._id = id;
    }

    public void set_text(String text)
    {
        this._text = text;
    }

    /**
     * Accepts colours with or without a leading "#"; unparseable input gives 0.
     */
    public void set_color_string(String s_color)
    {
        if (!s_color.startsWith("#"))
        {
            // "ff0000" becomes "#ff0000". A colour name fails once prefixed and gives 0. A null
            // s_color throws here, before the try.
            s_color = "#".concat(s_color);
        }
        try
        {
            this._color = Color.parseColor(s_color);
        }
        catch (Exception e)
        {
            this._color = 0;
        }
    }

    public void set_yes_group(boolean yes_group)
    {
        this._yes_group = yes_group;
    }

    /**
     * Takes id, text, color and yes_group from one option of the server's JSON; absent fields stay
     * as they are. A field of the wrong type throws, with the fields before it already set.
     */
    public void set_from_json(JSONObject feedbackObject) throws JSONException
    {
        if(feedbackObject.has("id") == true)
            set_id(feedbackObject.getString("id"));
        if(feedbackObject.has("text") == true)
            set_text(feedbackObject.getString("text"));
        if(feedbackObject.has("color") == true)
            set_color_string(feedbackObject.getString("color"));
        if(feedbackObject.has("yes_group") == true)
            set_yes_group(feedbackObject.getBoolean("yes_group"));
    }
}
