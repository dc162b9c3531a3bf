/*
 * Publishes an existing post by sending it to the blog's post edit endpoint with state set to
 * published, together with the type-specific fields that the post's builder adds.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.objects.TumblePost;

import java.util.List;

import org.apache.http.NameValuePair;

public class PublicationTumbleLogCommand extends PostTumbleLogCommand {
    private TumblePost _post;
    public PublicationTumbleLogCommand(Credentials credentials, TumblePost post) {
        super(credentials, post.getBlogName()+".tumblr.com");
        _post = post;
    }

    @Override
    protected void customizeParameters(List<NameValuePair> parameters) {
        super.customizeParameters(parameters);
        addParam(parameters,"id", _post.getId());
        addParam(parameters,"state","published");

        _post.getType().getPostBuilder().customizePostParameters(parameters, _post);
    }

    @Override
    protected int getOkResultCode() {
        return 200;
    }

    @Override
    protected String getURL() {
        return super.getURL() + "/edit";
    }
}
