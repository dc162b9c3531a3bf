/*
 * Result base whose subclasses supply an XML parser that fills the result's own fields.
 */
package com.ixvara.tumblelog.api;

import com.ixvara.tumblelog.api.parser.TumblrXmlParserBase;

public abstract class TumblrXMLResultBase extends TumblrResultBase {

    public abstract TumblrXmlParserBase createXmlParces() throws Exception;

}
