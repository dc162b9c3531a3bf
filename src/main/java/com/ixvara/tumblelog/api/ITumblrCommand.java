/*
 * One API call that returns its typed result or throws an IO or parse exception.
 */
package com.ixvara.tumblelog.api;

import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;

public interface ITumblrCommand<R extends TumblrResultBase>{
    R execute() throws IOException, TumblrParseException;
}
