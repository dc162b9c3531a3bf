/*
 * Post type that only carries spotlight card data into the post list. It marks itself
 * FAKE_SPOTLIGHT and hands out the shared SpotlightFakePostItemViewBuilder. It has no protobuf or
 * JSON form: those factories return null and parseFromMessage reads nothing.
 */
package com.ixvara.tumblelog.spotlight;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class SpotlightFakePost extends TumblePost {

    /**
     * A single builder instance is shared by every spotlight post.
     */
    private static final SpotlightFakePostItemViewBuilder viewBuilder = new SpotlightFakePostItemViewBuilder();

    public SpotlightFakePost() {
        setType(TumblrType.FAKE_SPOTLIGHT);
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return viewBuilder;
    }

    @Override
    public MessageLite createProtoBufferObject() {
        return null;
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {

    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return null;
    }

    public static String getTitleFromURL(String url) {
        // Skips the first 11 characters, turns each '+' into a space and passes the rest to
        // StringUtils.asUpperCaseFirstChar; a url shorter than 11 characters throws.
        return StringUtils.asUpperCaseFirstChar(url.substring(11).replace('+', ' '));
    }
}
