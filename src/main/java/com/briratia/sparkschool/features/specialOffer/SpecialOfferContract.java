/*
 * Pairs the special-offer screen with its presenter: the presenter drives a WebView, and the view
 * either opens a coupon screen with the parsed model or shows other apps on the store.
 */
package com.briratia.sparkschool.features.specialOffer;

import android.webkit.WebView;

import com.briratia.sparkschool.base.BasePresenter;
import com.briratia.sparkschool.base.BaseView;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;

public interface SpecialOfferContract {

    interface View extends BaseView<Presenter> {
        void startActivity(DiscountCouponModel model);

        void showOtherAppsOnPlaystore();
    }

    interface Presenter extends BasePresenter<View> {
        void startLoading(WebView webView);
    }
}
