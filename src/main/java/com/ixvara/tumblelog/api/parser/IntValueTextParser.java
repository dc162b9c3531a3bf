/*
 * Returns an Integer for non-empty text and 0 for null or empty. Non-numeric text throws
 * NumberFormatException.
 */
package com.ixvara.tumblelog.api.parser;

import android.text.TextUtils;

public class IntValueTextParser implements IValueTextParser {

    @Override
    public Object parse(String text) throws Exception {
        return !TextUtils.isEmpty(text) ? Integer.valueOf(text) : 0;
    }
}
