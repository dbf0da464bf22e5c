/*
 * Pairs the payment screen's View, the UI callbacks the presenter drives such as prices, progress,
 * coupon outcome, payment result and connection errors, with the Presenter actions that the View
 * triggers. PaymentActivity implements View.
 */
package com.briratia.sparkschool.features.payment;

import com.briratia.sparkschool.base.BasePresenter;
import com.briratia.sparkschool.base.BaseView;
import com.briratia.sparkschool.data.model.offer.CouponCode;
import com.briratia.sparkschool.data.model.offer.SpecialOffer;

import java.util.List;

public interface PaymentContract {
    interface View extends BaseView<Presenter> {
        void showNormalPrice(int basePrice);

        void showSpecialPrice(SpecialOffer specialOffer);

        void togglePriceUI(boolean isSpecialPrice);

        void showPaymentResult(String message);

        void showProgressBar();

        void hideProgressBar();

        void showConnectionError();

        void showOfferActivity(List<CouponCode> data);

        void applyPromoCodeManually();

        void applyPromoCodeAutomatically();

        void hideKeyboard();

        void showPromoCodeLayout();

        /**
         * PaymentActivity shows the three amounts in rupees and discountMessage as a success
         * toast.
         */
        void onPromoCodeApplied(int oldPrice, int discountAmt, int newPrice, String discountMessage);

        void onPromoCodeFailed();
    }

    interface Presenter extends BasePresenter<View> {
        void fetchDetails();

        void makePayment();

        /**
         * Receives the codes from the payment activity's result.
         */
        void validatePaymentAndActivate(int requestCode, int resultCode);

        void populateListOfPromoCodes();

        void applyCouponCode(String couponCode);
    }
}
