/*
 * Downloads the spotlight page and scrapes its category links from the first ul.chrome_nav list.
 * The links are returned as the tags of a single placeholder RegularPost added to the result. The
 * three overrides supply the GET request, an empty TumbleLogResult and the HTML parser for
 * ExApiCommandBase.
 */
package com.ixvara.tumblelog.spotlight;

import android.content.Context;

import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.ExApiCommandBase;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.RegularPost;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetSpotlightCategoriesCommand  extends ExApiCommandBase<TumbleLogResult> {

    public GetSpotlightCategoriesCommand(Context context) {
        super(context);
    }

    @Override
    protected HttpUriRequest createMethod() {
        return new HttpGet(Settings.url("http://www.tumblr.com/spotlight"));
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(String resultStr, TumbleLogResult result) throws IOException, TumblrParseException {
        Document doc = Jsoup.parse(resultStr);
        RegularPost spotlightTags = new RegularPost();
        // The category list is carried as the tags of one placeholder post; the list is empty when
        // the nav list is not found.
        spotlightTags.setTags(parseCategories(doc));
        // Exactly one post is added on every parse, even when no categories were found.
        result.getPosts().add(spotlightTags);
    }

    private List<String> parseCategories(Document doc) {
        List<String> result = new ArrayList<String>();

        // Only the first matching list is scanned; later lists with the same class are ignored.
        Element categoriesUl = doc.select("ul.chrome_nav").first();
        if (categoriesUl==null) {
            return result;
        }

        Elements catLinks = new Elements(categoriesUl.select("a"));
        for (int i=0; i<catLinks.size(); i++) {
            Element aCat = catLinks.get(i);
            // contains is a substring test on the whole class attribute, so any class text
            // containing "chrome" qualifies. The href is kept as written, and GetSpotlightCommand
            // appends it directly after the host, so these values are expected to be paths
            // starting with "/".
            if (aCat.attr("class").contains("chrome")) {
                result.add(aCat.attr("href"));
            }
        }
        return result;
    }
}
