/*
 * Loads the offers page into a WebView and watches where it navigates. Links whose URL contains
 * the payment-page marker are read as discount coupons and are not loaded. Coupon fields come from
 * the URL's query parameters, and whether the session is activated decides if the view opens the
 * coupon or shows other apps instead.
 */
package com.briratia.sparkschool.features.specialOffer;

import android.app.Activity;
import android.net.UrlQuerySanitizer;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.util.NullChecker;

import timber.log.Timber;

public class SpecialOfferPresenter implements SpecialOfferContract.Presenter {

    private SpecialOfferContract.View mView;
    private final String PAYMENT_PAGE = "AndroidPaymentPage";
    private Activity context;
    private SessionManager session;

    public SpecialOfferPresenter(Activity context, SpecialOfferContract.View view) {
        this.mView = view;
        session = new SessionManager(context);
    }

    @Override
    public void startLoading(WebView webView) {

        // A null WebView fails here, before any client is installed.
        if (NullChecker.isNull(webView)) throw new IllegalStateException("WebView must be initialized before loading url.");

        // The client is set before loadUrl so that links followed from the first page already go
        // through MyWebViewClient.
        webView.setWebViewClient(new MyWebViewClient());

        webView.loadUrl("https://app.example/offers");
    }

    private boolean isPaymentPage(String url) {
        // A plain substring check, so the marker counts anywhere in the URL, in the path or in the
        // query.
        return url.contains(PAYMENT_PAGE);
    }

    /**
     * For example, "…AndroidPaymentPage?promo_code=X1&validity=V" gives a model with message "",
     * promo code "X1" and validity "V"; if either promo_code or validity is missing, it throws.
     */
    private DiscountCouponModel parseDiscountModel(String paymentURL) throws IllegalArgumentException{

        UrlQuerySanitizer sanitzer = new UrlQuerySanitizer(paymentURL);

        String promo_code = sanitzer.getValue("promo_code");

        String validity = sanitzer.getValue("validity");

        String message = sanitzer.getValue("message");

        message = NullChecker.isNull(message) ? "" : message;

        Timber.d("promo_code : %s", promo_code);
        Timber.d("validity : %s", validity);
        Timber.d("message : %s", message);

        if (NullChecker.isNotNull(promo_code) && NullChecker.isNotNull(validity))
            return new DiscountCouponModel(message, promo_code, validity);
        else
            throw new IllegalArgumentException("SpecialOffer parameters missing");
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("URL: %s", url);
            // Payment page links are always consumed here, even when their parameters are invalid
            boolean isHandled = true;
            if (isPaymentPage(url)) {
                try {
                    DiscountCouponModel discountCouponModel = parseDiscountModel(url);
                    if (!session.isActivated())
                        mView.startActivity(discountCouponModel);
                    else
                        mView.showOtherAppsOnPlaystore();
                } catch (Exception e) {
                    // A parse failure is only printed; the link is still consumed, so the WebView
                    // stays on its current page.
                    e.printStackTrace();
                }
            } else {
                // Other links fall back to WebViewClient's default, which returns false, so the
                // WebView loads them itself.
                isHandled = super.shouldOverrideUrlLoading(view, url);
            }
            return isHandled;
        }
    }
}
