/*
 * Builds text posts with an optional title and an HTML body, taken either from the regular post
 * layout or from an existing RegularPost. Text shared from another app is accepted and placed in
 * the body. The body field is also returned as the rich WPEditText.
 */
package com.ixvara.tumblelog.builders;

import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.objects.RegularPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.ui.WPEditText;
import com.ixvara.tumblelog.utils.MyHtml;

import java.util.List;

import org.apache.http.NameValuePair;

public class RegularPostBuilder extends TumblrPostBuilderBase {

    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_regular;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.create_regular_post_title;
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> parameters, View postLayout, final String postId) {
        EditText titleView = (EditText) postLayout.findViewById(R.id.subject);
        // An empty subject is omitted, and the post is sent without a title.
        if (titleView.getText().length() > 0){
            TumblrCommandBase.addParam(parameters, "title", titleView.getText().toString());
        }

        EditText bodyView = (EditText) postLayout.findViewById(R.id.text);
        // The body is always sent, even when empty, as HTML converted from the editor's spans. The
        // converted text is also written to the debug log.
        final String htmlBody = MyHtml.toHtml(bodyView.getText());
        MyLogger.d("html body:" + htmlBody);
        TumblrCommandBase.addParam(parameters, "body", htmlBody);
    }

    @Override
    public void customizePostParameters(List<NameValuePair> parameters, TumblePost post) {
        final RegularPost reguralPost = (RegularPost) post;

        // From a post object the raw title is always sent. The body is added only when it is
        // non-null, and it must then be a Spanned for MyHtml.
        TumblrCommandBase.addParam(parameters, "title", reguralPost.getRawTitle());
        if (reguralPost.getBody() != null){
            TumblrCommandBase.addParam(parameters, "body", MyHtml.toHtml((Spanned) reguralPost.getBody()));
        }
    }

    @Override
    public boolean canCreatePost(String actionMimeType, Uri sharedImageUrl, String sharedText) {
        // Any non-empty shared text qualifies, whatever the MIME type or image URI; null and "" do
        // not.
        return !TextUtils.isEmpty(sharedText);
    }

    @Override
    public void customizeSendFromIntentPost(View postLayout, String actionMimeType, Uri sharedImageUrl, String sharedText) {
        EditText bodyView = (EditText) postLayout.findViewById(R.id.text);
        bodyView.setText(sharedText);
    }


    @Override
    public void fillEditedPost(View postFieldLayout, TumblePost post) {
        super.fillEditedPost(postFieldLayout, post);
        // Other post types get only the base handling of tags and hidden fields.
        if (post instanceof RegularPost){
            final RegularPost reguralPost = (RegularPost) post;

            EditText titleView = (EditText) postFieldLayout.findViewById(R.id.subject);
            titleView.setText(reguralPost.getRawTitle());

            EditText bodyView = (EditText) postFieldLayout.findViewById(R.id.text);
            bodyView.setText(reguralPost.getBody());
        }
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_regular_post_title;
    }

    @Override
    public WPEditText getRichEditText(LinearLayout editFieldLayout) {
        // The layout's text field must be a WPEditText, or this cast throws.
        return ((WPEditText)editFieldLayout.findViewById(R.id.text));
    }
}
