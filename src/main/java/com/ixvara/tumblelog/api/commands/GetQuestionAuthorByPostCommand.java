/*
 * Scrapes one page of the current blog's messages from the Tumblr web site and records which blog
 * asked each listed message. Each result item is a RegularPost that carries only the post id and
 * the asker's blog name, with no post content. The page URL is built from the page number and the
 * blog name captured at construction.
 */
package com.ixvara.tumblelog.api.commands;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.ExApiCommandBase;
import com.ixvara.tumblelog.api.objects.RegularPost;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetQuestionAuthorByPostCommand extends ExApiCommandBase<TumbleLogResult> {
    private int _page;
    public static final String ANONTMOUS_USER = "Anonymous";
    private String _blogName;

    public GetQuestionAuthorByPostCommand( Context context, int page) {
        super(context);
        _page = page;
        // The blog name is resolved once, here, so switching the current blog later does not
        // change which messages this command fetches.
        _blogName = UserTumblelogManager.INSTANCE.getCurrentBlog(context).getName();
    }

    @Override
    protected HttpUriRequest createMethod() {
        return new HttpGet("https://www.tumblr.com/blog/"+_blogName+"/messages/page/"+_page);
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(String resultStr, TumbleLogResult result) throws IOException, TumblrParseException {
        // Only the first ol with id "posts" is used; if the page has none, the result stays empty
        // and no error is raised.
        Element postOL = Jsoup.parse(resultStr).select("ol[id=posts]").first();
        if (postOL != null){
            Elements elements = postOL.select("li");
            for(int i=0;i<elements.size();i++){
                Element postElement = elements.get(i);
                Element postIdElement = postElement.select("input[name=post_id]").first();
                Element askerHref = postElement.select("a.post_avatar").first();

                // An entry is skipped silently if it lacks the post_id input or the avatar link,
                // or if either value is empty.
                if (postIdElement != null && askerHref != null){
                    String postIdValue = postIdElement.attr("value");
                    String authorURL = askerHref.attr("href");

                    if (!TextUtils.isEmpty(postIdValue) && !TextUtils.isEmpty(authorURL)){
                        RegularPost fakePost = new RegularPost();
                        fakePost.setId(postIdValue);
                        fakePost.setBlogName("#".equals(authorURL) ? ANONTMOUS_USER : Uri.parse(authorURL).getHost().replace(".tumblr.com",""));
                        result.getPosts().add(fakePost);
                        MyLogger.d("asker for post id = " + postIdValue+":"+fakePost.getBlogName());
                    }
                }
            }
        }
    }
}
