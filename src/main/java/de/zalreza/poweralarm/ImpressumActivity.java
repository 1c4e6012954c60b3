/*
 * Shows the R.layout.impress layout when created and adds no other behavior.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ImpressumActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(ImpressumActivity.class.getName(), "onCreate");
        setContentView(R.layout.impress);
    }
}
