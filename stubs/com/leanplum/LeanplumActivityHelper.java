/* Stand-in for the Leanplum service's activity helper: does nothing. */
package com.leanplum;

import android.app.Activity;
import android.app.Application;

public class LeanplumActivityHelper {
    public LeanplumActivityHelper(Activity activity) {
    }

    public static void enableLifecycleCallbacks(Application application) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
