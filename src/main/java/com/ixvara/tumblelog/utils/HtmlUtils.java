/*
 * Cleans post HTML. fixHtml rewrites strong and em tags as b and i by running each table pair
 * through replaceAll in order. removeHTML strips tags and two entities, replacing each with a
 * space.
 */
package com.ixvara.tumblelog.utils;

public class HtmlUtils {

    private static ReplacePair[] _REPLACE_PAIR = {
            new ReplacePair("<strong>", "<b>"),
            new ReplacePair("</strong>", "</b>"),
            new ReplacePair("<em>", "<i>"),
            new ReplacePair("</em>", "</i>")
    };

    public static String fixHtml(String html) {
        String result = html;
        for (ReplacePair rp : _REPLACE_PAIR) {
            // replaceAll treats from as a regular expression; the current tags hold no special
            // characters, so they match literally.
            result = result.replaceAll(rp.from, rp.to);
        }
        return result;
    }

    /**
     * Each step replaces text with a space rather than deleting it, so words beside a tag stay
     * apart; for example "a<b>c" becomes "a c".
     */
    public static String removeHTML(String html) {
        // remove closed tags
        html = html.replaceAll("<(.*?)\\>", " ");
        // remove unclosed tags
        html = html.replaceAll("<(.*?)\\\n", " ");
        // remove leading text up to the first '>'
        html = html.replaceFirst("(.*?)\\>", " ");
        // remove &nbsp;
        html = html.replaceAll("&nbsp;", " ");
        //remove &amp;
        return html.replaceAll("&amp;", " ");
    }

    public static class ReplacePair {
        private String from;
        private String to;

        private ReplacePair(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

}
