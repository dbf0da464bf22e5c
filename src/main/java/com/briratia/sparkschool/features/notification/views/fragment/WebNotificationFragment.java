/*
 * Shows a notification's web page and turns taps on payment links into app navigation. The host
 * passes a serialized notification model in the arguments. Its title goes to the action bar, and
 * its URL loads in a WebView with JavaScript on and a progress bar tracking the load. Every link
 * the page follows passes through MyWebViewClient, which loads none of them itself. A URL naming
 * the payment page is parsed for coupon fields, then opens either an external page or
 * PaymentActivity, depending on the session's activation state.
 */
package com.briratia.sparkschool.features.notification.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.payment.PaymentActivity;
import com.briratia.sparkschool.util.NullChecker;

import timber.log.Timber;

public class WebNotificationFragment extends Fragment {

    ProgressBar progressBar;

    /**
     * Matched as a substring anywhere in a followed URL, query string included.
     */
    private final String PAYMENT_PAGE = "AndroidPaymentPage";

    private Activity context;

    private WebView webView;
    private View root;

    WebNotificationModel webNotificationModel ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.web_notification, container, false);
        initViews();
        return root;
    }

    private void initViews(){
        context =getActivity() ;
        webView = (WebView) root.findViewById(R.id.webView);
        progressBar=(ProgressBar) root.findViewById(R.id.progressBar);
        // Without arguments nothing loads and the title is left unchanged; getInstance sets none,
        // so a caller must supply the model under "webnotification" before the fragment is shown.
        Bundle bundle =getArguments();
        if (bundle != null) {
            context =getActivity();
            // The title line below casts the host to AppCompatActivity and uses its support action
            // bar, so the fragment must live in such an activity.
            webNotificationModel = (WebNotificationModel)
                    bundle.getSerializable("webnotification");

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(webNotificationModel.getTitle());

            loadWebViewLoad(webNotificationModel.getUrl());
        }
    }

    private void loadWebViewLoad(String url){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // The bar is visible while progress is below 100 and hidden at 100; both clients are set
        // before loadUrl so the very first load is already tracked and intercepted.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(progress <100 ){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }else {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
    }

    private boolean isPaymentPage(String url) {
        return url.contains(PAYMENT_PAGE);
    }

    /**
     * Reads query parameters from the URL: promo_code and validity are required, message falls
     * back to empty text, so a payment URL carrying promo_code=A and validity=B yields a coupon
     * with an empty message while one lacking validity throws.
     */
    private DiscountCouponModel parseDiscountModel(String url) throws IllegalArgumentException {
        final UrlQuerySanitizer sanitzer = new UrlQuerySanitizer(url);
        String promo_code = sanitzer.getValue("promo_code");
        String validity = sanitzer.getValue("validity");
        String message = sanitzer.getValue("message");

        if (NullChecker.isNull(message)) {
            message = "";
        }

        Timber.d("promo_code : %s", promo_code);
        Timber.d("validity : %s", validity);
        Timber.d("message : %s", message);

        if ((NullChecker.isNotNull(promo_code) && NullChecker.isNotNull(validity))) {
            return new DiscountCouponModel(message, promo_code, validity);
        }

        throw new IllegalArgumentException("SpecialOffer parameters missing");
    }
    /**
     * Returns true for every URL, so the WebView never follows a link itself and stays on the
     * first page; only payment-page URLs cause any action.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("URL: %s", url);


            final SessionManager session = new SessionManager(getActivity());

            if (isPaymentPage(url)) {
                try {
                    // Parsing runs before the activation check, so activated users also need both
                    // parameters; a missing one throws, is caught below and only printed, and
                    // nothing opens.
                    final DiscountCouponModel discountCouponModel = parseDiscountModel(url);
                    if (session.isActivated()) {
                        // Activated sessions go to a fixed web address in an external viewer
                        // instead of the in-app payment screen.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/UWzfbU")));
                    } else {
                        Intent i = new Intent(getActivity(), PaymentActivity.class);
                        if(discountCouponModel != null) {
                            // Passed under the "discount" extra for PaymentActivity to read.
                            i.putExtra("discount", discountCouponModel);
                        }

                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    }
    public static WebNotificationFragment getInstance(){
        WebNotificationFragment webNotificationFragment=  new WebNotificationFragment();
        return  webNotificationFragment;
    }
}
