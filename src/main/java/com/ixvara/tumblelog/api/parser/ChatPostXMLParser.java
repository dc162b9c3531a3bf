/*
 * Adds chat-line handling on top of the annotation mapping, which runs first. Each line element
 * becomes a ChatLine built from its name and label attributes and its text, and is appended to the
 * post's list. A failure on one line is logged and only that line is skipped.
 */
package com.ixvara.tumblelog.api.parser;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.objects.ChatLine;
import com.ixvara.tumblelog.api.objects.ChatPost;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatPostXMLParser extends ByAnnotationXmlParser{

    public ChatPostXMLParser(Class<?> clazz) throws TumblrParseException {
        super(clazz);
    }

    @Override
    public void tryParse(String name, XmlPullParser xmlParser, Object object) throws TumblrParseException, XmlPullParserException, IOException {
        super.tryParse(name, xmlParser, object);
        // The object must be a ChatPost. A failed cast is caught and logged like any other error
        // here, and absent attributes give null.
        if ("line".equals(name)){
            try {
                ChatPost post = (ChatPost)object;

                ChatLine line = new ChatLine();
                line.setName(xmlParser.getAttributeValue(null, "name"));
                line.setLabel(xmlParser.getAttributeValue(null, "label"));
                line.setText(xmlParser.nextText());
                post.getLines().add(line);
            }catch(Exception e){
                MyLogger.e("Can't parse photo item", e);
            }
        }
    }
}
