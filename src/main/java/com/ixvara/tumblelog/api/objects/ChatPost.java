/*
 * A chat post holds a title and an ordered list of chat lines. These are filled from API JSON,
 * from a chat-specific XML parser, or from a protocol buffer message, and written back to one.
 * getSharedText renders the title in bold followed by each line's HTML on its own line. The line
 * list is mutable and returned directly, so the parsers append to it in place.
 */
package com.ixvara.tumblelog.api.objects;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api.parser.ByAnnotationXmlParser;
import com.ixvara.tumblelog.api.parser.ChatPostXMLParser;
import com.ixvara.tumblelog.api.parser.Parseable;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.ChatPostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPost extends TumblePost implements ISharedTextOwner {
    private static final ChatPostItemViewBuilder viewBuilder = new ChatPostItemViewBuilder();
    /**
     * Shared by every chat post; unlike the view builder, it is not final.
     */
    private static TagDiscoveryAdapter.IPostPreviewBuilder _previewBuilder = new TagDiscoveryAdapter.SharedTextPreviewBuilder();
    private String _title;
    /**
     * Starts empty, so parsers can append without a null check; setLines replaces the whole list.
     */
    private List<ChatLine> _lines = new ArrayList<ChatLine>();

    public String getTitle() {
        return _title;
    }

    @Parseable(name="conversation-title")
    public void setTitle(String title) {
        this._title = title;
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return viewBuilder;
    }

    @Override
    public com.ixvara.tumblelog.api2.API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return new com.ixvara.tumblelog.api2.API2PostTypeParserBase<ChatPost>(){
            @Override
            public void intParse(JSONObject jsonObj, ChatPost post) throws JSONException {
                post.setTitle(StringUtils.removeNull(jsonObj.getString("title")));
                // "dialogue" must be an array, and each item needs "label", "name" and "phrase",
                // the phrase becoming the line text; any missing key throws JSONException. Lines
                // are appended after those already in the list, so parsing twice into the same
                // post duplicates them.
                JSONArray dialoguieArray = jsonObj.getJSONArray("dialogue");
                for( int i=0; i<dialoguieArray.length(); i++ ){
                     JSONObject dialoguieItem = dialoguieArray.getJSONObject(i);
                     ChatLine line = new ChatLine();
                     line.setLabel(dialoguieItem.getString("label"));
                     line.setName(dialoguieItem.getString("name"));
                     line.setText(dialoguieItem.getString("phrase"));
                     post.getLines().add(line);
                }
            }
        };
    }

    @Override
    public MessageLite createProtoBufferObject() {
        PostProtos.ChatPost.Builder builder = PostProtos.ChatPost.newBuilder();
        builder.setBasePost(createBasePostProtos());

        if( _title != null ){
            // The title goes into the message's text field, and parseFromMessage reads it back
            // from there.
            builder.setText(_title);
        }

        // One line builder is reused. clear() on each pass keeps a value set for an earlier line,
        // such as a label, from carrying over to a later line whose value is null. addLines builds
        // a message from the builder's current state, so later changes do not affect lines already
        // added.
        PostProtos.ChatLine.Builder lineBuilder = PostProtos.ChatLine.newBuilder();
        for( ChatLine line : _lines ){
             lineBuilder.clear();
             if( line.getLabel() != null ) {
                 lineBuilder.setLabel(line.getLabel());
             }

             if( line.getName() != null ) {
                 lineBuilder.setName(line.getName());
             }

             if( line.getText() != null ) {
                 lineBuilder.setText(line.getText());
             }

             builder.addLines(lineBuilder);
        }

        return builder.build();
    }

    @Override
    public ByAnnotationXmlParser createXMLParser() throws TumblrParseException {
        // The XML parser is created for the runtime class, so subclasses get their own class
        // passed in.
        return new ChatPostXMLParser(getClass());
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {
        PostProtos.ChatPost protoPost = PostProtos.ChatPost.parseFrom(fis);
        parseFromBasePostProtos(protoPost.getBasePost());
        setTitle(protoPost.getText());

        // Lines are appended to the existing list, and unset message fields come back as empty
        // strings, not null.
        for( PostProtos.ChatLine protoLine : protoPost.getLinesList() ){
             ChatLine line = new ChatLine();
             line.setLabel(protoLine.getLabel());
             line.setName(protoLine.getName());
             line.setText(protoLine.getText());

             _lines.add(line);
        }
    }

    public List<ChatLine> getLines() {
        return _lines;
    }

    public void setLines(List<ChatLine> _lines) {
        this._lines = _lines;
    }

    @Override
    public CharSequence getSharedText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // The title is put into HTML unescaped, so any markup in it is rendered.
        if( !TextUtils.isEmpty(getTitle()) ){
            text.append(Html.fromHtml("<b>"+getTitle()+"</b>")).append("\n\n");
        }

        StringBuilder chatHtmlLines = new StringBuilder();
        for( ChatLine line : getLines() ){
            // Each line is followed by "<br>", so a line with label "A" and text "hi" plus one
            // with label "B" and text "yo" gives "<b>A</b>hi<br><b>B</b>yo<br>", shown as two
            // lines with a trailing break.
            chatHtmlLines.append(line.getHtmlString()).append("<br>");
        }

        text.append(Html.fromHtml(chatHtmlLines.toString()));

        return text;
    }

    @Override
    public TagDiscoveryAdapter.IPostPreviewBuilder getPreviewBuilder() {
        return _previewBuilder;
    }
}
