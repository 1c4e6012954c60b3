/*
 * Drives the appointment screens for a registered account. setUp launches the app, registers anna,
 * waits until PowerAlarm.termine holds two appointments and builds TermineActivity as the shared
 * list. One test opens an appointment, answers it and hands it to the calendar; the other creates,
 * edits and deletes one through TerminEditDialog and the confirm dialogs. Views are found by their
 * shown text through ScreenText, and every wait is AppHost.runUntil with a condition. tearDown
 * also resets the default time zone that the second test changes.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermineTest {

    /**
     * The list activity from setUp that both tests read and tap; its tablelayout holds one card
     * per appointment.
     */
    private TermineActivity list;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // The list is built only after both appointments arrived; the second test's last check
        // comes back to this same count.
        assertTrue(AppHost.runUntil(5000, () -> PowerAlarm.termine.size() == 2));
        list = Robolectric.buildActivity(TermineActivity.class, new Intent(AppHost.app, TermineActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
        // Passing null makes TimeZone fall back to the system zone, undoing the Berlin zone of the
        // second test for later tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void anAppointmentIsAnsweredAndGoesToTheCalendar() {
        // The list: an appointment released at once, one shown with its release days.
        assertNotNull(ScreenText.exact(list.tablelayout, "Freigabe 14 Tage vorher"));
        ((View) row(ScreenText.exact(list.tablelayout, "Atemschutzübung")).getParent()).performClick();
        TerminDetailActivity detail = AppHost.openNext(TerminDetailActivity.class);
        // A condition that is never true just lets the main looper run for 100 ms, so the detail
        // screen can load its answers before the check.
        AppHost.runUntil(100, () -> false);
        // One acceptance is already recorded before the user answers.
        assertNotNull(ScreenText.exact(detail.getWindow().getDecorView(), "Zusage: 1"));

        detail.findViewById(R.id.tr_termin_feedback).performClick();
        TerminDetailFeedbackDialogActivity answer = AppHost.openNext(TerminDetailFeedbackDialogActivity.class);
        ScreenText.exact(answer.tablelayout, "Absage").performClick();
        // The refusal is sent and the detail refreshed asynchronously, so this polls up to 5 s for
        // the new count.
        assertTrue(AppHost.runUntil(5000, () -> ScreenText.exact(detail.getWindow().getDecorView(), "Absage: 1") != null));
        // The answering user's name must now be listed on the detail screen.
        assertNotNull(ScreenText.exact(detail.getWindow().getDecorView(), "Anna Alarm"));

        detail.findViewById(R.id.btn_termin_calendar).performClick();
        // The calendar button starts an activity from the detail; it must be an edit of a calendar
        // event carrying the appointment's title.
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Atemschutzübung", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void anAppointmentIsCreatedForImmediateReleaseEditedAndDeleted() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // a zone whose clocks change
        ((CheckBox) ScreenText.exact(list.tablelayout, "bearbeiten")).setChecked(true);
        ScreenText.exact(list.tablelayout, "Termin anlegen").performClick();
        // The click on "Termin anlegen" must have shown the edit dialog, otherwise this cast
        // fails.
        TerminEditDialog edit = (TerminEditDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_termin_edit_detail_titel)).setText("Maschinistenschulung");
        ((Spinner) edit.findViewById(R.id.spinner_termin_edit_freigabe_days)).setSelection(0); // "sofort"
        // 19:00 on the first listed day whose clocks change.
        Spinner days = edit.findViewById(R.id.spinner_termin_edit_datum);
        // Scans the date spinner while neighbouring entries lie exactly 24 h (86400000 ms) apart;
        // with midnight dates, the spring change day lasts 23 h, so the loop stops on that day
        // itself.
        int changeDay = 0;
        while (((Date) days.getItemAtPosition(changeDay + 1)).getTime() - ((Date) days.getItemAtPosition(changeDay)).getTime() == 86400000L) changeDay++;
        days.setSelection(changeDay);
        ((Spinner) edit.findViewById(R.id.spinner_termin_edit_uhrzeit)).setSelection(76);
        AppHost.runUntil(100, () -> false);
        edit.findViewById(R.id.btn_termin_new).performClick();
        // Accepts the AlertDialog that the create button shows before the appointment is sent.
        confirm();
        assertTrue(AppHost.runUntil(5000, () -> ScreenText.exact(list.tablelayout, "Maschinistenschulung") != null));
        TerminData created = PowerAlarm.termine.stream().filter(t -> t.get_titel().equals("Maschinistenschulung")).findFirst().get();
        assertEquals(500, (int) created.get_freigabe_days()); // "sofort" is stored as 500, and released
        assertTrue(created.get_freigabe());
        // The time is formatted in the Berlin default zone, so 19:00 holds only if the chosen time
        // survives the clock change on that day.
        assertEquals("19:00", new SimpleDateFormat("HH:mm").format(created.get_date_begin()));

        // Each card has its own Bearbeiten and Löschen buttons, so the button is looked up inside
        // this appointment's card only.
        button(row(ScreenText.exact(list.tablelayout, "Maschinistenschulung")), "Bearbeiten").performClick();
        edit = (TerminEditDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_termin_edit_detail_titel)).setText("Maschinistenschulung HLF");
        // Saving keeps the release setting, as the check on 500 below shows.
        edit.findViewById(R.id.btn_termin_update).performClick();
        assertTrue(AppHost.runUntil(5000, () -> ScreenText.exact(list.tablelayout, "Maschinistenschulung HLF") != null));
        TerminData edited = PowerAlarm.termine.stream().filter(t -> t.get_titel().equals("Maschinistenschulung HLF")).findFirst().get();
        assertEquals(500, (int) edited.get_freigabe_days()); // still released at once
        assertEquals("19:00", new SimpleDateFormat("HH:mm").format(edited.get_date_begin()));

        button(row(ScreenText.exact(list.tablelayout, "Maschinistenschulung HLF")), "Löschen").performClick();
        confirm();
        // The deletion must bring the list back to the two appointments from setUp.
        assertTrue(AppHost.runUntil(5000, () -> PowerAlarm.termine.size() == 2));
        // The title must also be gone from the shown list, not only from PowerAlarm.termine.
        assertEquals(null, ScreenText.exact(list.tablelayout, "Maschinistenschulung HLF"));
    }

    /**
     * Clicks the positive button of the newest AlertDialog, then lets the looper run 100 ms;
     * callers still poll for the result of the request.
     */
    private static void confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(100, () -> false);
    }

    /** The list card (the row's content) that holds this view. */
    private static ViewGroup row(View v) {
        while (!(v.getParent() instanceof android.widget.TableRow)) v = (View) v.getParent();
        // The loop climbs from the text until its parent is a TableRow, so the result is that
        // row's direct child, the card holding both the title and its buttons.
        return (ViewGroup) v;
    }

    /**
     * Matches the exact text within the card and casts it, so it returns null only if the card
     * shows no such text.
     */
    private static Button button(ViewGroup card, String text) {
        return (Button) ScreenText.exact(card, text);
    }
}
