/*
 * Stand-in for the analytics service's EasyTracker, which no package registry serves: the
 * screens report their start and stop to it, and it records nothing that the app reads.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
