package de.zalreza.poweralarm;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's stack its adapter, a StackRemoteViewsFactory for the widget id in the intent.
 */
public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Uses the application context because the factory outlives this call. The intent carries
        // the widget id set in WidgetProvider.
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
