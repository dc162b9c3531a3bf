/*
 * Holds a quote post's text and source, each kept as the raw HTML string for protobuf storage and
 * as Android-rendered text for display. The JSON parser and the protobuf reader both go through
 * setText and setSource, so the two forms stay in step, and getSharedText joins the rendered forms
 * into one shareable block.
 */
package com.ixvara.tumblelog.api.objects;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api.parser.Parseable;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.QuoteItemViewBuilder;
import com.ixvara.tumblelog.utils.HtmlUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotePost extends TumblePost implements ISharedTextOwner {

    private static final QuoteItemViewBuilder viewBuilder = new QuoteItemViewBuilder();
    private CharSequence text;

    //for protobuffer
    private String htmlText;
    private String htmlSource;
    private CharSequence source;

    public CharSequence getText() {
        return text;
    }

    @Parseable(name = "quote-text")
    public void setText(String text) {
        // Raw HTML is kept for createProtoBufferObject; the displayed value is the rendered copy.
        this.htmlText = text;
        this.text = Html.fromHtml(HtmlUtils.fixHtml(text));
    }

    public CharSequence getSource() {
        return source;
    }

    @Parseable(name = "quote-source")
    public void setSource(String source) {
        this.htmlSource = source;
        this.source = Html.fromHtml(HtmlUtils.fixHtml(source));
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return viewBuilder;
    }

    @Override
    public MessageLite createProtoBufferObject() {
        final PostProtos.QuotePost.Builder builder = PostProtos.QuotePost.newBuilder();
        builder.setBasePost(createBasePostProtos());
        // Fields that were never set stay out of the message, since protobuf builders reject null.
        if (htmlText != null) builder.setText(htmlText);
        if (htmlSource != null) builder.setSource(htmlSource);
        return builder.build();
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {
        final PostProtos.QuotePost protoPost = PostProtos.QuotePost.parseFrom(fis);
        parseFromBasePostProtos(protoPost.getBasePost());
        // Missing fields read back as the protobuf empty-string default and pass through the
        // setters like any other value.
        setText(protoPost.getText());
        setSource(protoPost.getSource());
    }

    @Override
    public CharSequence getSharedText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Quote first, then a blank line; for text Hi and source Bob the result is "Hi", two
        // newlines, then " - Bob".
        text.append("\"").append(getText()).append("\"").append("\n\n");
        // Fields set via setText/setSource hold Html.fromHtml output; a source that was never set
        // or is empty adds no separator.
        if (!TextUtils.isEmpty(getSource())){
            text.append(" - ").append(getSource());
        }
        return text;
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return new API2PostTypeParserBase<QuotePost>(){
            @Override
            public void intParse(JSONObject jsonObj, QuotePost post) throws JSONException {
                post.setText(jsonObj.getString("text"));
                // Both keys are read with getString, which throws JSONException when a key is
                // missing.
                post.setSource(jsonObj.getString("source"));
            }
        };
    }

    /**
     * One preview builder instance serves every quote post.
     */
    private static TagDiscoveryAdapter.IPostPreviewBuilder _previewBuilder = new TagDiscoveryAdapter.SharedTextPreviewBuilder();

    @Override
    public TagDiscoveryAdapter.IPostPreviewBuilder getPreviewBuilder() {
        return _previewBuilder;
    }
}
