package de.zalreza.poweralarm;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The RemoteViewsFactory (defined in the RemoteViewsService class) acts as the adapter for the collection view widget,
 * providing RemoteViews to the widget in the getViewAt(int) method.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Builds the widget rows from mWidgetItems, which onDataSetChanged fills with the vehicles of
     * PowerAlarm.kunden.
     */
    final private Context mContext;
    static final String TAG = "WidgetFahrzeugeServiceF";
    private int mAppWidgetId;
    /**
     * One item per vehicle, or the placeholder row while there is none.
     */
    private List<WidgetItem > mWidgetItems = new ArrayList<WidgetItem>();

    public StackRemoteViewsFactory(Context context, Intent intent) {
        Log.d(TAG, "StackRemoteViewsFactory");
        this.mContext = context;
        this.mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);


    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Adds a single placeholder row, so getCount returns 1 after onCreate and the widget is
        // never shown empty.
        mWidgetItems.add(new WidgetItem("dummy",-1,""));
        for (int i=0; i<PowerAlarm.kunden.size();i++)
            Log.d(TAG,"erzeuge kunde "+PowerAlarm.kunden.get(i).getKDNR());
    }

    /**
     * Rebuilds the items: one per vehicle of each customer's vehicle groups, coloured as
     * FahrzeugActivity colours its status.
     */
    @Override
    public void onDataSetChanged() {
        Log.d(TAG, "onDataSetChanged size:"+PowerAlarm.kunden.size()+" date:"+PowerAlarm.lastData);

        for (int i=0; i<PowerAlarm.kunden.size();i++)
            Log.d(TAG,"TEST erzeuge kunde "+PowerAlarm.kunden.get(i).getKDNR());

        List<WidgetItem> items = new ArrayList<WidgetItem>();
        for (int i=0; i<PowerAlarm.kunden.size();i++) {
            KundenNr kunde = PowerAlarm.kunden.get(i);
            Log.d(TAG,"erzeuge kunde "+kunde.getKDNR());
            for (FmsGruppen gruppe : kunde.get_fmsgruppen())
                for (Fms fahrzeug : gruppe.get_fms())
                    items.add(new WidgetItem(fahrzeug.getBezeichnung(), fahrzeug.getStatus(),
                            statusColor(kunde, fahrzeug.getStatus()), fahrzeug.getDatum()));
        }
        if (items.isEmpty())
            items.add(new WidgetItem("dummy",-1,""));
        mWidgetItems = items;
    }

    private int statusColor(KundenNr kunde, String status) {
        switch (status) {
            case "0": return kunde.get_layout_color_status_0();
            case "1": return kunde.get_layout_color_status_1();
            case "2": return kunde.get_layout_color_status_2();
            case "3": return kunde.get_layout_color_status_3();
            case "4": return kunde.get_layout_color_status_4();
            case "6": return kunde.get_layout_color_status_6();
            case "7": return kunde.get_layout_color_status_7();
            case "8": return kunde.get_layout_color_status_8();
            case "9": return kunde.get_layout_color_status_9();
            default: return Color.YELLOW;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        // After this, getCount returns 0 until onCreate runs again.
        mWidgetItems.clear();
    }

    @Override
    public int getCount() {
        Log.d(TAG,"getCount:"+mWidgetItems.size());
        return mWidgetItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position){
        Log.d(TAG,"getViewAt:"+position);

        // Construct a remote views item based on the widget item XML file, and set the text based on the position.
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_fahrzeug_item);
        rv.setTextViewText(R.id.widget_item , mWidgetItems.get(position).text);
        rv.setTextViewText(R.id.widget_fahrzeug_item_name, mWidgetItems.get(position).text);
        rv.setTextViewText(R.id.widget_fahrzeug_item_status, mWidgetItems.get(position).status);
        rv.setTextViewText(R.id.widget_fahrzeug_item_datum, mWidgetItems.get(position).datum);
        rv.setTextColor(R.id.widget_fahrzeug_item_name,mWidgetItems.get(position).color_foreground);
        rv.setTextColor(R.id.widget_fahrzeug_item_status,mWidgetItems.get(position).color_foreground);
        rv.setTextColor(R.id.widget_fahrzeug_item_datum,mWidgetItems.get(position).color_foreground);
        rv.setInt(R.id.ll_wi_horizontal, "setBackgroundColor", mWidgetItems.get(position).color);

        // Next, set a fill-intent, which will be used to fill in the pending intent template set on the collection view.
        Bundle extras = new Bundle();
        // The click passes the row position. The receiver has to map it back itself, because the
        // items are not keyed by customer.
        extras.putInt("de.zalreza.poweralarm.EXTRA_ITEM",position );

        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);

        // The fill-in only takes effect together with a pending intent template set on the
        // collection view by the widget provider.
        rv.setOnClickFillInIntent(R.id.widget_item    ,fillInIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG,"getItemId");
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // This reports stable ids even though the id is just the position, so the launcher may
        // keep rows that no longer match after a reorder.
        return true;
    }
}
