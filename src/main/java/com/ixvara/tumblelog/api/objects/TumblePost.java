/*
 * Abstract base for every post type: common fields such as id, url, time, tags and flags, plus
 * hooks each subtype fills in for its view builder, JSON parser, protobuf writer and reader, and
 * preview builder. Subtypes save by building their own message around createBasePostProtos, and
 * load by calling parseFromBasePostProtos before setting their own fields. Format, type and
 * scheduled publish time are not part of the base message, so they are lost when a post is written
 * and read back. Identity rests on the numeric value of id.
 */
package com.ixvara.tumblelog.api.objects;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.parser.ByAnnotationXmlParser;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class TumblePost {

    private String url, reblogKey, _blogName, _avatarURL40, _avatarURL64;
    private String id, format;
    private TumblrType type;
    private long unixTimestamp;
    /**
     * Starts empty so addTag works on a new post; setTags replaces the list itself, so the
     * caller's list is then shared.
     */
    private List<String> tags = new ArrayList<String>();
    private boolean _liked = false, _private;
    private int _notesCount = 0;
    private long _sheduledPublishTime;


    public int getNotesCount() {
        return _notesCount;
    }

    public void setNotesCount(int notesCount) {
        this._notesCount = notesCount;
    }

    public boolean isPrivate() {
        return _private;
    }

    public void setPrivate(boolean isPrivate) {
        this._private = isPrivate;
    }

    public String getBlogName() {
        return _blogName;
    }

    public void setBlogName(String blogName){
        _blogName = blogName;
    }

    public String getAvatarURL40() {
        return _avatarURL40;
    }

    public void setAvatarURL40(String avatarURL40){
        _avatarURL40 = avatarURL40;
    }

    public String getAvatarURL64() {
        return _avatarURL64;
    }

    public void setAvatarURL64(String avatarURL64){
        _avatarURL64 = avatarURL64;
    }


    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getReblogKey() {
        return reblogKey;
    }

    public void setReblogKey(String reblogKey) {
        this.reblogKey = reblogKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TumblrType getType() {
        return type;
    }

    public void setType(TumblrType type) {
        this.type = type;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public abstract PostItemViewBuilder<? extends TumblePost> getItemViewBuilder();

    public ByAnnotationXmlParser createXMLParser() throws TumblrParseException {
        return new ByAnnotationXmlParser(getClass());
    }

    public abstract API2PostTypeParserBase<? extends TumblePost> createJSONParser();

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void addTag(String tag){
        this.tags.add(tag);
    }

    /**
     * Throws NumberFormatException when id is null or not a decimal long.
     */
    public long getLongId(){
        return Long.parseLong(id);
    }

    public boolean isLiked() {
        return _liked;
    }

    public void setLiked(boolean liked) {
        _liked = liked;
    }

    public long getSheduledPublishTime() {
        return _sheduledPublishTime;
    }

    public void setSheduledPublishTime(long sheduledPublishTime) {
        this._sheduledPublishTime = sheduledPublishTime;
    }

    /**
    *                   PROTOCOL BUFFERS
    */
    public abstract MessageLite createProtoBufferObject();
    public abstract void parseFromMessage(InputStream fis) throws IOException;


    protected void parseFromBasePostProtos(PostProtos.BasePost basePost){
        id = basePost.getId();
        url = basePost.getUrl();
        unixTimestamp = basePost.getTime();
        reblogKey = basePost.getReblogKey();
        _avatarURL40 = basePost.getAvatar40();
        _avatarURL64 = basePost.getAvatar64();
        _blogName = basePost.getBlogName();
        // Replaces the tag list with a copy of the list read from the message, which can't be
        // changed, so later addTag calls work on the copy.
        tags = new ArrayList<String>(basePost.getTagsList());
        _liked = basePost.getLiked();
        _private = basePost.getPrivate();
        _notesCount = basePost.getNotesCount();
    }

    protected PostProtos.BasePost createBasePostProtos(){
        PostProtos.BasePost.Builder builder = PostProtos.BasePost.newBuilder();
        // id and url are set without a null check, and protobuf builders throw on null, so both
        // must be set before saving.
        builder.setId(id);
        builder.setUrl(url);
        builder.setTime(unixTimestamp);

        if (reblogKey != null) builder.setReblogKey(reblogKey);
        if (_avatarURL40 != null) builder.setAvatar40(_avatarURL40);
        if (_avatarURL64 != null) builder.setAvatar64(_avatarURL64);
        if (_blogName != null) builder.setBlogName(_blogName);

        builder.setLiked(_liked);
        builder.setPrivate(_private);
        builder.setNotesCount(_notesCount);

        // Tags are added in list order.
        builder.addAllTags(tags);
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        // Posts of different subtypes with the same numeric id count as equal; both ids must parse
        // as longs.
        return  o instanceof  TumblePost && this.getLongId() == ((TumblePost) o).getLongId();
    }

    @Override
    public int hashCode() {
        // Uses the id string, so id must not be null.
        return this.id.hashCode();
    }

    /**
     * Default for post types without a preview; PhotoPost, QuotePost and RegularPost return their
     * own shared builders.
     */
    public TagDiscoveryAdapter.IPostPreviewBuilder getPreviewBuilder(){
        return null;
    }
}
