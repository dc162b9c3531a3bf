package com.ixvara.tumblelog.utils;

import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.ixvara.tumblelog.ui.TumbleURLSpan;

import java.util.regex.Pattern;

/**
 * HTML to styled text and back, as android.text.Html does it, with links to a blog
 * (name.tumblr.com) opening that blog in the app.
 */
public class MyHtml {

    private static final Pattern BLOG_HOST = Pattern.compile("^(?!(www|api|assets)\\.)[\\w-]+\\.tumblr\\.com$");

    public static Spanned fromHtml(String html) {
        // Copied into a SpannableStringBuilder so the link spans can be swapped in place.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        replaceBlogLinks(text);
        return text;
    }

    public static String toHtml(Spanned text) {
        return Html.toHtml(text);
    }

    /**
     * Puts a TumbleURLSpan in place of each plain link whose host is a blog.
     */
    public static void replaceBlogLinks(Spannable text) {
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            String host = Uri.parse(span.getURL()).getHost();
            // TumbleURLSpan is a URLSpan too; skipping it keeps a second run from replacing it
            // again.
            if (!(span instanceof TumbleURLSpan) && host != null && BLOG_HOST.matcher(host).matches()) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new TumbleURLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
