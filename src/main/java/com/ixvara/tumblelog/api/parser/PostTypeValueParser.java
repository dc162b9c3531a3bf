/*
 * Maps post type text to a TumblrType, falling back to REGULAR whenever fromString returns null.
 */
package com.ixvara.tumblelog.api.parser;

import com.ixvara.tumblelog.api.TumblrType;

public class PostTypeValueParser implements IValueTextParser {

    @Override
    public Object parse(String text) throws Exception {
        TumblrType type = TumblrType.fromString(text);
        if (type == null)
            return TumblrType.REGULAR;
        return type;
    }

}
