package com.ixvara.tumblelog.db;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counted shared helper: each getHelper call must be matched by one release, and the
 * last release closes it. Both run under the class lock, so a release that closes the helper can't
 * come between another caller's null check and its count.
 */
public class OpenHelperManager {
    private static volatile TumbleSqliteOpenHelper helper = null;
    private static AtomicInteger instanceCount = new AtomicInteger();
    private static Object helperLock = new Object();

    public static synchronized TumbleSqliteOpenHelper getHelper(Context context) {
        if (helper == null) {
            synchronized (helperLock) {
                // Second null check inside the lock stops two threads that both saw null from
                // building two helpers.
                if (helper == null) {
                    helper = new TumbleSqliteOpenHelper(context);
                    instanceCount.set(0);
                }
            }
        }
        instanceCount.incrementAndGet();
        return helper;
    }


    public static synchronized void release() {
        int instC = instanceCount.decrementAndGet();
        // Only the call that brings the count to zero closes the helper; a later getHelper builds
        // a fresh one.
        if (instC == 0) {
            synchronized (helperLock) {
                if (helper != null) {
                    helper.close();
                    helper = null;
                }
            }
        } else if (instC < 0) {
            throw new IllegalStateException("Too many calls to release helper.  Instance count = " + instC);
        }
    }
}
