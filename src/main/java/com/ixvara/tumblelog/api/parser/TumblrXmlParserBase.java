/*
 * Callback base for TumblrXmlResultProcessor, with no-op tag hooks that subclasses override.
 */
package com.ixvara.tumblelog.api.parser;

import org.xmlpull.v1.XmlPullParser;

public class TumblrXmlParserBase {

    public void endTag(String name, XmlPullParser parser) throws Exception {}
    public void startTag(String name, XmlPullParser parser) throws Exception {};

}
