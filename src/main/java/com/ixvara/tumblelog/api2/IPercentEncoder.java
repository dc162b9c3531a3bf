package com.ixvara.tumblelog.api2;

/**
 * How a consumer encodes the parameters it signs (see TumblrOAuthConsumer.getPercentEncoder).
 */
public interface IPercentEncoder {
    /**
     * The result is what gets signed, so a different encoding changes every signature.
     */
    String percentEncode(String s);

    String percentDecode(String s);
}
