/*
 * Robolectric test of sending alarm feedback. After registering, it opens the overview with the
 * feedback bars switched on, taps the alarm, asks for feedback from the detail, picks an answer in
 * the dialog, and waits for the overview's counts to change.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm feedback: the detail's Rückmeldung button, FeedbackDialogActivity's choice, the counts that come back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFeedbackTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void aChoiceIsSentClosesTheDetailAndTheBarsShowTheNewCounts() {
        // The user's setting that shows the feedback bars on the overview.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit().putBoolean("show_feedbacks_always_on_overview", true).commit();
        View overview = Robolectric.buildActivity(UebersichtActivity.class, new Intent(AppHost.app, UebersichtActivity.class))
                .setup().get().getWindow().getDecorView();
        // The sample data starts at 1 Komme, 0 Komme später, 1 Komme nicht; in the screen text
        // each count line comes before its label.
        assertTrue(ScreenText.of(overview).contains("1\nKomme\n0\nKomme später\n1\nKomme nicht\n"));
        shadowOf(AppHost.app).clearNextStartedActivities();
        ScreenText.tap(overview, "B3 Brand Wohngebäude");
        UebersichtDetailActivity detail = AppHost.openNext(UebersichtDetailActivity.class);

        ScreenText.tap(detail.getWindow().getDecorView(), detail.getString(R.string.txt_feedback_refresh_button));
        // Gives the detail 200 ms to start the dialog before openNext looks for it.
        AppHost.runUntil(200, () -> false);
        FeedbackDialogActivity dialog = AppHost.openNext(FeedbackDialogActivity.class);
        ScreenText.tap(dialog.getWindow().getDecorView(), "Komme nicht");

        // The dialog finishes as soon as a choice is tapped, without waiting for the backend.
        assertTrue(dialog.isFinishing());
        // The expected counts show one answer moving from Komme to Komme nicht (1, 0, 1 becomes 0,
        // 0, 2), and the detail must have closed within the same wait.
        assertTrue(AppHost.runUntil(10000, () -> detail.isFinishing()
                && ScreenText.of(overview).contains("0\nKomme\n0\nKomme später\n2\nKomme nicht\n")));
    }
}
