/*
 * Opens ImpressumActivity with Robolectric.setupActivity, without starting AppHost, and checks
 * that its impress_title view reads Impressum.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressumActivityTest {
    @Test
    public void opensWithImpressLayout() {
        ImpressumActivity activity = Robolectric.setupActivity(ImpressumActivity.class);
        TextView title = activity.findViewById(R.id.impress_title);
        assertEquals("Impressum", title.getText().toString());
    }
}
