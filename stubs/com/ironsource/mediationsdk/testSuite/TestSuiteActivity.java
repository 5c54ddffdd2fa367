// Stand-in for the IronSource ad SDK, not the SDK: its integration test screen, with nothing to test.
package com.ironsource.mediationsdk.testSuite;

import android.app.Activity;
import android.widget.TextView;

public class TestSuiteActivity extends Activity {

    /** Shows the (empty) test suite page. */
    public static void c(TestSuiteActivity activity) {
        TextView text = new TextView(activity);
        text.setText("Ad test suite: stand-in SDK, no ad networks");
        activity.setContentView(text);
    }

    /** Closes the test suite. */
    public static void d(TestSuiteActivity activity) {
        activity.finish();
    }
}
