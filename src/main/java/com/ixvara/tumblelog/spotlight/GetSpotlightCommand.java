/*
 * Loads one spotlight category page, whose path is appended to the host, and turns each card
 * anchor inside the element whose id ends in "cards" into a SpotlightFakePost. Each card supplies
 * an image URL scraped from inline style, a title, a description and a url cut from its id. Cards
 * whose url comes out empty are not added, and a page without the container yields no posts.
 */
package com.ixvara.tumblelog.spotlight;

import android.content.Context;
import android.text.TextUtils;

import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.api.ExApiCommandBase;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetSpotlightCommand extends ExApiCommandBase<TumbleLogResult> {

    /**
     * Path appended directly after the host, such as an href returned by
     * GetSpotlightCategoriesCommand.
     */
    private String _category;

    public GetSpotlightCommand(Context context, String category) {
        super(context);
        _category = category;
    }

    @Override
    protected HttpUriRequest createMethod() {
        return new HttpGet(Settings.url("http://www.tumblr.com"+_category));
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(String resultStr, TumbleLogResult result) throws IOException, TumblrParseException {
        Document doc = Jsoup.parse(resultStr);

        Element cardsContainerDiv = doc.select("div[id$=cards]").first();
        if (cardsContainerDiv==null) return;

        Elements cardsDiv = new Elements(cardsContainerDiv.select("a"));

        for (int i=0; i<cardsDiv.size(); i++) {
            Element aCard = cardsDiv.get(i);
            if (aCard.attr("class").contains("card")) {
                SpotlightFakePost sfp = parseCard(aCard);
                // The id is the 1-based position among all anchors, not among kept cards, so ids
                // skip numbers wherever non-card anchors or empty-url cards appear.
                sfp.setId(String.valueOf(i+1));
                if (!TextUtils.isEmpty(sfp.getUrl())) {
                    result.getPosts().add(sfp);
                }
            }
        }
    }

    private SpotlightFakePost parseCard(Element aCard) {
        SpotlightFakePost sfp = new SpotlightFakePost();

        Element imageDiv = aCard.select("div.photo").first();
        if (imageDiv!=null) {
            sfp.setAvatarURL40(extractImageURL(imageDiv));
        }

        Element titleDiv = aCard.select("div.title").first();
        if (titleDiv!=null) {
            sfp.setBlogName(titleDiv.text());
        }

        Element textDiv = aCard.select("div.desc").first();
        if (textDiv!=null) {
            // The description is carried in the format field, which the view builder reads back as
            // the card text.
            sfp.setFormat(textDiv.text());
        }

        // Each card's id must have at least five characters; the rest becomes the url, which the
        // view builder later passes on as the blog name.
        sfp.setUrl(aCard.attr("id").substring(5));

        return sfp;
    }

    private String extractImageURL(Element imageDiv) {
        String style = imageDiv.attr("style");
        int startURL = style.indexOf("http:");
        int endURL = style.indexOf(");", startURL);
        if (startURL>0 && endURL>0) {
            return style.substring(startURL, endURL);
        }
        return null;
    }

}
