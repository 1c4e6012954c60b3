package de.zalreza.poweralarm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * The home-screen widget: a stack whose rows come from WidgetService. Tapping a row opens the app.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own views and adapter intent, built the same way.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            // The stack's rows come from whatever factory WidgetService returns for this intent.
            rv.setRemoteAdapter(R.id.widget_stack, intent);
            // While the adapter has no rows, widget_empty is shown in place of the stack.
            rv.setEmptyView(R.id.widget_stack, R.id.widget_empty);

            // The rows fill in their position (EXTRA_ITEM), so the template must stay mutable.
            Intent startIntent = new Intent(context, PowerAlarm.class);
            // Every widget uses request code 0, so they share one PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes that intent in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setPendingIntentTemplate(R.id.widget_stack, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
