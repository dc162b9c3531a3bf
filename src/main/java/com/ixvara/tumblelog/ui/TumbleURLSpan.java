/*
 * A link span that opens tapped links inside the app. onClick takes the URL's host, strips the
 * .tumblr.com suffix to get a blog name and starts BlogActivity with it.
 */
package com.ixvara.tumblelog.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.ixvara.tumblelog.BlogActivity;
import com.ixvara.tumblelog.MyLogger;

public class TumbleURLSpan extends URLSpan {

    public TumbleURLSpan(Parcel src) {
        super(src);
    }

    public TumbleURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Uri uri = Uri.parse(getURL());
        String blogName = extractBlogName(uri);
        MyLogger.d("click tumblr url:" + uri.toString() + " blog:" + blogName);
        Intent i = new Intent(context, BlogActivity.class);
        // NEW_TASK is added because the widget's context need not be an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("blog_name", blogName);
        context.startActivity(i);
    }

    private String extractBlogName(Uri uri) {
        // E.g. example.tumblr.com gives example, and a host without that suffix comes back
        // unchanged.
        return uri.getHost().replace(".tumblr.com", "");
    }
}
