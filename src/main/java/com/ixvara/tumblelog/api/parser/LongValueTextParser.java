/*
 * Null gives 0, while empty text reaches Long.valueOf and throws NumberFormatException.
 */
package com.ixvara.tumblelog.api.parser;

public class LongValueTextParser implements IValueTextParser {

    @Override
    public Object parse(String text) throws Exception {
        return text != null ? Long.valueOf(text) : 0;
    }
}
