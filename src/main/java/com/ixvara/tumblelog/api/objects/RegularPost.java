/*
 * Holds a text post's title and body, each kept as raw HTML for protobuf storage and as rendered
 * text for display. The JSON parser and the protobuf reader both set them through setTitle and
 * setBody, and getSharedText joins the rendered forms, skipping whichever is empty.
 */
package com.ixvara.tumblelog.api.objects;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.RegularItemViewBuilder;
import com.ixvara.tumblelog.utils.HtmlUtils;
import com.ixvara.tumblelog.utils.MyHtml;
import com.ixvara.tumblelog.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegularPost extends TumblePost implements ISharedTextOwner {

    private static final RegularItemViewBuilder viewBuilder = new RegularItemViewBuilder();

    private CharSequence title;
    private CharSequence body;

    //for protobuffer
    protected String htmlTitle;
    /**
     * Protected so subclasses can reach the raw strings; both are written to the protobuf message
     * as they are.
     */
    protected String htmlBody;

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Returns the raw string as given, not the bolded rendered title.
     */
    public String getRawTitle(){
        return htmlTitle;
    }

    public void setTitle(String title) {
        this.htmlTitle = title;
        // A non-empty title is rendered in bold; an empty or null one is stored unchanged, so
        // getTitle returns it as is.
        if (!TextUtils.isEmpty(title)){
            this.title = Html.fromHtml("<b>"+title+"</b>");
        } else {
            this.title = title;
        }
    }

    public CharSequence getBody() {
        return body;
    }

    public void setBody(String body) {
        this.htmlBody = body;
        this.body = MyHtml.fromHtml(HtmlUtils.fixHtml(body));
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return viewBuilder;
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return new API2PostTypeParserBase<RegularPost>(){
            @Override
            public void intParse(JSONObject jsonObj, RegularPost post) throws JSONException {
                post.setTitle(StringUtils.removeNull(jsonObj.getString("title")));
                post.setBody(jsonObj.getString("body"));
            }
        };
    }

    @Override
    public MessageLite createProtoBufferObject() {
        final PostProtos.RegularPost.Builder builder = PostProtos.RegularPost.newBuilder();
        builder.setBasePost(createBasePostProtos());
        // Null strings are skipped because protobuf builders reject them.
        if (htmlTitle != null) builder.setTitle(htmlTitle);
        if (htmlBody != null) builder.setBody(htmlBody);
        return builder.build();
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {
        final PostProtos.RegularPost protoPost = PostProtos.RegularPost.parseFrom(fis);
        parseFromBasePostProtos(protoPost.getBasePost());
        // An absent title reads back as an empty string, so getTitle then returns that empty
        // string rather than null.
        setTitle(protoPost.getTitle());
        setBody(protoPost.getBody());
    }

    @Override
    public CharSequence getSharedText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // For title T and body B the text is T, a blank line, then B; with no title only the body
        // remains.
        if (!TextUtils.isEmpty(getTitle())){
            text.append(getTitle()).append("\n\n");
        }
        if (!TextUtils.isEmpty(getBody())){
            text.append(getBody());
        }
        return text;
    }

    private static TagDiscoveryAdapter.IPostPreviewBuilder _previewBuilder = new TagDiscoveryAdapter.SharedTextPreviewBuilder();

    @Override
    public TagDiscoveryAdapter.IPostPreviewBuilder getPreviewBuilder() {
        return _previewBuilder;
    }
}
