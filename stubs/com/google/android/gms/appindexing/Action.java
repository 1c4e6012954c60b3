package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for App Indexing's user action (no registry serves a version that runs next to the
 * served Play services): type, name and the web and app URIs of what the user views.
 */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public final String type;
    public final String name;
    public final Uri webUrl;
    public final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}
