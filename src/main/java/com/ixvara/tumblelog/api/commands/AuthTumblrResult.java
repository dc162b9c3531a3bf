/*
 * Holds the User produced by authentication. It can also fill that same User from XML through the
 * parser returned by createXmlParces.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.TumblrXMLResultBase;
import com.ixvara.tumblelog.api.objects.User;
import com.ixvara.tumblelog.api.objects.UserTumblelog;
import com.ixvara.tumblelog.api.parser.ByAnnotationXmlParser;
import com.ixvara.tumblelog.api.parser.TumblrXmlParserBase;

import org.xmlpull.v1.XmlPullParser;

public class AuthTumblrResult extends TumblrXMLResultBase {

    /**
     * Created up front, so getUser() never returns null, and the JSON and XML paths both add blogs
     * to this one instance.
     */
    private User _user = new User();

    @Override
    public TumblrXmlParserBase createXmlParces() throws Exception {
        return new TumblrXmlParserBase(){
            // The annotation parsers are created once for each parser returned, and reused for
            // every matching tag.
            private ByAnnotationXmlParser _userParser = new ByAnnotationXmlParser(User.class);
            private ByAnnotationXmlParser _blogParser = new ByAnnotationXmlParser(UserTumblelog.class);

            @Override
            public void startTag(String name, XmlPullParser parser) throws Exception {
                // Each "tumblelog" start tag produces a new blog that is filled from the tag and
                // appended; a "user" tag fills the shared user. Names are compared
                // case-insensitively.
                if ("tumblelog".equalsIgnoreCase(name)){
                    UserTumblelog currentBlog = new UserTumblelog();
                    _blogParser.tryParse(name, parser, currentBlog);
                    _user.getUserTumblelogs().add(currentBlog);
                } else if ("user".equalsIgnoreCase(name)){
                    _userParser.tryParse(name, parser, _user);
                }
            }
        };
    }

    public User getUser(){
        return _user;
    }

    @Override
    public String toString() {
        return super.toString() + '\n' + _user.toString();
    }
}
