/*
 * A link post stores its description as the body and builds its title as a bold HTML anchor from
 * the link URL and link text. The link text must be set before the URL, because setLinkURL reads
 * it to build the title; the JSON parser keeps that order.
 */
package com.ixvara.tumblelog.api.objects;

import com.ixvara.tumblelog.api.parser.Parseable;
import com.ixvara.tumblelog.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkPost extends RegularPost {
    /**
     * Holds the link text until setLinkURL reads it; when it is null, the URL is shown as the link
     * text.
     */
    private String _templUrlTitle = null;

    @Parseable(name="link-description")
    public void setLinkDescription(String description){
        setBody(description);
    }

    @Parseable(name="link-text")
    public void setLinkText(String text){
        _templUrlTitle = text;
    }

    @Parseable(name="link-url")
    public void setLinkURL(String url){
        StringBuilder str = new StringBuilder();
        // URL and text go into the HTML unescaped; for example, URL "u" with no link text gives <a
        // href="u"><b>u</b></a>.
        str.append("<a href=\"").append(url).append("\">");

        String linkText = _templUrlTitle != null ? _templUrlTitle : url;

        str.append("<b>").append(linkText).append("</b>");
        str.append("</a>");
        setTitle(str.toString());
    }

    @Override
    public com.ixvara.tumblelog.api2.API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return new com.ixvara.tumblelog.api2.API2PostTypeParserBase<LinkPost>(){
            @Override
            public void intParse(JSONObject jsonObj, LinkPost post) throws JSONException {
                post.setLinkText(StringUtils.removeNull(jsonObj.getString("title")));
                post.setLinkURL(jsonObj.getString("url"));
                post.setBody(jsonObj.getString("description"));
            }
        };
    }
}
