/*
 * Loads the about page into a WebView that the caller supplies, and reports back to the view.
 * startLoading throws IllegalStateException for a null WebView. It then installs a WebViewClient
 * whose onPageFinished calls completedLoading, and only after that starts the load, so the
 * callback is in place.
 */
package com.briratia.sparkschool.features.about;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratia.sparkschool.util.NullChecker;

public class AboutPresenter implements AboutContract.Presenter {
    private final AboutContract.View mView;

    public AboutPresenter(AboutContract.View view) {
        this.mView = view;
    }

    @Override
    public void startLoading(WebView webView) {
        if (NullChecker.isNull(webView))
            throw new IllegalStateException("WebView must be initialized before loading url.");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mView.completedLoading();
            }
        });
        webView.loadUrl("http://app.vendor.example/about/index.html");
    }

}
