/*
 * Checked exception for the XML parsing classes, which wrap reflection, convertor and pull-parser
 * errors as its cause so callers handle one type.
 */
package com.ixvara.tumblelog.api.parser;

public class TumblrParseException extends Exception {
    private static final long serialVersionUID = 136871334322976631L;

    public TumblrParseException() {
    }

    public TumblrParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TumblrParseException(String detailMessage) {
        super(detailMessage);
    }

    public TumblrParseException(Throwable throwable) {
        super(throwable);
    }

}
