/*
 * Represents one blog in a following or followers list as a post, typed FAKE_FOLLOWING and drawn
 * by a shared FollowingPostItemViewBuilder. Its protocol-buffer form wraps only the base post
 * fields, and parseFromMessage reads that same wrapper back, so the two must change together.
 */
package com.ixvara.tumblelog.following;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;

import java.io.IOException;
import java.io.InputStream;

public class FollowingFakePost extends TumblePost {
    /**
     * One builder instance is shared by every FollowingFakePost.
     */
    private static final FollowingPostItemViewBuilder viewBuilder = new FollowingPostItemViewBuilder();

    public FollowingFakePost() {
        setType(TumblrType.FAKE_FOLLOWING);
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return viewBuilder;
    }

    @Override
    public MessageLite createProtoBufferObject() {
        PostProtos.FollowingFakePost.Builder builder = PostProtos.FollowingFakePost.newBuilder();
        builder.setBasePost(createBasePostProtos());
        return builder.build();
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {
        PostProtos.FollowingFakePost protoPost = PostProtos.FollowingFakePost.parseFrom(fis);
        parseFromBasePostProtos(protoPost.getBasePost());
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        // Returns null: the commands in this package fill these posts from their own JSON fields.
        return null;
    }
}
