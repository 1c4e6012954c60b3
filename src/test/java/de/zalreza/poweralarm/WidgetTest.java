package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void homeScreenWidgetShowsTheFactoryRows() {
        // The launcher places the widget: WidgetProvider.onUpdate gives it the stack layout.
        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(WidgetProvider.class, R.layout.widget);
        assertNotNull(shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .getViewFor(id).findViewById(R.id.widget_stack));

        // The stack's adapter binds WidgetService for the widget and draws the factory's rows.
        Intent adapter = new Intent(RuntimeEnvironment.getApplication(), WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(WidgetService.class, adapter).create().get().onGetViewFactory(adapter);
        rows.onCreate();
        assertEquals(1, rows.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView row = rows.getViewAt(0).apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.widget_item);
        assertEquals("dummy", row.getText().toString());
    }
}
