/*
 * Runs an XmlPullParser over a response string and forwards each start and end tag to the handler
 * supplied by the response's createXmlParces. The handler receives the live parser, so reading
 * text inside it advances the stream, and the loop continues from wherever the handler left off.
 * Any exception, from factory setup through handler code, ends the parse and is rethrown as
 * TumblrParseException.
 */
package com.ixvara.tumblelog.api.parser;

import com.ixvara.tumblelog.api.TumblrXMLResultBase;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TumblrXmlResultProcessor<R extends TumblrXMLResultBase> {

    public void parse(String result, R response) throws TumblrParseException {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            StringReader reader = new StringReader(result);
            xmlParser.setInput(reader);            

            TumblrXmlParserBase tumbleParser = response.createXmlParces();

            int event = xmlParser.getEventType();
            while ( event != XmlPullParser.END_DOCUMENT ) {
                
                if ( event == XmlPullParser.START_TAG ) {
                    tumbleParser.startTag(xmlParser.getName(), xmlParser);
                }
                else if ( event == XmlPullParser.END_TAG ) {
                    tumbleParser.endTag(xmlParser.getName(), xmlParser);
                }
                          
                // If a handler consumed an element's text, the parser already sits on that end
                // tag. This call then moves past it, so endTag is never called for that element.
                event = xmlParser.next();
            }
        }
        catch (Exception e) {
            throw new TumblrParseException(e);
        }

        
    }

}
