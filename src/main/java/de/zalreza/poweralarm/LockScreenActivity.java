package de.zalreza.poweralarm;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets this activity appear over the lock screen and wake the display.
 */
public class LockScreenActivity extends AppCompatActivity {

    /**
     * Also reached from the persistable onCreate, whose default calls this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These APIs exist from API 27 on. Older devices get no lock-screen behavior here.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        super.onCreate(savedInstanceState);
    }
}
