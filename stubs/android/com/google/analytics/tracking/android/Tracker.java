/*
 * Plain stand-in for Google Analytics v2, written for this project: the analytics service is not
 * rebuilt. Events are only logged. Only the members PostTypeGridAdapter uses.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    Tracker() {
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d("Tracker", category + "/" + action + "/" + label + "/" + value);
    }
}
