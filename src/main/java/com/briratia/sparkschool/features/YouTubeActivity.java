/*
 * Creates a WebView in code, turns on the JavaScript the embed player needs, and loads the embed
 * page for the given id.
 */
package com.briratia.sparkschool.features;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays one YouTube video, given by its id in the "KEY_VIDEO_ID" extra, in the embed player.
 */
public class YouTubeActivity extends AppCompatActivity {
    public static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing, which makes the loaded address end in "null".
        String videoId = getIntent().getStringExtra(KEY_VIDEO_ID);
        setTitle("Video");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages loading inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
