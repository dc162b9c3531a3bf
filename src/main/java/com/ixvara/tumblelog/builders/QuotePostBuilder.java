/*
 * Builds quote posts. The quote text and an optional HTML source are read either from the quote
 * layout or from an existing QuotePost, and fillEditedPost copies a QuotePost back into that
 * layout.
 */
package com.ixvara.tumblelog.builders;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.objects.QuotePost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.utils.MyHtml;

import java.util.List;

import org.apache.http.NameValuePair;

public class QuotePostBuilder extends TumblrPostBuilderBase {

    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_quote;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.create_quote_post_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_quote_post_title;
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> parameters, View postLayout, final String postId) {
        TumblrCommandBase.addParam(parameters, "quote", ((EditText)postLayout.findViewById(R.id.quote)).getText().toString());

        EditText sourceView = (EditText)postLayout.findViewById(R.id.source);
        // An empty source field is left out of the request instead of being sent as empty HTML.
        if (sourceView.getText().length() > 0) {
            TumblrCommandBase.addParam(parameters, "source", MyHtml.toHtml(sourceView.getText()));
        }
    }

    @Override
    public void customizePostParameters(List<NameValuePair> parameters, TumblePost post) {
        // Callers must pass a QuotePost, since any other post type fails this cast with a
        // ClassCastException. A non-empty source is cast to Spanned for MyHtml, so it must be a
        // Spanned.
        final QuotePost quotePost = (QuotePost) post;

        TumblrCommandBase.addParam(parameters, "quote", quotePost.getText().toString());
        if (!TextUtils.isEmpty(quotePost.getSource())){
            TumblrCommandBase.addParam(parameters, "source", MyHtml.toHtml((Spanned) quotePost.getSource()));
        }
    }

    @Override
    public void fillEditedPost(View postFieldLayout, TumblePost post) {
        super.fillEditedPost(postFieldLayout, post);
        // There is no type check before this cast, so only QuotePost instances may be passed; any
        // other post throws here after the base class has already filled the tags.
        QuotePost quotePost = (QuotePost) post;

        EditText quoteView = (EditText) postFieldLayout.findViewById(R.id.quote);
        quoteView.setText(quotePost.getText());

        EditText sourceView = (EditText) postFieldLayout.findViewById(R.id.source);
        sourceView.setText(quotePost.getSource());
    }
}
