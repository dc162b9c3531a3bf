/*
 * Extends the annotation mapping to collect Photo entries, each tagged with the index of the
 * photoset entry it belongs to. Each photo start tag increments the index and marks the post as a
 * photoset. Each photo-url adds a Photo with its max-width and URL. A photoset end tag resets the
 * index to 0.
 */
package com.ixvara.tumblelog.api.parser;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.objects.Photo;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api.objects.TumblePost;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoPostXMLParser extends ByAnnotationXmlParser{

    public PhotoPostXMLParser(Class<?> clazz) throws TumblrParseException {
        super(clazz);
    }

    /**
     * The counter lives on the parser instance and is reset only by a photoset end tag. Example:
     * two photo elements inside one photoset tag their URLs 1 and 2, while URLs before any photo
     * get 0.
     */
    int _currentPhotoSetIndex = 0;

    @Override
    public void tryParse(String name, XmlPullParser xmlParser, Object object) throws TumblrParseException, XmlPullParserException, IOException {
        super.tryParse(name, xmlParser, object);

        if ("photo-url".equals(name)) {
            try {
                PhotoPost post = (PhotoPost)object;

                Photo photo = new Photo();
                // A missing or non-numeric max-width throws inside parseInt, so this photo is
                // logged and skipped.
                String maxWidth = xmlParser.getAttributeValue(null, "max-width");
                photo.setMaxWidth(Integer.parseInt(maxWidth));
                photo.setUrl(xmlParser.nextText());
                photo.setSetIndex(_currentPhotoSetIndex);
                post.getPhotoList().add(photo);
            } catch (Exception e) {
                MyLogger.e("Can't parse photo item", e);
            }
        } else if ("photo".equals(name)){
            _currentPhotoSetIndex++;
            PhotoPost post = (PhotoPost)object;
            post.setHavePhotoSet(true);
        }
    }

    @Override
    public void endTag(String name, TumblePost post) {
        super.endTag(name, post);

        if ("photoset".equals(name)){
            _currentPhotoSetIndex = 0;
        }
    }
}
