package de.zalreza.poweralarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a shown text in a screen's view tree, as a user reads it. */
final class Views {
    /** The first TextView under root whose text starts with prefix, or null. */
    static TextView text(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return (TextView) root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }
}
