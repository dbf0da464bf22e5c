/*
 * Payment summary screen that acts as the View of the payment contract. After binding widgets and
 * reading optional extras, it asks PaymentPresenter for details, and the price callbacks fill in
 * either the normal or the special-offer block. Both price callbacks end by pre-filling a coupon
 * passed in the "discount" extra and spotlighting Apply. Without such a coupon, showOfferActivity
 * can show a horizontal list of offered coupons whose cards fill in the code the same way. Apply
 * sends the code to presenter.applyCouponCode, Pay calls presenter.makePayment, and the activity
 * result is forwarded to presenter.validatePaymentAndActivate. A noInternetConnection flag set by
 * showConnectionError blocks apply and pay until a later tap finds the device online.
 */
package com.briratia.sparkschool.features.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.offer.CouponCode;
import com.briratia.sparkschool.data.model.offer.SpecialOffer;
import com.briratia.sparkschool.features.SplashScreen;
import com.briratia.sparkschool.features.notification.views.activities.NotificationCenterActivity;
import com.briratia.sparkschool.util.NullChecker;
import com.briratia.sparkschool.util.ToastMaker;
import com.briratia.sparkschool.util.Utility;
import com.wooplr.spotlight.SpotlightView;

import java.util.Date;
import java.util.List;

public class PaymentActivity extends AppCompatActivity
        implements PaymentContract.View, View.OnClickListener {
    private PaymentPresenter presenter;

    private EditText etCouponCode;
    private TextView tvPrice, tvBasePriceDiscount, tvDiscount, tvNewPrice;
    private RecyclerView mRecyclerView;
    private View promocode_layout, discount_layout;

    //Progress Bar
    private Utility utility;

    /**
     * Coupon from the "discount" extra. When it is non-null, the coupon is pre-filled after prices
     * load and the offer list is never shown.
     */
    private DiscountCouponModel discount;
    /**
     * Chooses where back goes: the notification center when true, otherwise the screen simply
     * closes.
     */
    private boolean isFromNotification;
    /**
     * Set by showConnectionError and checked before applying a coupon or paying; a tap clears it
     * once the connection is back.
     */
    private boolean noInternetConnection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_summary_2);

        // The order matters. initialize creates the presenter and Utility that fetchDetails needs,
        // and the presenter's callbacks write into the views bound in initView.
        initView();
        initialize();
        fetchDetails();
    }

    private void initView() {
        // Both price blocks start hidden until togglePriceUI reveals exactly one of them.
        findViewById(R.id.noSpecialOffer).setVisibility(View.GONE);
        findViewById(R.id.withSpecialOffer).setVisibility(View.GONE);

        etCouponCode = (EditText) findViewById(R.id.etCouponCode);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvBasePriceDiscount = (TextView) findViewById(R.id.tvBasePriceDiscount);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvNewPrice = (TextView) findViewById(R.id.tvNewPrice);
        promocode_layout = findViewById(R.id.promocode_layout);
        discount_layout = findViewById(R.id.discount_layout);

        findViewById(R.id.tvHavePromoCode).setOnClickListener(this);
        findViewById(R.id.btnPayNow).setOnClickListener(this);
        findViewById(R.id.btnApply).setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        // The offer list stays hidden until showOfferActivity gives it an adapter.
        mRecyclerView.setVisibility(View.GONE);
    }

    private void initialize() {
        utility = new Utility(this);
        presenter = new PaymentPresenter(this, this);

        Bundle bundle = getIntent().getExtras();
        // Without extras, isFromNotification stays false and discount stays null, so there is no
        // pre-filled coupon and back just closes.
        if (bundle != null) {
            isFromNotification = bundle.getBoolean("fromNotification");
            // The cast throws ClassCastException if the extra holds some other Serializable type.
            discount = (DiscountCouponModel) bundle.getSerializable("discount");
        }
    }

    private void fetchDetails() {
        presenter.fetchDetails();
    }

    @Override
    public void showNormalPrice(int basePrice) {
        togglePriceUI(false);
        // Both the headline price and the base line of the discount summary show the same figure.
        // For example, 499 becomes "₹ 499" in each.
        tvPrice.setText("₹ " + basePrice);
        tvBasePriceDiscount.setText("₹ " + basePrice);
        // The dialog is hidden once a price is displayed. The coupon is pre-filled only after
        // that, so the spotlight appears over a loaded screen.
        hideProgressBar();
        applyPromoCodeAutomatically();
    }

    @Override
    public void showSpecialPrice(SpecialOffer specialOffer) {
        // Shows the offer name, current price, struck-through original price and validity text.
        togglePriceUI(true);
        ((TextView) findViewById(R.id.tvOfferName)).setText(specialOffer.getOfferName());
        ((TextView) findViewById(R.id.tvSpecialPrice)).setText("₹ " + specialOffer.getCurrentPrice());
        ((TextView) findViewById(R.id.tvOriginalPrice)).setText("₹ " + specialOffer.getOriginalPrice());
        ((TextView) findViewById(R.id.tvOfferDate)).setText(specialOffer.getValidityText());
        ((TextView) findViewById(R.id.tvOriginalPrice))
                .setPaintFlags(((TextView) findViewById(R.id.tvOriginalPrice)).getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
        // The discount summary starts from the original price, not the offer's current price,
        // until onPromoCodeApplied overwrites it.
        tvBasePriceDiscount.setText("₹ " + specialOffer.getOriginalPrice());
        hideProgressBar();
        applyPromoCodeAutomatically();
    }

    @Override
    public void togglePriceUI(boolean isSpecialPrice) {
        if (isSpecialPrice) {
            findViewById(R.id.noSpecialOffer).setVisibility(View.GONE);
            findViewById(R.id.withSpecialOffer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noSpecialOffer).setVisibility(View.VISIBLE);
            findViewById(R.id.withSpecialOffer).setVisibility(View.GONE);
        }
    }

    @Override
    public void showPromoCodeLayout() {
        findViewById(R.id.promocode_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.tvHavePromoCode).setVisibility(View.GONE);
    }

    @Override
    public void applyPromoCodeManually() {
        hideKeyboard();

        // The connection flag is checked before the code. An empty code gets the same "Invalid
        // coupon code" toast as a rejected one.
        if (noInternetConnection) {
            showConnectionError();
        } else if (!TextUtils.isEmpty(etCouponCode.getText().toString())) {
            presenter.applyCouponCode(etCouponCode.getText().toString());
        } else {
            onPromoCodeFailed();
        }
    }

    @Override
    public void applyPromoCodeAutomatically() {
        // The coupon is not applied here. updatePromoUI only fills in the code and spotlights
        // Apply, so the user's tap on Apply sends it to the presenter.
        if (NullChecker.isNotNull(discount)) {
            updatePromoUI(discount.getPromoCode());
        }
    }

    private void updatePromoUI(String promoCode) {
        ((EditText) findViewById(R.id.etCouponCode)).setText(promoCode);
        // The click goes through onClick, which rechecks the connection flag and opens the
        // code-entry layout.
        findViewById(R.id.tvHavePromoCode).performClick();
        findViewById(R.id.etCouponCode).requestFocus();
        // The offer list is hidden because a code has already been chosen.
        findViewById(R.id.my_recycler_view).setVisibility(View.GONE);
        // The overlay draws on a mostly opaque black mask with a transparent line and arc. A fresh
        // timestamp string as usageId gives each call a different id.
        new SpotlightView.Builder(this)
                .introAnimationDuration(100)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(100)
                .headingTvColor(Color.parseColor("#eb273f"))
                .headingTvSize(32)
                .headingTvText("Tap apply to get discount")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("Promocode : " + promoCode)
                .maskColor(Color.parseColor("#dc000000"))
                .target(findViewById(R.id.btnApply))
                .lineAnimDuration(100)
                .lineAndArcColor(Color.parseColor("#00000000"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(new Date().toString()) //UNIQUE-ID
                .show();
    }

    @Override
    public void onPromoCodeApplied(int oldPrice, int discountAmt, int newPrice, String discountMessage) {
        // Every price field is rewritten with the presenter's figures. For example, old 499,
        // discount 100 and new 399 show "₹ 499", "₹ 100" and "₹ 399". The special-price text is
        // also set to the old price.
        tvBasePriceDiscount.setText("₹ " + oldPrice);
        tvDiscount.setText("₹ " + discountAmt);
        tvPrice.setText("₹ " + oldPrice);
        tvNewPrice.setText("₹ " + newPrice);
        ((TextView) findViewById(R.id.tvSpecialPrice)).setText("₹ " + oldPrice);
        // The discount summary replaces the code-entry layout, and the "have a promo code" link is
        // already gone, so no second code can be entered from here.
        discount_layout.setVisibility(View.VISIBLE);
        promocode_layout.setVisibility(View.GONE);
        ToastMaker.show(getApplicationContext(), discountMessage, ToastMaker.TOAST_TYPE_SUCCESS);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onPromoCodeFailed() {
        ToastMaker.show(this, "Invalid coupon code", ToastMaker.TOAST_TYPE_ERROR);
    }

    @Override
    public void onClick(View v) {
        // The flag can only be cleared here, never set. For example, true while online becomes
        // false, true while offline stays true, and false stays false even offline until
        // showConnectionError sets it again.
        noInternetConnection = noInternetConnection && !Utility.isConnectingToInternet(this);
        switch (v.getId()) {
            case R.id.tvHavePromoCode:
                showPromoCodeLayout();
                break;

            case R.id.btnApply:
                applyPromoCodeManually();
                break;

            // Payment is blocked while the flag is set. Otherwise the presenter starts the
            // payment, and its activity result comes back through onActivityResult.
            case R.id.btnPayNow:
                if (noInternetConnection) {
                    showConnectionError();
                } else {
                    presenter.makePayment();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes reach the presenter. The returned data intent is not
        // passed on.
        presenter.validatePaymentAndActivate(requestCode, resultCode);
    }

    @Override
    public void showPaymentResult(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Payment Summary");
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Success is recognised only by an exact match on this message text. On success
                // the app restarts at SplashScreen and this screen finishes, while any other
                // message just closes the dialog.
                if (message.equals("Congratulation :You are a pro customer now")) {
                    startActivity(new Intent(PaymentActivity.this, SplashScreen.class));
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void showProgressBar() {
        utility.showProgressDialog();
    }

    @Override
    public void hideProgressBar() {
        utility.hideProgressDialog();
    }

    @Override
    public void showConnectionError() {
        ToastMaker.show(getApplicationContext(), "Check your connection and try again", ToastMaker.TOAST_TYPE_ERROR);
        // The progress dialog is hidden so a failed request does not leave it covering the screen.
        hideProgressBar();
        noInternetConnection = true;
    }

    @Override
    public void showOfferActivity(List<CouponCode> data) {
        // Offered coupons are listed only when no coupon came in the extras. With one, the
        // pre-filled path is used instead.
        if (NullChecker.isNull(discount)) {
            MyAdapter mAdapter = new MyAdapter(data);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        // When nothing has focus, a new unattached View avoids a NullPointerException on
        // getWindowToken.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // From a notification, the notification center is started before finishing, so the user
        // lands there rather than on whatever was below.
        if (isFromNotification) {
            startActivity(new Intent(this, NotificationCenterActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow follows the same route as back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the horizontal coupon list. Each card shows the coupon's message and code, and tapping
     * it fills the code field through updatePromoUI.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<CouponCode> dataSet;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvMessage, tvPromoCode;
            public LinearLayout ll_layout;

            public ViewHolder(View v) {
                super(v);
                tvMessage = (TextView) v.findViewById(R.id.tvMessage);
                tvPromoCode = (TextView) v.findViewById(R.id.tvPromoCode);
                ll_layout = (LinearLayout) v.findViewById(R.id.ll_layout);
            }
        }

        public MyAdapter(List<CouponCode> myDataset) {
            dataSet = myDataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_offer_list, parent, false);
            ViewHolder vh = new ViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.tvMessage.setText(dataSet.get(position).getMessage());
            // The card's label reads "Apply: " followed by the code.
            holder.tvPromoCode.setText(String.format("Apply: %s", dataSet.get(position).getCode()));

            // A lone coupon's card is stretched to the full list width.
            if (dataSet.size() == 1) {
                holder.ll_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the card is bound, so the tap fills in the
                    // code that was displayed at that position.
                    updatePromoUI(dataSet.get(position).getCode());
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }
    }
}
