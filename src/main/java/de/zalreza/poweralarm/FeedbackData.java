/*
 * Holds one feedback entry: a label, a count with its percentage share, a color parsed from a hex
 * string, an id and a growing list of contact ids.
 */
package de.zalreza.poweralarm;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class FeedbackData
{
    private String _bezeichnung = "";
    private Integer _count = 0;
    /**
     * Until set_color runs, this holds the resource id R.color.white, not an ARGB value like those
     * convertColor returns.
     */
    private int _color = R.color.white;
    private double _count_prozent = 0;
    private int _id = -1;
    private List<Integer> _kontaktids = new ArrayList<Integer>();

    /**
     * Adds # when it is missing, so ff0000 becomes #ff0000 and parses to 0xFFFF0000. A string that
     * Color.parseColor rejects yields 0, and a null argument throws from startsWith, outside the
     * try.
     */
    private int convertColor(String s_color)
    {
        if (!s_color.startsWith("#"))
        {
            s_color = "#".concat(s_color);
        }
        int l_color = 0;
        try
        {
            l_color = Color.parseColor(s_color);
        }
        catch (Exception e)
        {
        }

        return l_color;
    }

    public void set_count(int count)
    {
        this._count = count;
    }

    public int get_count()
    {
        return this._count;
    }

    public void set_color(String color)
    {
        this._color = convertColor(color);
    }

    /**
     * Appends rather than replaces and keeps duplicates. get_kontaktids returns this same list, so
     * changes made by callers show up here.
     */
    public void set_kontaktid(int id)
    {
        this._kontaktids.add(id);
    }

    public String get_bezeichnung()
    {
        return this._bezeichnung;
    }

    public int get_color()
    {
        return this._color;
    }

    public double get_count_prozent()
    {
        return this._count_prozent;
    }

    public int get_id()
    {
        return this._id;
    }

    public List<Integer> get_kontaktids()
    {
        return this._kontaktids;
    }

    public void set_bezeichnung(String bezeichnung)
    {
        this._bezeichnung = bezeichnung;
    }

    public void set_count_prozent(double count_prozent)
    {
        this._count_prozent = count_prozent;
    }

    public void set_id(int id)
    {
        this._id = id;
    }
}
