package de.zalreza.poweralarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: PowerAlarm as the launcher opens it, hosted by Robolectric, with the backend stand-in on loopback.
 * Prints what the screen shows: the tabs, the screens and dialogs that the app opened, and the overview tab.
 * Run with: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost.start();
        ActivityController<PowerAlarm> main = AppHost.launch();
        TabHost tabs = main.get().getTabHost();
        System.out.print("PowerAlarm, tabs:");
        // These are the tab tags; the labels print in this order.
        for (String tag : new String[]{"uebersicht", "triggeralarm", "info", "fahrzeug", "messenger", "termine"}) {
            System.out.print(" " + shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
        }
        System.out.println(", shown: " + shadowOf(tabs).getCurrentTabSpec().getTag());
        Intent opened;
        // Each call removes the intent it returns, so this loop sees every started activity once,
        // in start order.
        while ((opened = shadowOf(AppHost.app).getNextStartedActivity()) != null) {
            String name = opened.getComponent().getShortClassName();
            System.out.println("opened " + name + " " + (opened.getExtras() == null ? "" : opened.getExtras()));
            if (name.endsWith("RegisterActivity") || name.endsWith("DialogActivity")) {
                // Only these two are built so their content can be printed; other started
                // activities are only listed.
                Class<? extends android.app.Activity> type = name.endsWith("RegisterActivity") ? RegisterActivity.class : DialogActivity.class;
                // The multiline ^ puts two spaces before every line of the screen text.
                System.out.print(ScreenText.of(Robolectric.buildActivity(type, opened).setup().get().getWindow().getDecorView()).replaceAll("(?m)^", "  "));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The latest alert dialog can be one from an earlier screen, so it is printed only
                // after a DialogActivity.
                if (type == DialogActivity.class && dialog != null) {
                    System.out.println("  " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                }
            }
        }
        // Robolectric's TabHost doesn't start a tab's content: open the overview as the TabHost would.
        System.out.println("tab Übersicht:");
        System.out.print(ScreenText.of(Robolectric.buildActivity(UebersichtActivity.class, new Intent(AppHost.app, UebersichtActivity.class))
                .setup().get().getWindow().getDecorView()).replaceAll("(?m)^", "  "));
    }

    @After
    public void stop() throws Exception {
        AppHost.stop();
    }
}
