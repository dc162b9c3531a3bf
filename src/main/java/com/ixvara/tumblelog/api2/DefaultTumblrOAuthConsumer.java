/*
 * OAuth consumer whose timestamps can be shifted by a process-wide clock correction, so that
 * requests carry corrected time when the device clock is wrong.
 */
package com.ixvara.tumblelog.api2;

import java.util.concurrent.atomic.AtomicLong;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/** Работа с oauth c учетом смещения локального времени для учета ошибочного времени на устройстве  */
public class DefaultTumblrOAuthConsumer extends CommonsHttpOAuthConsumer {

    private static final long serialVersionUID = 4799638443043169771L;

    /**
     * Public, static and atomic, so one offset serves every instance and any thread may update it.
     */
    public static AtomicLong _localTimeDiff = new AtomicLong(0);

    public DefaultTumblrOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    protected String generateTimestamp() {
        if (_localTimeDiff.get() == 0) {
            return super.generateTimestamp();
        } else {
            // Adds the offset in milliseconds, then truncates to whole seconds. For example, a
            // clock 90000 ms slow with an offset of 90000 gives the true second.
            return Long.toString((System.currentTimeMillis()+_localTimeDiff.get()) / 1000L);
        }
    }
}
