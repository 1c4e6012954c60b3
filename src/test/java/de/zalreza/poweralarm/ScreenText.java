package de.zalreza.poweralarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

/** Reads a screen as a user does: the texts it shows, and a tap on the row that shows a text. */
final class ScreenText {

    /** Every text that the view tree shows, one a line. */
    static String of(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add no line; buttons and edit fields are TextViews, so their texts count
        // too.
        if (view instanceof TextView && ((TextView) view).length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first view of the tree that matches, or null. */
    static View find(View view, Predicate<View> match) {
        // Depth-first, parent before children, so the root itself can match and the first match in
        // layout order wins.
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view that shows a text starting with the given one, or null. */
    static TextView find(View view, String start) {
        return (TextView) find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
    }

    /** The first view that shows exactly this text, or null. */
    static TextView exact(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Taps the text as a user would: the nearest view that takes the click. */
    static void tap(View view, String start) {
        View v = find(view, start);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
