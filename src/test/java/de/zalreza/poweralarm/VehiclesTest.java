/*
 * Tests the vehicle tab for two accounts. Anna's rows take taps and open a dialog of status
 * buttons; ben's rows only show, and are filtered by search text and status toggles. setUp starts
 * and launches the app; each test registers its account, checks that the tab is enabled, then
 * builds FahrzeugActivity with openTab and reads rows through row().
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /**
     * The tab built by openTab; row() searches its table, so it must be opened before any lookup.
     */
    private FahrzeugActivity tab;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The "Fahrzeuge" tab as the TabHost would open it, with its list built. */
    private void openTab() {
        tab = Robolectric.buildActivity(FahrzeugActivity.class, new Intent(AppHost.app, FahrzeugActivity.class)).setup().get();
        // Lets the looper run 100 ms so the list is built before the first read.
        AppHost.runUntil(100, () -> false);
    }

    /** The list row that shows vehicle name, or null. */
    private View row(String name) {
        // ScreenText.find matches by prefix, so a name finds the first row whose text starts with
        // it; the text's parent is treated as the row.
        TextView text = ScreenText.find(tab.findViewById(R.id.fahrzeug_tableLayout), name);
        return text == null ? null : (View) text.getParent();
    }

    @Test
    public void aTapOpensTheAllowedStatusButtonsAndTheChosenStatusShowsAfterTheNextData() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        assertTrue(PowerAlarm.get_show_tab_fahrzeuge(AppHost.app));
        openTab();
        // The row's second child shows the status; HLF 20 starts on 2.
        assertEquals("2", ((TextView) ((ViewGroup) row("HLF 20")).getChildAt(1)).getText().toString());
        assertNotNull(row("TLF 3000").getAnimation());   // requested: blinks
        assertNull(row("HLF 20").getAnimation());

        row("HLF 20").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View buttons = dialog.getWindow().getDecorView();
        // Statuses 1, 2, 3, 4 and 6 must be offered and 7, 8 and 9 absent; status 5 is checked
        // neither way.
        for (String allowed : new String[]{"Status 1", "Status 2", "Status 3", "Status 4", "Status 6"}) assertNotNull(ScreenText.find(buttons, allowed));
        for (String denied : new String[]{"Status 7", "Status 8", "Status 9"}) assertNull(ScreenText.find(buttons, denied));
        ScreenText.find(buttons, "Status 3").performClick();
        // Choosing a status closes the dialog at once.
        assertFalse(dialog.isShowing());

        // The new status shows only after the next data rebuilds the list, so row() is looked up
        // again on each poll, up to 10 s.
        assertTrue(AppHost.runUntil(10000, () -> row("HLF 20") != null
                && "3".equals(((TextView) ((ViewGroup) row("HLF 20")).getChildAt(1)).getText().toString())));
    }

    @Test
    public void withoutSetFmsTheListOnlyShowsAndFiltersBySearchTextAndStatusToggles() {
        assertTrue(AppHost.register("ben.bereit@example.org", "ben-passwort22"));
        assertTrue(PowerAlarm.get_show_tab_fahrzeuge(AppHost.app));
        openTab();
        // For ben the rows take no tap.
        assertFalse(row("HLF 20").hasOnClickListeners());
        // A group header's text starts with four spaces, which the prefix search matches.
        assertNotNull(row("    Führung"));

        // The search is a case-insensitive part of the name; a group with no match loses its header.
        ((TextView) tab.findViewById(R.id.fahrzeug_searchtextview)).setText("lf");
        AppHost.runUntil(100, () -> false);
        // "lf" matches HLF 20 and TLF 3000 regardless of case, but not ELW 1.
        assertNotNull(row("HLF 20"));
        assertNotNull(row("TLF 3000"));
        assertNull(row("ELW 1"));
        assertNull(row("    Führung"));

        // The status toggles combine with OR, and with the search by AND.
        tab.findViewById(R.id.fahrzeug_btn_status_6).performClick();
        // With toggles 6 and 1 on and "lf" still searched, a row must pass both filters.
        tab.findViewById(R.id.fahrzeug_btn_status_1).performClick();
        AppHost.runUntil(100, () -> false);
        // HLF 20 fails the toggles, ELW 1 fails the search, and only TLF 3000 passes both.
        assertNull(row("HLF 20"));
        assertNotNull(row("TLF 3000"));
        assertNull(row("ELW 1"));
        ((TextView) tab.findViewById(R.id.fahrzeug_searchtextview)).setText("");
        AppHost.runUntil(100, () -> false);
        // With the search cleared, only the toggles filter: ELW 1 returns while HLF 20 stays
        // hidden.
        assertNull(row("HLF 20"));
        assertNotNull(row("TLF 3000"));
        assertNotNull(row("ELW 1"));
    }
}
