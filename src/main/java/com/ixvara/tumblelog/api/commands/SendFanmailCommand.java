/*
 * Sends a fan mail message from one of the user's blogs to another blog through the v2 fanmail
 * endpoint. The message, the sender and an optional reply post id go in as request parameters. The
 * command expects no response body, so parseResult does nothing.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CustomPostCommandBase;
import com.ixvara.tumblelog.api.TumblrCommandBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SendFanmailCommand extends Tumblr2CustomPostCommandBase<CreatePostResult> {
    private String _toBlogName;
    private String _fromBlogName;
    private String _message;
    private String _inReplyPostId;

    public SendFanmailCommand(Credentials credentials, String toBlogName, String fromMyBlogName, String message, String inReplyPostId) {
        super(credentials);
        _toBlogName = toBlogName;
        _fromBlogName = fromMyBlogName;
        _message = message;
        _inReplyPostId = inReplyPostId;
    }

    @Override
    protected void customizeParameters(List<NameValuePair> parameters) {
        super.customizeParameters(parameters);
        TumblrCommandBase.addParam(parameters,"message", _message);
        TumblrCommandBase.addParam(parameters,"sender", _fromBlogName);
        // in_reply_id is sent only when a reply post id was supplied; with null, the message goes
        // out without it.
        if (_inReplyPostId != null){
            TumblrCommandBase.addParam(parameters,"in_reply_id", _inReplyPostId);
        }
    }

    @Override
    protected String getURL() {
        return "https://api.tumblr.com/v2/blog/"+_toBlogName+".tumblr.com/fanmail";
    }

    @Override
    protected CreatePostResult createResultInstance() {
        return new CreatePostResult();
    }

    @Override
    protected void parseResult(CreatePostResult result, JSONObject jsonResult) throws Exception {}

    @Override
    protected boolean isHaveResponseBody() {
        return false;
    }
}
