/*
 * Holds an audio post's caption, download and player URLs, a number kept as expiry time, and a
 * JSON string of track tags. It is filled either from API JSON or from a protocol buffer message,
 * and written back to one. The caption is kept twice: as raw HTML for serialization and as
 * rendered text for display. Track tags travel as a JSON string in the content type field, and
 * getAudioTags parses them back on demand.
 */
package com.ixvara.tumblelog.api.objects;

import android.text.Html;
import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.AudioPostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.HtmlUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPost extends TumblePost {
    /**
     * One builder instance is shared by every audio post.
     */
    private static final AudioPostItemViewBuilder _viewBuilder = new AudioPostItemViewBuilder();

    private String _downloadURL;
    private CharSequence _caption;
    private String _captionHtml;

    /**
     * The JSON parser fills this from the "plays" count, not from an expiry value.
     */
    private long _expiresTime;

    private String _contentType;
    private String _extension;
    private String _playerURL;

    public CharSequence getCaption() {
        return _caption;
    }

    /**
     * Keeps the raw HTML for createProtoBufferObject and a rendered copy, passed through
     * HtmlUtils.fixHtml first, for getCaption.
     */
    public void setCaption(String caption) {
        _captionHtml = caption;
        this._caption = Html.fromHtml(HtmlUtils.fixHtml(caption));
    }

    public String getDownloadURL() {
        return _downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this._downloadURL = downloadURL;
    }

    public long getExpiresTime() {
        return _expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this._expiresTime = expiresTime;
    }

    public String getContentType() {
        return _contentType;
    }

    public void setContentType(String _contentType) {
        this._contentType = _contentType;
    }

    public String getExtension() {
        return _extension;
    }

    public void setExtension(String _extension) {
        this._extension = _extension;
    }

    public String getPlayerURL() {
        return _playerURL;
    }

    public void setPlayerURL(String _playerURL) {
        this._playerURL = _playerURL;
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return _viewBuilder;
    }

    /**
     * Returns null when no content type is stored or it is not valid JSON; a parse failure is
     * logged, not thrown.
     */
    public AudioPostContentTags getAudioTags(){
        AudioPostContentTags tags = null;
        if( !TextUtils.isEmpty(_contentType) ) {
            try {
                tags = AudioPostContentTags.createFromJSON(new JSONObject(_contentType));
            } catch (JSONException e) {
                MyLogger.e("Can't parse audio tags", e);
            }
        }
        return tags;
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return new API2PostTypeParserBase<AudioPost>(){
            @Override
            public void intParse(JSONObject jsonObj, AudioPost post) throws JSONException {
             // "caption", "audio_url" and "player" are required; any missing key throws
             // JSONException.
             post.setCaption(jsonObj.getString("caption"));
             post.setDownloadURL(jsonObj.getString("audio_url"));
             post.setPlayerURL(jsonObj.getString("player"));
             // A missing "plays" stores 0.
             post.setExpiresTime(jsonObj.has("plays") ? jsonObj.getLong("plays") : 0);
             // Tags are read from this same post object and reserialized with only non-empty
             // values, so the content type always holds a JSON object string, "{}" when no tags
             // are present.
             post.setContentType( AudioPostContentTags.createFromJSON(jsonObj).toJSON().toString());
            }
        };
    }

    @Override
    public MessageLite createProtoBufferObject() {
        PostProtos.AudioPost.Builder builder = PostProtos.AudioPost.newBuilder();
        builder.setBasePost(createBasePostProtos());
        // Null fields are skipped because protobuf builder setters reject null.
        if( _captionHtml != null ){
            builder.setCaption(_captionHtml);
        }

        if( _downloadURL != null ){
            builder.setDownloadUrl(_downloadURL);
        }

        if( _contentType != null ){
            builder.setContentType(_contentType);
        }

        if( _extension != null ){
            builder.setExtension(_extension);
        }

        if( _playerURL != null ){
            builder.setPlayerUrl(_playerURL);
        }

        // Expiry time is a primitive, so it is always written, 0 when unset.
        builder.setExpiresTime(_expiresTime);
        return builder.build();
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {
        PostProtos.AudioPost protoPost = PostProtos.AudioPost.parseFrom(fis);
        parseFromBasePostProtos(protoPost.getBasePost());

        // Protobuf string getters return empty strings for unset fields, so fields that were null
        // before serialization come back as empty strings.
        setCaption(protoPost.getCaption());
        setDownloadURL(protoPost.getDownloadUrl());
        setContentType(protoPost.getContentType());
        setExtension(protoPost.getExtension());
        setExpiresTime(protoPost.getExpiresTime());
        setPlayerURL(protoPost.getPlayerUrl());
    }
}
