package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The alarm detail (UebersichtDetailActivity) opened from the overview, and its attachments. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void anAttachmentDownloadsAndOpensThroughTheFileProvider() throws Exception {
        downloadAndOpen();
    }

    @Test
    public void overHttpAnAttachmentDownloadsAndOpens() throws Exception {
        // Called before launch, so the app starts with WebSocket URLs pointing at a closed port,
        // and register waits on httpOnly instead of online.
        AppHost.webSocketOffline();
        downloadAndOpen();
    }

    private void downloadAndOpen() throws Exception {
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        View overview = Robolectric.buildActivity(UebersichtActivity.class, new Intent(AppHost.app, UebersichtActivity.class))
                .setup().get().getWindow().getDecorView();
        // Drops the activities started so far, so the detail found next is the one this tap
        // starts.
        shadowOf(AppHost.app).clearNextStartedActivities();
        ScreenText.tap(overview, "B3 Brand Wohngebäude");
        UebersichtDetailActivity detail = AppHost.openNext(UebersichtDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        String text = ScreenText.of(screen);
        assertTrue(text, text.contains("B3 Brand Wohngebäude, Personen vermisst"));
        assertTrue(text, text.contains("Hauptstraße"));
        assertTrue(text, text.contains("Lageplan"));

        // The attachment row is the parent of its title text; its first child is the icon that
        // shows whether the file has been downloaded.
        LinearLayout row = (LinearLayout) ScreenText.find(screen, "Anfahrt").getParent();
        ImageView icon = (ImageView) row.getChildAt(0);
        assertEquals(R.drawable.ic_action_download, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row.performClick();
        // The first click downloads the file; the icon switching to the attachment drawable within
        // 10 s marks the download as finished.
        assertTrue(AppHost.runUntil(10000, () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_attachment));

        // The second click opens the stored file as an ACTION_VIEW intent, whose content URI the
        // resolver reads back as text/plain with the file's text.
        row.performClick();
        Intent view = shadowOf(AppHost.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", AppHost.app.getContentResolver().getType(view.getData()));
        try (InputStream in = AppHost.app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("Anfahrt: Hauptstr. 12, Zufahrt über den Hof.\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
