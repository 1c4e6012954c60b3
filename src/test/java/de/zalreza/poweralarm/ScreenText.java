package de.zalreza.poweralarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Reads a screen as a user does: the texts it shows, and a tap on the row that shows a text. */
final class ScreenText {

    /** Every text that the view tree shows, one a line. */
    static String of(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first view that shows a text starting with the given one, or null. */
    static TextView find(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a user would: the nearest view that takes the click. */
    static void tap(View view, String start) {
        View v = find(view, start);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
