/*
 * Checks setting one's own status and the status overview, both reached from the overview tab. The
 * first test opens StatusActivity and checks which buttons each customer number's row enables. It
 * then presses status 3 for 4711 and waits for the still-open overview to show that status in its
 * colour. The second test opens the status overview detail, where member names stay hidden until
 * the row after a group's name is tapped.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwnStatusTest {

    /**
     * Kept for the whole test, so after StatusActivity finishes this same overview must update
     * itself.
     */
    private Activity overview;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // The overview tab as the TabHost would open it.
        overview = Robolectric.buildActivity(UebersichtActivity.class, new Intent(AppHost.app, UebersichtActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The row of StatusActivity's list that belongs to customer number kdnr. */
    private View row(StatusActivity screen, String kdnr) {
        // The customer-number label sits directly in its row's layout, so its parent holds that
        // row's buttons.
        return (View) ScreenText.find(root(screen), "Kundennummer " + kdnr).getParent();
    }

    @Test
    public void aStatusButtonSetsTheStatusThatTheOverviewThenShowsInItsColour() {
        ((View) ScreenText.find(root(overview), "Status 1").getParent()).performClick();
        StatusActivity screen = AppHost.openNext(StatusActivity.class);

        // Each customer number's layout enables its own buttons.
        assertFalse(row(screen, "4711").findViewById(R.id.button_status_0).isEnabled());
        assertTrue(row(screen, "4711").findViewById(R.id.button_status_3).isEnabled());
        assertFalse(row(screen, "4712").findViewById(R.id.button_status_3).isEnabled());
        assertTrue(row(screen, "4712").findViewById(R.id.button_status_6).isEnabled());

        row(screen, "4711").findViewById(R.id.button_status_3).performClick();
        // Pressing a status button closes StatusActivity at once; the new status reaches the
        // overview later, hence the wait of up to 10 s.
        assertTrue(screen.isFinishing());
        assertTrue(AppHost.runUntil(10000, () -> ScreenText.find(root(overview), "Status 3") != null));
        TextView status = ScreenText.find(root(overview), "Status 3");
        // The status label's background must be a ColorDrawable of this colour; any other drawable
        // type fails the cast.
        assertEquals(Color.parseColor("#F9A825"), ((ColorDrawable) status.getBackground()).getColor());
        // Only one own status is shown, so the old Status 1 label must be gone.
        assertNull(ScreenText.find(root(overview), "Status 1"));
    }

    @Test
    public void theStatusOverviewShowsTheGroupsAndATapOpensAGroupsNames() {
        ((View) ScreenText.find(root(overview), "Status-Übersicht 4711").getParent()).performClick();
        StatusUebersichtDetailActivity detail = AppHost.openNext(StatusUebersichtDetailActivity.class);

        // 4711 has a named group beside "0", so only that group shows; 4712 has only "0".
        assertTrue(ScreenText.find(root(detail), "Maschinisten") != null);
        assertNull(ScreenText.find(root(detail), "Alle"));
        TextView names = ScreenText.find(root(detail), "Ben Bereit [Maschinist]");
        // Member names start hidden and show only after their group's bar is tapped.
        assertFalse(names.isShown());
        View bar = (View) ScreenText.find(root(detail), "Maschinisten").getParent();
        // The bar follows the group name's row in the table.
        android.view.ViewGroup table = detail.findViewById(R.id.status_uebersichtdetail_tableLayout);
        table.getChildAt(table.indexOfChild(bar) + 1).performClick();
        assertTrue(names.isShown());
        // The 4712 section is listed on the same screen.
        assertTrue(ScreenText.find(root(detail), "Status-Übersicht 4712") != null);
    }
}
