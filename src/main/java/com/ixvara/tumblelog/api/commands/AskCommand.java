/*
 * Sends a question ("ask") to another user's blog through the Tumblr2 client and expects no
 * response body back.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api.TumblrResultBase;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONObject;

public class AskCommand extends Tumblr2CommandBase<TumblrResultBase>{

    private String _ask;
    private String _toBlogName;

    public AskCommand(Credentials credentials, String ask, String toBlogName) {
        super(credentials);
        _ask = ask;
        _toBlogName = toBlogName;
    }

    @Override
    protected TumblrResultBase createResultInstance() {
        return new TumblrResultBase();
    }

    /**
     * Nothing to read, since the command reports no response body; the result carries only its
     * status.
     */
    @Override
    protected void parseResult(TumblrResultBase result, JSONObject jsonResult) throws Exception {

    }

    @Override
    protected void prepareExecution(Tumblr2 tumblr2) {
        // The base preparation runs first, then the blog is pointed at the recipient, e.g. "alice"
        // becomes "alice.tumblr.com".
        super.prepareExecution(tumblr2);
        tumblr2.setBlog(_toBlogName + ".tumblr.com");
    }

    @Override
    protected boolean isHaveResponseBody() {
        return false;
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        // Sends the question text to the blog set in prepareExecution.
        return tumblr2.ask(_ask);
    }
}
