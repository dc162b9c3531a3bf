/*
 * Builds link posts from a title field, a URL field and a description field. From the form, the
 * URL is always sent, while the title and description are sent only when non-empty; the
 * description is converted to HTML by MyHtml.toHtml. From an existing LinkPost, the title and URL
 * are both cut out of its raw title markup, and the same extraction fills the fields when editing.
 * Shared text that starts with an http or https scheme qualifies, and it is placed into the URL
 * field.
 */
package com.ixvara.tumblelog.builders;

import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.objects.LinkPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.utils.MyHtml;
import com.ixvara.tumblelog.utils.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class LinkPostBuilder extends TumblrPostBuilderBase {
    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_link;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.create_link_post_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_link_post_title;
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> params, View editFieldLayout, String postId) {
        EditText titleEdit = (EditText)editFieldLayout.findViewById(R.id.subject);
        if (titleEdit.getText().length() > 0) {
            TumblrCommandBase.addParam(params, "title", titleEdit.getText().toString());
        }
        EditText urlEdit = (EditText)editFieldLayout.findViewById(R.id.url_edit);
        // The URL is added even when empty; no format check happens here.
        TumblrCommandBase.addParam(params, "url", urlEdit.getText().toString());

        EditText descEdit = (EditText)editFieldLayout.findViewById(R.id.description);
        if (descEdit.getText().length() > 0) {
            // The styled editable text is converted to HTML, so formatting made in the field is
            // kept in the request.
            TumblrCommandBase.addParam(params, "description", MyHtml.toHtml(descEdit.getText()));
        }
    }

    @Override
    public void customizePostParameters(List<NameValuePair> params, TumblePost source) {
        LinkPost linkPost = (LinkPost)source;
        // The raw title carries both the title and the URL, so both parameters are taken from the
        // same string with different markers.
        TumblrCommandBase.addParam(params, "title", extractLinkTitle(linkPost.getRawTitle()));
        TumblrCommandBase.addParam(params, "url", extractLinkURL(linkPost.getRawTitle()));
        // The description is added only when the body is non-empty. The body must be a Spanned for
        // the cast on the next line to succeed.
        if (!TextUtils.isEmpty(linkPost.getBody())) {
            TumblrCommandBase.addParam(params, "description", MyHtml.toHtml((Spanned)linkPost.getBody()));
        }
    }

    @Override
    public boolean canCreatePost(String intentType, Uri streamUri, String text) {
        // Only shared text starting with "http:" or "https:" counts as a link.
        return !TextUtils.isEmpty(text) && (text.startsWith("http:") || text.startsWith("https:"));
    }

    @Override
    public void customizeSendFromIntentPost(View postLayout, String intentType, Uri streamUri, String text) {
        EditText urlEdit = (EditText)postLayout.findViewById(R.id.url_edit);
        urlEdit.setText(text);
    }

    @Override
    public void fillEditedPost(View editFieldLayout, TumblePost sourcePost) {
        // The base fields are filled first; the link-specific fields are then set from the parsed
        // raw title and the body.
        super.fillEditedPost(editFieldLayout, sourcePost);
        LinkPost linkPost = (LinkPost)sourcePost;
        EditText urlEdit = (EditText)editFieldLayout.findViewById(R.id.url_edit);
        urlEdit.setText(extractLinkURL(linkPost.getRawTitle()));
        EditText titleEdit = (EditText)editFieldLayout.findViewById(R.id.subject);
        titleEdit.setText(extractLinkTitle(linkPost.getRawTitle()));
        EditText descEdit = (EditText)editFieldLayout.findViewById(R.id.description);
        descEdit.setText(linkPost.getBody());
    }

    private String extractLinkTitle(String rawTitle) {
        // The bold-tag pair is passed to cropText as the bounds around the title within the raw
        // title markup.
        return StringUtils.cropText(rawTitle,"<b>","</b>");
    }

    private String extractLinkURL(String rawTitle) {
        // The bounds are the href=" opening and the next double quote, so the URL is taken from
        // the anchor's href attribute value.
        return StringUtils.cropText(rawTitle,"href=\"","\"");
    }

}
