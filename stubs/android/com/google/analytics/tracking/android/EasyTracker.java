/*
 * Plain stand-in for Google Analytics v2, written for this project: the analytics service is not
 * rebuilt. Events are only logged. Only the members PostTypeGridAdapter uses.
 */
package com.google.analytics.tracking.android;

public class EasyTracker {

    private static final Tracker TRACKER = new Tracker();

    public static Tracker getTracker() {
        return TRACKER;
    }
}
