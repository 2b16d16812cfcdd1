/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry). It sends nothing: it keeps
 * the fields set on it and the hits handed to it, so the app's analytics calls run.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
