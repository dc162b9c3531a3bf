/*
 * Picks the handler for a piece of video embed text and opens the link it produces. obtainSource
 * asks each registered source in turn whether it recognises the text. openInWeb then asks that
 * source for a web link and launches a viewer through an app chooser. It shows a short toast when
 * no source matches or no link can be extracted.
 */
package com.ixvara.tumblelog.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.VideoPost;

import java.util.ArrayList;
import java.util.List;

public class VideoHostSourceFactory {

    /**
     * Registration order settles overlaps, because obtainSource returns the first source whose
     * isSource matches.
     */
    private static List<IVideoHostSource> _sources = new ArrayList<IVideoHostSource>();
    static {
        _sources.add(new VimeoVideo());
        _sources.add(new YouTubeVideo());
        _sources.add(new DailyMotion());
        _sources.add(new TumblrVideoSource());
    }

    public static IVideoHostSource obtainSource(String videoSource) {
        // Null or empty text matches nothing and returns null without asking any source.
        if (!TextUtils.isEmpty(videoSource)) {
            for (IVideoHostSource source : _sources) {
                if (source.isSource(videoSource)) {
                    return source;
                }
            }
        }
        return null;
    }

    public static final void openInWeb(Context context, String videoSourceText, VideoPost post){
        IVideoHostSource source = obtainSource(videoSourceText);
        if (source == null){
            Toast.makeText(context, R.string.not_supported_video_source, Toast.LENGTH_SHORT).show();
        }
        else{
            String url = source.extractWebPlayVideoLink(videoSourceText, post);
            if (url == null){
                Toast.makeText(context, R.string.cant_extract_video_url, Toast.LENGTH_SHORT).show();
            }
            else{
                MyLogger.d("open video: " + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
                // The chooser is shown even when only one app can handle the link.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_video_using)));
            }
        }
    }
}
