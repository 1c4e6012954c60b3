package de.zalreza.poweralarm;

import android.graphics.Color;

/**
 * One row of the vehicle widget: its text (a vehicle's name), status and date, its background colour and a text colour (white or
 * black) that stays readable on that background.
 */
public class WidgetItem {
    public String text;
    public int color;
    public int color_foreground;
    public String status;
    public String datum;

    public WidgetItem(String text, int color, String datum) {
        // An item built without a status gets an empty string, not null.
        this(text, "", color, datum);
    }

    public WidgetItem(String text, String status, int color, String datum) {
        this.text = text;
        this.status = status;
        this.color = color;
        this.datum = datum;
        // Brightness runs 0 to 255, and below 127 counts as dark. Pure red gives sqrt(255² ·
        // 0.241) ≈ 125, so it gets white text.
        this.color_foreground = (PerceivedBrightness(color) < 127) ? Color.WHITE : Color.BLACK;
    }

    /**
     * The weights add up to 1.0, so the result stays within 0 to 255.
     */
    private double PerceivedBrightness(int color) {
        return Math.sqrt(
                Color.red(color) * Color.red(color) * .241 +
                        Color.green(color) * Color.green(color) * .691 +
                        Color.blue(color) * Color.blue(color) * .068);
    }
}
