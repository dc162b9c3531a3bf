/*
 * Identity convertor and the @Parseable default, which returns the text unchanged, null included.
 */
package com.ixvara.tumblelog.api.parser;

public class EmptyValueTextParser implements IValueTextParser {

    @Override
    public Object parse(String text) throws Exception {
        return text;
    }

}
