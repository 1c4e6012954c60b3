/*
 * Places the home-screen widget through Robolectric's AppWidgetManager shadow for anna. It then
 * reads the rows that the WidgetService factory builds, in the order a widget host calls it:
 * onCreate, onDataSetChanged, then getViewAt for each position. tearDown stops AppHost.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void homeScreenWidgetShowsOneRowPerVehicle() throws Exception {
        AppHost.start();
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));

        // The launcher places the widget: WidgetProvider.onUpdate gives it the stack layout.
        int id = shadowOf(AppWidgetManager.getInstance(AppHost.app)).createWidget(WidgetProvider.class, R.layout.widget);
        // The placed widget's view must contain the stack that the rows go into.
        assertNotNull(shadowOf(AppWidgetManager.getInstance(AppHost.app)).getViewFor(id).findViewById(R.id.widget_stack));

        // The stack's adapter binds WidgetService for the widget; its host asks the factory for the data, then the rows.
        Intent adapter = new Intent(AppHost.app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The same intent, with the widget id, both builds the service and asks it for the
        // factory.
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(WidgetService.class, adapter).create().get().onGetViewFactory(adapter);
        // onDataSetChanged loads the data, so getCount and getViewAt are read only after it.
        rows.onCreate();
        rows.onDataSetChanged();
        // Each row shows its vehicle's name and status on the status colour of its unit.
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each RemoteViews is applied into a throwaway FrameLayout to get a real view to read.
            View row = rows.getViewAt(i).apply(AppHost.app, new FrameLayout(AppHost.app));
            // Keyed by name, the value is status and background colour in hex, e.g. "2 ff1565c0"
            // for HLF 20; the leading ff is full alpha of the ARGB int.
            shown.put(((TextView) row.findViewById(R.id.widget_fahrzeug_item_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.widget_fahrzeug_item_status)).getText() + " "
                            + Integer.toHexString(((ColorDrawable) row.findViewById(R.id.ll_wi_horizontal).getBackground()).getColor()));
        }
        assertEquals(3, rows.getCount());
        // Map equality ignores row order; a repeated name would collapse in the map, but the count
        // check above would still catch it.
        assertEquals(Map.of("HLF 20", "2 ff1565c0", "TLF 3000", "6 ffc62828", "ELW 1", "1 ff2e7d32"), shown);
    }
}
