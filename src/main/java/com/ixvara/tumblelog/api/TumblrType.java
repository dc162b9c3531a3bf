/*
 * Maps Tumblr post type strings to the class that models each post and to the builder used to
 * create that kind of post. Every constant must name an implementing class. The three FAKE_
 * constants have no builder, so getPostBuilder() returns null for them. Each builder is a single
 * instance owned by its enum constant and shared by all callers, and the constructor stamps it
 * with the constant's type string.
 */
package com.ixvara.tumblelog.api;

import com.ixvara.tumblelog.api.objects.AnswerPost;
import com.ixvara.tumblelog.api.objects.AudioPost;
import com.ixvara.tumblelog.api.objects.ChatPost;
import com.ixvara.tumblelog.api.objects.FanmailPost;
import com.ixvara.tumblelog.api.objects.LinkPost;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api.objects.QuotePost;
import com.ixvara.tumblelog.api.objects.RegularPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api.objects.VideoPost;
import com.ixvara.tumblelog.builders.AudioPostBuilder;
import com.ixvara.tumblelog.builders.ChatPostBuilder;
import com.ixvara.tumblelog.builders.LinkPostBuilder;
import com.ixvara.tumblelog.builders.PhotoPostBuilder;
import com.ixvara.tumblelog.builders.PsotcardPostBuilder;
import com.ixvara.tumblelog.builders.QuestionPostBuilder;
import com.ixvara.tumblelog.builders.QuotePostBuilder;
import com.ixvara.tumblelog.builders.RegularPostBuilder;
import com.ixvara.tumblelog.builders.TumblrPostBuilderBase;
import com.ixvara.tumblelog.builders.VideoPostBuilder;
import com.ixvara.tumblelog.following.FollowingFakePost;
import com.ixvara.tumblelog.notes.NotesFakePost;
import com.ixvara.tumblelog.spotlight.SpotlightFakePost;

public enum TumblrType {
    REGULAR("text", RegularPost.class, new RegularPostBuilder()),
    PHOTO("photo", PhotoPost.class, new PhotoPostBuilder()),
    QUOTE("quote", QuotePost.class, new QuotePostBuilder()),
    LINK("link", LinkPost.class, new LinkPostBuilder()),
    AUDIO("audio", AudioPost.class, new AudioPostBuilder()),
    VIDEO("video", VideoPost.class, new VideoPostBuilder()),
    CONVERSATION("chat", ChatPost.class, new ChatPostBuilder()),
    ANSWER("answer", AnswerPost.class, new QuestionPostBuilder()),
    FAKE_FOLLOWING("following", FollowingFakePost.class, null),
    FAKE_NOTES("notes", NotesFakePost.class, null),
    FAKE_SPOTLIGHT("spotlight", SpotlightFakePost.class, null),
    POSTCARD("postcard", FanmailPost.class, new PsotcardPostBuilder()),;

    /**
     * Wire-format type name, which can differ from the constant name, e.g. CONVERSATION is "chat"
     * and REGULAR is "text".
     */
    String value;
    Class<? extends TumblePost> implementer;
    TumblrPostBuilderBase postBuilder;

    private TumblrType(String value, Class<? extends TumblePost> implementer, TumblrPostBuilderBase postBuilder) {
        // Fails enum initialisation, and so any use of TumblrType, if a constant lacks its
        // implementing class.
        if (implementer == null) {
            throw new IllegalArgumentException("Can't init TumblrType without an implementing class for that type");
        }

        this.value = value;
        this.implementer = implementer;
        this.postBuilder = postBuilder;

        // Lets the shared builder know which type string it produces, e.g. the PHOTO builder gets
        // "photo".
        if (postBuilder != null)
            postBuilder.setPostType(value);
    }

    public Class<? extends TumblePost> getImplementer() {
        return implementer;
    }

    public String getValue() {
        return value;
    }

    public TumblrPostBuilderBase getPostBuilder() {
        return postBuilder;
    }

    /**
     * Linear, case-insensitive match on the type string rather than the constant name: "Chat"
     * returns CONVERSATION, while an unknown or null value returns null.
     */
    public static TumblrType fromString(String value) {
        for (TumblrType type : values()) {
            if (type.getValue().equalsIgnoreCase(value))
                return type;
        }
        return null;
    }

}
