/*
 * Fetches a blog's title and description through the Tumblr2 client and copies them into a
 * GetBlogInfoResult. prepareExecution points the client at the blog by name, executeInt makes the
 * request, and parseResult reads the returned JSON.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class GetBlogInfoCommand extends Tumblr2CommandBase<GetBlogInfoResult>{
    private String _blogName;

    public GetBlogInfoCommand(Credentials credentials, String blogName) {
        super(credentials);
        _blogName = blogName;
    }

    @Override
    protected GetBlogInfoResult createResultInstance() {
        return new GetBlogInfoResult();
    }

    @Override
    protected void parseResult(GetBlogInfoResult result, JSONObject jsonResult) throws Exception {
        // Both fields are read with getString, so a "blog" object that lacks either one makes this
        // throw instead of leaving the field blank.
        JSONObject blogJSON = jsonResult.getJSONObject("blog");
        result.setTitle(blogJSON.getString("title"));
        result.setDescription(blogJSON.getString("description"));
    }

    @Override
    protected void prepareExecution(Tumblr2 tumblr2) {
        super.prepareExecution(tumblr2);
        tumblr2.setBlog(_blogName + ".tumblr.com");
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getBlogInfo();
    }
}
