/*
 * Holds one note as a post of the FAKE_NOTES type so it can be shown through the post list; it
 * renders through one shared view builder and provides no protobuf or JSON serialization,
 * returning null or doing nothing for those.
 */
package com.ixvara.tumblelog.notes;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;

import java.io.IOException;
import java.io.InputStream;

public class NotesFakePost extends TumblePost {

    /**
     * Stored in the post's timestamp field to mark whether a note is a reblog or a like.
     */
    public static final long NOTE_TYPE_REBLOG = 0;
    public static final long NOTE_TYPE_LIKE = 1;

    private static final NotesFakePostItemViewBuilder viewBuilder = new NotesFakePostItemViewBuilder();

    public NotesFakePost(){
        setType(TumblrType.FAKE_NOTES);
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
}
