package com.briratia.sparkschool.features.specialOffer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.features.payment.PaymentActivity;

/**
 * Shows the offers page. A payment link on it opens PaymentActivity with the link's coupon, or the
 * store for an activated user; the presenter decides which.
 */
public class SpecialOfferActivity extends AppCompatActivity implements SpecialOfferContract.View {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        getSupportActionBar().setTitle("Special Offers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        new SpecialOfferPresenter(this, this).startLoading(webView);
    }

    @Override
    public void startActivity(DiscountCouponModel model) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("discount", model);
        startActivity(intent);
    }

    @Override
    public void showOtherAppsOnPlaystore() {
        // Same store link as WebNotificationFragment uses for activated users.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/UWzfbU")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
