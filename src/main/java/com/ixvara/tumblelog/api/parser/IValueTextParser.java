/*
 * Turns one attribute or element text into the value a setter receives; setValue wraps anything it
 * throws.
 */
package com.ixvara.tumblelog.api.parser;

public interface IValueTextParser {
	Object parse(String text) throws Exception;

}
