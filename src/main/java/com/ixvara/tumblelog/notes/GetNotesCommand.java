/*
 * Loads one page of a post's notes as HTML, sending the account's cookies and a mobile user agent,
 * and parses it with Jsoup into NotesFakePost items. On a first query, createMethod first fetches
 * the post page and takes the real notes link from the footer anchor's onclick, falling back to
 * the given link. parseResult stores the running note total and the next-page link in the result's
 * tumblelog total and description fields. The counter passed in offsets both note ids and the
 * total, so pages can be numbered across requests.
 */
package com.ixvara.tumblelog.notes;

import android.content.Context;
import android.text.TextUtils;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.ExApiManager;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.parser.TumblrParseException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetNotesCommand extends TumblrCommandBase<TumbleLogResult> {

    /**
     * Sent on both the main request and the first-link lookup.
     */
    private static final String ANDROID_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";

    /**
     * Number of notes loaded on earlier pages; it offsets note ids and the total.
     */
    private long _counter;
    private String _notesLink;
    private boolean _firstQuery;
    private Context _context;

    public GetNotesCommand(String notesLink, Context context, long counter, boolean firstRequest){
        _notesLink = notesLink;
        _context = context;
        _counter = counter;
        _firstQuery = firstRequest;
    }

    @Override
    protected HttpResponse executeRequest(HttpClient client, HttpUriRequest method) throws ClientProtocolException, IOException {
        // Each call builds a fresh context holding the account's cookie store.
        HttpContext localContext = createHttpContext();

        method.addHeader("User-Agent", ANDROID_USER_AGENT);

        return client.execute(method, localContext);
    }

    /**
     * The API manager's exception is wrapped in an IOException so callers handle a missing cookie
     * like any other I/O failure.
     */
    private HttpContext createHttpContext() throws IOException {
        CookieStore cookieStore = null;
        try {
            cookieStore = ExApiManager.INSTANCE.getCookieStore(_context);
        } catch (ExApiManager.ExTumblrApiException e) {
            throw new IOException("Can't get auth cookie: " + e.getMessage());
        }


        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return localContext;
    }

    private String getFirstNotesLink(HttpClient client, HttpContext localContext) throws ClientProtocolException, IOException {
        HttpGet request = new HttpGet(_notesLink);
        request.addHeader("User-Agent", ANDROID_USER_AGENT);
        HttpResponse resp = client.execute(request, localContext);
        String htmlString = EntityUtils.toString(resp.getEntity());

        Document document = Jsoup.parse(htmlString);

        String nodesLink = null;
        Element showNotesLink = document.select("a.footer_note_count").first();
        if(showNotesLink == null){
            nodesLink = _notesLink;
        } else {
            String onclickStr = showNotesLink.attr("onclick");
            if(onclickStr == null) {
                nodesLink = _notesLink;
            } else {
                // An empty onclick contains no "http:", so it reaches the fallback branch.
                int startLink = onclickStr.indexOf("http:");
                int endLink = onclickStr.indexOf("');", startLink);
                if(startLink != -1 && endLink != -1){
                    nodesLink = onclickStr.substring(startLink, endLink);
                } else {
                    nodesLink = _notesLink;
                }
            }
        }
        return nodesLink;
    }


    @Override
    protected HttpUriRequest createMethod() {
        // Any failure of the lookup is logged and swallowed, leaving _notesLink as given.
        if(_firstQuery){
            DefaultHttpClient client = new DefaultHttpClient();
            try{
                _notesLink = getFirstNotesLink(client, createHttpContext());
                MyLogger.d("obtained first notes page link: " + _notesLink);
            } catch (Exception e){
                MyLogger.e("Can;t get first notes link", e);
            } finally {
                // This client is separate from the one that runs the main request, so its
                // connections are released here.
                client.getConnectionManager().shutdown();
            }
        }
        return new HttpGet(_notesLink);
    }

    @Override
    protected TumbleLogResult createResultInstance() {
        return new TumbleLogResult();
    }

    @Override
    protected void parseResult(String resultStr, TumbleLogResult result) throws IOException, TumblrParseException {
        MyLogger.d("start parse notes response");
        Document doc = Jsoup.parse(resultStr);
        // A page with no notes list yields zero total, no posts and no next-page link.
        Element notesOL = doc.select("ol.notes").first();

        if(notesOL == null){
            result.getTumbleLog().setTotal(0L);
            return;
        }

        // Only list items that contain a span.action become notes; others are skipped but still
        // count toward the index i.
        Elements notesElements = notesOL.select("li");
        MyLogger.d("find " + notesElements.size() + " notes for link " + _notesLink);
        for(int i=0; i< notesElements.size(); i++){
            Element noteElement = notesElements.get(i);

            Element noteBodyElement = noteElement.select("span.action").first();
            if(noteBodyElement != null){
                NotesFakePost note = new NotesFakePost();

                StringBuilder noteText = new StringBuilder();
                noteText.append( noteBodyElement.html() );

                // Id is the item index plus the running counter, unique across pages.
                note.setId(String.valueOf(i + _counter));

                // The class must contain "like" with a space on both sides; a class list that
                // starts or ends with "like" is treated as a reblog.
                long noteType = noteElement.attr("class").contains(" like ") ? NotesFakePost.NOTE_TYPE_LIKE : NotesFakePost.NOTE_TYPE_REBLOG;
                // The note type is kept in the timestamp field, which the item view builder reads
                // to pick the icon.
                note.setUnixTimestamp( noteType );

                if(noteType == NotesFakePost.NOTE_TYPE_REBLOG){
                    Element blockQuote = noteElement.select("blockquote").first();
                    if(blockQuote != null){
                        // The quoted text is HTML-encoded so it shows literally when the whole
                        // note is later rendered as HTML.
                        noteText.append("<blockquote>").append( TextUtils.htmlEncode(blockQuote.text()) ).append("</blockquote>");
                    }
                }

                Element linkToBlog = noteBodyElement.select("a").first();
                if(linkToBlog != null){
                    // The blog link goes into the avatar field; the view builder derives the
                    // avatar URL from its host.
                    note.setAvatarURL64( linkToBlog.attr("href") );
                }

                // The blog name field carries the note's full HTML body.
                note.setBlogName(noteText.toString());

                result.getPosts().add( note );
            }
        }

        // With a counter of 50 and 20 notes parsed, the total is 70, which the layout passes back
        // as the next counter.
        result.getTumbleLog().setTotal(_counter + result.getPosts().size());

        String moreNotesLink = getMoreNotesLink(notesOL);
        MyLogger.d("more notes link : " + moreNotesLink);
        result.getTumbleLog().setDescription(moreNotesLink);
    }

    /**
     * Returns the second quoted argument of the open call in the onclick, or null when the anchor,
     * onclick or either quote is missing.
     */
    private String getMoreNotesLink(Element notesOL) {
        String moreNotesLink = null;
        Element moreNotesCountainer = notesOL.select("a.more_notes_link").first();
        if(moreNotesCountainer != null){
            String containerHtml = moreNotesCountainer.attr("onclick");
            //tumblrReq.open('GET','http://www.tumblr.com/notes/24184136533/leJd63L5',true);
            int start = containerHtml.indexOf("tumblrReq.open('GET','");
            if(start != -1){
                start += "tumblrReq.open('GET','".length();
                int end = containerHtml.indexOf("'", start);
                if(end != -1){
                    moreNotesLink = containerHtml.substring(start, end);
                }
            }
        }
        return moreNotesLink;
    }

}
