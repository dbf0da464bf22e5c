/*
 * Drives the payment screen: it loads the app's price, the coupons it accepts and any special
 * offer from Firebase Realtime Database, applies a chosen coupon to the price, starts the
 * PayUmoney payment activity, and after a successful result activates the user with a fresh ID
 * token and marks the CleverTap profile as premium. Every step reads or writes the shared
 * basePrice. It starts at the stored price, may be replaced by a valid special offer, is reduced
 * by each applied coupon, and is the amount charged. Coupon data comes from two reads, the full
 * coupon map and the app's list of allowed keys, which are joined only when promo codes are listed
 * or applied.
 */
package com.briratia.sparkschool.features.payment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.offer.CouponCode;
import com.briratia.sparkschool.data.model.offer.SpecialOffer;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.data.source.remote.AsyncTaskActivation;
import com.briratia.sparkschool.data.source.remote.AsyncTaskResponse;
import com.briratia.sparkschool.util.NullChecker;
import com.briratia.sparkschool.util.Utility;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PaymentPresenter implements PaymentContract.Presenter {
    /**
     * Selects how prepareDiscount reads its amount: as a percent of the current price, or as a
     * flat amount subtracted from it.
     */
    private static final int DISCOUNT_TYPE_PERCENTAGE = 1;
    private static final int DISCOUNT_TYPE_VALUE = 2;
    private PaymentContract.View view;
    private Activity context;
    private SessionManager session;
    private FirebaseUser user;
    private FirebaseDatabase database;
    private String app_code, app_name, salt;
    /**
     * All coupons keyed by their database key and filled by fetchCouponCodes; a later child with
     * the same key replaces the earlier one.
     */
    private HashMap<String, CouponCode> listOfAllcouponCodes;
    /**
     * Keys of the coupons this app accepts; fetchAllApplicableCoupons replaces the whole list, and
     * it stays empty if the app entry has no discount list.
     */
    private ArrayList<String> validCouponKeys;
    /**
     * Current price in whole units. It is 0 until fetchPrice finds a basePrice value, and it is
     * changed in place by the special offer and by every applied coupon.
     */
    private int basePrice = 0;
    public PaymentPresenter(Activity context, PaymentContract.View view) {
        this.view = view;
        this.context = context;
        session = new SessionManager(context);
        user = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        app_code = context.getString(R.string.app_code);
        app_name = context.getString(R.string.app_name);
        salt = context.getString(R.string.salt);
        listOfAllcouponCodes = new HashMap<>();
        validCouponKeys = new ArrayList<>();
    }

    @Override
    public void fetchDetails() {
        view.showProgressBar();
        // Both reads start immediately; the price and the offer list are shown from their listener
        // callbacks, not when the combined task finishes.
        Task<?>[] tasks = {fetchCouponCodes(), fetchPrice()};
        Tasks.whenAll(tasks);
        // The offline check runs right after the reads are started, so the connection error can
        // appear while the database listeners are still waiting.
        if (!Utility.isConnectingToInternet(context)) {
            view.showConnectionError();
        }

    }

    private Task<String> fetchCouponCodes() {
        TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        DatabaseReference listOfDiscounts = database.getReference().child("others/dynamicPayment/discount");
        listOfDiscounts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        Timber.d("Discount key: %s", data.getKey());
                        Timber.d("Discount value: %s", data.getValue());
                        CouponCode couponCode = data.getValue(CouponCode.class);
                        // Each child becomes one CouponCode under its key, so applyCouponCode and
                        // populateListOfPromoCodes can look coupons up by the keys in
                        // validCouponKeys.
                        listOfAllcouponCodes.put(data.getKey(), couponCode);
                    }
                    tcs.setResult(null);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setException(new IOException("fetchCouponCodes", databaseError.toException()));
            }
        });
        return tcs.getTask();
    }

    private Task<String> fetchPrice() {
        TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        DatabaseReference appPriceRef = database.getReference().child("AppDetails").child(app_code);
        appPriceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if(dataSnapshot.child("basePrice").exists()) {
                        // If the app entry lacks basePrice, the price keeps its previous value,
                        // which is 0 on first load.
                        basePrice = dataSnapshot.child("basePrice").getValue(Integer.class);
                    }
                    // The allowed coupon keys must be stored before fetchSpecialDiscount runs,
                    // because both of its paths end in populateListOfPromoCodes, which filters by
                    // those keys.
                    fetchAllApplicableCoupons(dataSnapshot);
                    fetchSpecialDiscount(dataSnapshot);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setException(new IOException("fetchPrice", databaseError.toException()));
            }
        });

        return tcs.getTask();
    }
    private void fetchAllApplicableCoupons(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("discount").exists()) {
            // Firebase returns an array-like child as a list, and that list becomes the app's
            // allowed coupon keys.
            validCouponKeys = (ArrayList<String>) dataSnapshot.child("discount").getValue();
            if (NullChecker.isNotNull(validCouponKeys) && validCouponKeys.size() > 0) {
                Timber.d("number of coupons : %s", validCouponKeys.size());
            }
        }
    }
    private void fetchSpecialDiscount(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("specialOffer").exists()) {
            String specialOffer = dataSnapshot.child("specialOffer").getValue(String.class);
            Timber.d("specialOffer : %s", specialOffer);
            // When an offer name is set, showing the price waits for SpecialPriceListener, which
            // reads the named offer.
            if (NullChecker.isNotNull(specialOffer)) {
                DatabaseReference specialOfferRef =
                        database.getReference().child("others/dynamicPayment/specialOffer").child(specialOffer);
                specialOfferRef.addListenerForSingleValueEvent(new SpecialPriceListener());
            }
        } else {
            // With no offer configured, the stored basePrice is shown unchanged and the promo list
            // is offered straight away.
            view.showNormalPrice(basePrice);
            populateListOfPromoCodes();
        }
    }

    @Override
    public void applyCouponCode(String code) {
        // Looks the entered code up among coupons that are allowed for this app and still within
        // their validity date; null means no match.
        CouponCode couponCode = PaymentUtils.fetchCouponDetails(code, validCouponKeys, listOfAllcouponCodes);
        if (NullChecker.isNotNull(couponCode)) {
            // A non-zero flat value takes priority over the percentage, and either is truncated to
            // int, so a percentage of 12.5 becomes 12.
            if (couponCode.getValue() != 0.0) {
                prepareDiscount((int) couponCode.getValue(), DISCOUNT_TYPE_VALUE);
            } else {
                prepareDiscount((int) couponCode.getPercentage(), DISCOUNT_TYPE_PERCENTAGE);
            }
        } else {
            view.onPromoCodeFailed();
        }
    }

    /**
     * Works on the current basePrice and stores the result back, so discounts stack: from 500, a
     * 10 percent coupon gives 450, and a later flat 100 coupon gives 350.
     */
    private void prepareDiscount(int discount, int type) {
        int oldPrice = basePrice;
        String discountMessage = "";
        if (type == DISCOUNT_TYPE_PERCENTAGE) {
            basePrice = PaymentUtils.applyPercentageDiscount(basePrice,discount);
            discountMessage = "You are applicable for \n" + discount + " %  discount";
        } else if (type == DISCOUNT_TYPE_VALUE) {
            basePrice = PaymentUtils.applyValueDiscount(basePrice,discount);
            discountMessage = "You are applicable for flat \n\u20b9 " + discount + " discount";
        }
        // The saving comes from the price before and after, so it reflects rounding and the clamp
        // at zero.
        int discountAmt = oldPrice - basePrice;
        int newPrice = basePrice;
        view.onPromoCodeApplied(oldPrice, discountAmt, newPrice,discountMessage);
    }


    @Override
    public void makePayment() {

        String phone = session.getUserPhone();
        String productName = app_name;
        String firstName = user.getDisplayName();
        // The transaction id is a fixed prefix plus the current time in milliseconds, so calls
        // made in different milliseconds get different ids.
        String txnId = "0nf7" + System.currentTimeMillis();
        String email = user.getEmail();
        String sUrl = "https://test.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://test.payumoney.com/mobileapp/payumoney/failure.php";
        String udf1="";
        String udf2="";
        String udf3="";
        String udf4="";
        String udf5="";

        boolean isDebug = false;

        String key = "YOUR_MERCHANT_KEY";
        String merchantId = "YOUR_MERCHANT_ID";


        PayUmoneySdkInitilizer.PaymentParam.Builder builder = new PayUmoneySdkInitilizer.PaymentParam.Builder();

        // The charged amount is the current basePrice, after any special offer and coupons.
        float price = basePrice;
        builder.setAmount(price)                          // Payment amount
                .setTnxId(txnId)                        // Transaction ID
                .setPhone(phone)                        // User Phone number
                .setProductName(productName)            // Product Name or description
                .setFirstName(firstName)                // User First name
                .setEmail(email)                        // User Email ID
                .setsUrl(sUrl)                    // Success URL (surl)
                .setfUrl(fUrl)                   //Failure URL (furl)
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5)
                .setIsDebug(isDebug)                    // Integration environment - true (Debug)/ false(Production)
                .setKey(key)                        // Merchant key
                .setMerchantId(merchantId);
        PayUmoneySdkInitilizer.PaymentParam paymentParam = builder.build();

        // generating hash value using SHA 512
        String serverCalculatedHash = PaymentUtils.hashCal( key+ "|" + txnId+ "|" + price + "|" + productName
                + "|" + firstName + "|" + email + "|" +udf1+ "|" +udf2+ "|" +udf3+ "|" +udf4+ "|" +udf5 + "|" + salt);

        // The hash is built from the same key, transaction id, amount, product name, first name,
        // email, user fields and salt that were passed to the builder, joined with pipes. The
        // amount enters as a float string, so a price of 450 appears as 450.0. Changing any of
        // these values in one place but not the other makes the hash stop matching them.
        paymentParam.setMerchantHash(serverCalculatedHash);

        // Starts the payment screen from the activity; its request and result codes are what
        // validatePaymentAndActivate interprets.
        PayUmoneySdkInitilizer.startPaymentActivityForResult(context, paymentParam);
    }


    @Override
    public void validatePaymentAndActivate(int requestCode, int resultCode) {

        // 1001: payment request, -1: OK, 0: cancelled, 90: failed, 8: returned without login
        if(requestCode== 1001)
        {
            // Only an OK result for the payment request leads to activation; for that request, any
            // result other than OK or cancel shows nothing.
            if(resultCode==-1)
                activateUser();
            else if(resultCode==0)
            {
                Timber.d("cancelled");
                view.showPaymentResult("Cancelled");
            }

        }
        else if(resultCode == 90)
        {
            Timber.d("failure");
            view.showPaymentResult("Failure");
        }
        else if(resultCode == 8)
        {
            Timber.d("User returned without login");
            view.showPaymentResult("User returned without login");
        }
    }

    private void activateUser() {

        // The progress bar is hidden only in the activation callback below.
        view.showProgressBar();

        if(user!=null) {
            // Passing true forces a fresh ID token rather than a cached one, so the activation
            // request carries a current token.
            user.getToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {

                    if(task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        //activate user

                        AsyncTaskActivation asyncTaskActivation=new AsyncTaskActivation(idToken, app_name, app_code, session.getUserType(), new AsyncTaskResponse() {
                            @Override
                            public void onFinish(String key) {

                                view.hideProgressBar();
                                // A null key means activation failed: only the progress bar is
                                // hidden, and nothing is stored or shown.
                                if(key!=null)
                                {
                                    // Stores the activation key in the session before the profile
                                    // update and the success message.
                                    session.setActivationCode(key);
                                    updateUserDataAnalytics(true);
                                    view.showPaymentResult("Congratulation :You are a pro customer now");
                                }
                            }
                        });
                        asyncTaskActivation.execute();

                    }
                }
            });

        }

    }

    /**
     * Sets the CleverTap profile property UserType to Premium or Freemium. The two CleverTap setup
     * exceptions are caught and ignored, so the success message after this call is still shown.
     */
    private void updateUserDataAnalytics(boolean isPaid) {
        try {
            CleverTapAPI cleverTap = CleverTapAPI.getInstance(context);
            Log.i("PaymentPresenter", "called: " + (isPaid ? "Premium": "Freemium"));
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("UserType", isPaid ? "Premium": "Freemium");
            cleverTap.profile.push(profileUpdate);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {

        }
    }

    @Override
    public void populateListOfPromoCodes() {
        // Joins the allowed keys with whatever coupon details fetchCouponCodes has stored so far,
        // keeping only coupons still within their validity date; the offer screen opens only when
        // at least one remains.
        List<CouponCode> couponCodes = PaymentUtils.listOfValidCouponCode(validCouponKeys,listOfAllcouponCodes);
        if (NullChecker.isNotNull(couponCodes) && couponCodes.size() > 0) {
            view.showOfferActivity(couponCodes);
        }
    }

    /**
     * Handles the read of the named special offer. It sets basePrice to the offer's current price
     * only when the offer exists, is marked valid and its validTill date passes checkValidDate, so
     * later coupons are taken off that special price.
     */
    private class SpecialPriceListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                SpecialOffer specialOffer = dataSnapshot.getValue(SpecialOffer.class);
                if (NullChecker.isNotNull(specialOffer) && specialOffer.isValid()
                        && Utility.checkValidDate(specialOffer.getValidTill())) {
                    basePrice = specialOffer.getCurrentPrice();
                    view.showSpecialPrice(specialOffer);
                } else { //special offer is missing, disabled or expired
                    view.showNormalPrice(basePrice);
                }
            } else {
                view.showNormalPrice(basePrice);
            }
            // Runs in every branch, so the promo list follows whichever price was shown.
            populateListOfPromoCodes();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

}
