package de.zalreza.poweralarm;

import android.app.Application;
import android.content.Context;

/**
 * The application class (android:name of the manifest's application). It keeps the application
 * context in a static field for code that has no context of its own at hand.
 */
public class AppStatus extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs. The application context lives as long as the process, so holding
        // it statically keeps no activity alive.
        context = getApplicationContext();
    }
}
