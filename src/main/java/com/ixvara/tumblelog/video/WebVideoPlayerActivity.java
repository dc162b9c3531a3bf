/*
 * Shows raw player markup, passed in through the intent extra, by wrapping it in a minimal HTML
 * page inside a WebView.
 */
package com.ixvara.tumblelog.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvara.tumblelog.R;

public class WebVideoPlayerActivity extends Activity {

    /**
     * Intent extra key that holds the embed markup to show.
     */
    public static final String PLAYER_CODE  = "player_code";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);

        String playerCode = getIntent().getStringExtra(PLAYER_CODE);
        WebView webView = (WebView) findViewById(R.id.web);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing it to a
        // browser, and JavaScript is turned on so embedded player scripts can run.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData("<html><body>" + playerCode + "</body></html>", "text/html", "UTF-8");
    }
}
