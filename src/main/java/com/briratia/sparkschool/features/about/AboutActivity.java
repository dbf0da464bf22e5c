/*
 * Shows the web page layout with the progress bar visible and hands the WebView to AboutPresenter
 * to load. The bar is hidden when the presenter calls completedLoading back, and the up button
 * finishes the activity.
 */
package com.briratia.sparkschool.features.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.briratia.sparkschool.R;

/**
 * Shows the about page, with a progress indicator until the page has loaded.
 */
public class AboutActivity extends AppCompatActivity implements AboutContract.View {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The presenter reports back to this view. progressBar must already be assigned here so
        // that completedLoading finds it.
        new AboutPresenter(this).startLoading((WebView) findViewById(R.id.webView));
    }

    @Override
    public void completedLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow turned on in onCreate; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
