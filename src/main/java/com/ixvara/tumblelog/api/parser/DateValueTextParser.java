/*
 * Converts date text in the shared pattern into a Date, and empty or null text into null.
 */
package com.ixvara.tumblelog.api.parser;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class DateValueTextParser implements IValueTextParser {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");

    @Override
    public Object parse(String text) throws Exception {
        // Text that does not match the pattern throws ParseException.
        return TextUtils.isEmpty(text) ? null : DATE_FORMAT.parse(text);
    }
}
