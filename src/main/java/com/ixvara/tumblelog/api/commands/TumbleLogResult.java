/*
 * Holds a blog and its posts, filled either directly through the getters by JSON parsers or by the
 * XML parser that createXmlParces builds. That parser is a small state machine. Outside a post
 * element, "tumblelog" and "posts" tags feed the shared TumbleLog, and a "post" tag starts a new
 * post of the type named in its attribute. Tags inside the post go to that post's own parser until
 * the matching end tag adds the post to the list.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.TumblrXMLResultBase;
import com.ixvara.tumblelog.api.objects.TumbleLog;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.UnknownPost;
import com.ixvara.tumblelog.api.parser.ByAnnotationXmlParser;
import com.ixvara.tumblelog.api.parser.TumblrXmlParserBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TumbleLogResult extends TumblrXMLResultBase {
    private TumbleLog _tumbleLog = new TumbleLog();
    private List<TumblePost> _posts = new ArrayList<TumblePost>();

    /**
     * Returns null, after logging a warning, when fromString finds no TumblrType for the "type"
     * attribute; callers must handle that null.
     */
    private TumblrType getPostType(XmlPullParser parser) {
        String postTypeCode = parser.getAttributeValue(null, "type");
        TumblrType postType = TumblrType.fromString(postTypeCode);
        if (postType == null){
            MyLogger.w("unknown post type: "+postTypeCode);
        }
        return postType;
    }

    @Override
    public TumblrXmlParserBase createXmlParces() throws Exception {
        return new TumblrXmlParserBase() {
            private TumblePost _currentPost;
            private ByAnnotationXmlParser _tumblePostParser;
            private boolean _inPost = false;
            private ByAnnotationXmlParser _tumbleLogParser = new ByAnnotationXmlParser(TumbleLog.class);

            @Override
            public void startTag(String name, XmlPullParser parser) throws Exception {
                if (!_inPost) {
                    if ("tumblelog".equalsIgnoreCase(name) ||
                    "posts".equalsIgnoreCase(name)){
                        _tumbleLogParser.tryParse(name, parser, _tumbleLog);
                    }else if ("post".equalsIgnoreCase(name)) {
                        _inPost = true;
                        TumblrType postType = getPostType(parser);
                        if (postType == null){
                            // An unknown type still produces a post object, so the entry is kept
                            // in the list instead of being dropped.
                            _currentPost = new UnknownPost();
                        }else{
                            _currentPost = postType.getImplementer().newInstance();
                        }
                        _tumblePostParser = _currentPost.createXMLParser();
                        // The opening post tag is handed to the new parser as well, so the post
                        // element's own attributes are parsed.
                        _tumblePostParser.tryParse(name, parser, _currentPost);
                    }
                } else if (_tumblePostParser != null) {
                    // Inside a post, every tag goes to the post's parser, so a nested "post" start
                    // tag does not begin a new post.
                    _tumblePostParser.tryParse(name, parser, _currentPost);
                }
            }

            @Override
            public void endTag(String name, XmlPullParser parser) throws Exception {
                // A post end tag clears the in-post state and moves the finished post into the
                // list. Nulling both references stops later tags outside a post from reaching it.
                if ("post".equalsIgnoreCase(name)) {
                    _inPost = false;
                    if (_currentPost != null) {
                        _posts.add(_currentPost);
                        _currentPost = null;
                        _tumblePostParser = null;
                    }
                } else if (_tumblePostParser != null && _currentPost != null) {
                    _tumblePostParser.endTag(name, _currentPost);
                }
            }
        };
    }

    public TumbleLog getTumbleLog() {
        return _tumbleLog;
    }

    public List<TumblePost> getPosts() {
        return _posts;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString()).append("\n");
        str.append(_tumbleLog.toString()).append("\n");
        for (TumblePost post : _posts) {
            str.append(post.toString()).append("\n");
        }
        return str.toString();
    }
}
