/*
 * Robolectric tests of the payment screen and its rules. PaymentActivity reads a special offer and
 * a coupon list from the database, shows the valid coupons, applies a typed or tapped coupon, and
 * reacts to connection loss and to payment results. The helpers read view text and visibility, the
 * custom toast with its icon, and the spotlight overlay, which is the last child of the window's
 * decor view. The pure rules in PaymentUtils and Utility are checked directly. The tests share one
 * database, so the offer-expiry change in the second test is undone in a finally block.
 */
package com.briratia.sparkschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.offer.CouponCode;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.about.AboutActivity;
import com.briratia.sparkschool.features.notification.views.activities.NotificationCenterActivity;
import com.briratia.sparkschool.features.payment.PaymentActivity;
import com.briratia.sparkschool.features.payment.PaymentUtils;
import com.briratia.sparkschool.features.specialOffer.SpecialOfferActivity;
import com.briratia.sparkschool.util.Utility;
import com.google.firebase.database.FirebaseDatabase;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.wooplr.spotlight.SpotlightView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import appserver.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Text of the latest ToastMaker toast, asserting its icon. */
    private static String toast(int iconRes) {
        View v = ShadowToast.getLatestToast().getView();
        ImageView icon = v.findViewById(R.id.icon);
        // The success and error toasts share a layout, so the two are told apart by the resource
        // the icon drawable was created from.
        assertEquals(iconRes, shadowOf(icon.getDrawable()).getCreatedFromResId());
        return ((TextView) v.findViewById(R.id.custom_toast_text)).getText().toString();
    }

    /** Heading and subheading of the spotlight over the screen, or null. */
    private static String spotlight(Activity a) {
        // Only the topmost decor child counts. Its first child holds the heading at index 0 and
        // the subheading at index 1, which are joined with " | ".
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        if (!(last instanceof SpotlightView)) return null;
        ViewGroup texts = (ViewGroup) ((ViewGroup) last).getChildAt(0);
        return ((TextView) texts.getChildAt(0)).getText() + " | " + ((TextView) texts.getChildAt(1)).getText();
    }

    /**
     * No idle() follows the click, so callers that assert right away depend on Apply updating the
     * views synchronously.
     */
    private static void apply(Activity a, String code) {
        ((EditText) a.findViewById(R.id.etCouponCode)).setText(code);
        a.findViewById(R.id.btnApply).performClick();
    }

    @Test
    public void paymentFromDrawerShowsOfferAndValidCouponsAndTappedCouponIsAppliedThenPayIsCancelled() throws Exception {
        signIn("pay-offer@example.com");
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        home.open();
        home.findViewById(R.id.drawerPayment).performClick();
        // The drawer's intent is captured and used to build the payment screen, so the test
        // exercises whatever extras the drawer sends.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        idle();

        // A valid offer shows the special price of 399 in place of the base price of 499.
        assertTrue(shown(pay, R.id.withSpecialOffer));
        assertFalse(shown(pay, R.id.noSpecialOffer));
        assertEquals("Summer offer", text(pay, R.id.tvOfferName));
        assertEquals("₹ 399", text(pay, R.id.tvSpecialPrice));
        assertEquals("₹ 499", text(pay, R.id.tvOriginalPrice));

        // OLDYEAR50 is expired.
        RecyclerView rv = pay.findViewById(R.id.my_recycler_view);
        assertTrue(rv.isShown());
        // The list is measured and laid out by hand. Without a layout pass no view holders are
        // bound, and findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 400);
        // Only two of the listed coupons are shown, because the expired one is left out.
        assertEquals(2, rv.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        assertEquals("Apply: WELCOME100", ((TextView) row.itemView.findViewById(R.id.tvPromoCode)).getText().toString());
        assertEquals("Apply: SAVE20", ((TextView) rv.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.tvPromoCode)).getText().toString());

        // Tapping a row fills in the code, swaps the list for the promo entry and shows the
        // spotlight over Apply.
        row.itemView.performClick();
        assertEquals("WELCOME100", text(pay, R.id.etCouponCode));
        assertTrue(shown(pay, R.id.promocode_layout));
        assertFalse(shown(pay, R.id.my_recycler_view));
        assertEquals("Tap apply to get discount | Promocode : WELCOME100", spotlight(pay));

        // The flat 100 comes off the special price and not the base price: 399 - 100 = 299.
        pay.findViewById(R.id.btnApply).performClick();
        assertTrue(shown(pay, R.id.discount_layout));
        assertFalse(shown(pay, R.id.promocode_layout));
        assertEquals("₹ 399", text(pay, R.id.tvBasePriceDiscount));
        assertEquals("₹ 100", text(pay, R.id.tvDiscount));
        assertEquals("₹ 299", text(pay, R.id.tvNewPrice));
        assertEquals("You are applicable for flat \n₹ 100 discount", toast(R.drawable.success_toast));

        pay.findViewById(R.id.btnPayNow).performClick();
        idle();
        // The coupon's price is what is charged.
        assertTrue(ShadowLog.getLogsForTag("PayUmoneyStandIn").get(0).msg.startsWith("payment of 299.0 "));
        // A cancelled payment shows a summary dialog. Pressing OK only dismisses it: the activity
        // stays open and nothing else starts.
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Summary", shadowOf(result).getTitle().toString());
        assertEquals("Cancelled", shadowOf(result).getMessage().toString());
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(result.isShowing());
        assertFalse(pay.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void withoutValidOfferBasePriceShowsAndTypedCouponsAreCheckedByHand() {
        // The offer's expiry is moved into the past before the screen loads. The finally block
        // restores it even if building the screen throws, so later tests still see a valid offer.
        FirebaseDatabase.getInstance().getReference().child("others/dynamicPayment/specialOffer/SUMMER/validTill").setValue("01/01/2020");
        PaymentActivity pay;
        try {
            pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
            idle();
        } finally {
            FirebaseDatabase.getInstance().getReference().child("others/dynamicPayment/specialOffer/SUMMER/validTill").setValue("31/12/2099");
        }
        assertTrue(shown(pay, R.id.noSpecialOffer));
        assertFalse(shown(pay, R.id.withSpecialOffer));
        assertEquals("₹ 499", text(pay, R.id.tvPrice));
        // With no offer showing, no spotlight is placed over the screen.
        assertNull(spotlight(pay));

        pay.findViewById(R.id.tvHavePromoCode).performClick();
        assertTrue(shown(pay, R.id.promocode_layout));
        assertFalse(shown(pay, R.id.tvHavePromoCode));
        // Empty, unknown and expired codes all give the same error toast. The toasts are reset on
        // each pass so that toast() reads this pass's toast.
        for (String code : new String[]{"", "NOPE", "OLDYEAR50"}) {
            ShadowToast.reset();
            apply(pay, code);
            assertEquals(code, "Invalid coupon code", toast(R.drawable.error_toast));
            assertFalse(shown(pay, R.id.discount_layout));
        }

        // Codes match ignoring case; 20% of 499 leaves 399.2, rounded up.
        apply(pay, "save20");
        assertEquals("₹ 499", text(pay, R.id.tvBasePriceDiscount));
        // The displayed discount is 499 - 400 = 99, derived from the rounded-up price rather than
        // from 99.8.
        assertEquals("₹ 99", text(pay, R.id.tvDiscount));
        assertEquals("₹ 400", text(pay, R.id.tvNewPrice));
        assertEquals("You are applicable for \n20 %  discount", toast(R.drawable.success_toast));
    }

    @Test
    public void couponFromNotificationIsPrefilledWithHintAndBackGoesToNotifications() throws Exception {
        // A coupon that arrives as a serializable extra, together with fromNotification, fills in
        // the code and shows the spotlight without any tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("discount", new DiscountCouponModel("Flat 100", "WELCOME100", "31/12/2099"))
                .putExtra("fromNotification", true);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        idle();

        assertEquals("WELCOME100", text(pay, R.id.etCouponCode));
        assertTrue(shown(pay, R.id.promocode_layout));
        assertFalse(shown(pay, R.id.tvHavePromoCode));
        assertFalse(shown(pay, R.id.my_recycler_view));
        assertEquals("Tap apply to get discount | Promocode : WELCOME100", spotlight(pay));

        // Back from a notification-opened screen goes to NotificationCenterActivity rather than
        // only closing the screen.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals(NotificationCenterActivity.class, nextStarted());
    }

    @Test
    public void withoutConnectionErrorShowsAndApplyAndPayRepeatItUntilItIsBack() {
        signIn("pay-offline@example.com");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored at the end of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        idle();
        // Being offline at startup shows the error toast while the screen loads.
        assertEquals("Check your connection and try again", toast(R.drawable.error_toast));

        // Apply and Pay each repeat the same error while the device is offline. The toasts are
        // reset each pass so that every check sees a fresh toast.
        for (int id : new int[]{R.id.btnApply, R.id.btnPayNow}) {
            ShadowToast.reset();
            ((EditText) pay.findViewById(R.id.etCouponCode)).setText("SAVE20");
            pay.findViewById(id).performClick();
            idle();
            assertEquals("Check your connection and try again", toast(R.drawable.error_toast));
        }
        assertFalse(shown(pay, R.id.discount_layout));
        // No payment summary: the only dialog is the closed progress one.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Once the network is back, the same code applies and shows the discount.
        shadowOf(cm).setActiveNetworkInfo(online);
        apply(pay, "SAVE20");
        assertTrue(shown(pay, R.id.discount_layout));
    }

    @Test
    public void paidPaymentAsksServerToActivateAndRefusalLeavesUserUnactivated() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(0);
        // The server URL is handed over through the app.server.url system property, which is
        // cleared in the finally block so later tests do not inherit it.
        System.setProperty("app.server.url", server.getUrl());
        try {
            signIn("pay-paid@example.com");
            PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
            idle();
            // The next payment is answered as paid, which sends the app on to its server-side
            // activation step.
            PayUmoneySdkInitilizer.answerNextPaymentAsPaid();
            pay.findViewById(R.id.btnPayNow).performClick();
            idle();
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(progress);
            // The server call runs off the main thread, so the loop polls up to 50 times at 100 ms
            // each (5 seconds), idling each time so that a posted dismissal can run.
            for (int i = 0; i < 50 && progress.isShowing(); i++) {
                Thread.sleep(100);
                idle();
            }
            assertFalse(progress.isShowing());
            // The progress dialog is still the latest dialog, so after the refusal no summary
            // appears, the user stays unactivated, and nothing starts.
            assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(new SessionManager(pay).isActivated());
            assertNull(nextStarted());
        } finally {
            server.stop();
            System.clearProperty("app.server.url");
        }
    }

    @Test
    public void specialOfferPaymentLinkOpensPaymentWithItsCouponAndAboutLoads() throws Exception {
        signIn("pay-pages@example.com");
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        home.open();
        home.findViewById(R.id.drawerSpecialOffers).performClick();
        assertEquals(SpecialOfferActivity.class, nextStarted());
        SpecialOfferActivity offers = Robolectric.buildActivity(SpecialOfferActivity.class).setup().get();
        WebView web = offers.findViewById(R.id.webView);
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link to AndroidPaymentPage that carries promo_code is intercepted, and it opens the
        // payment screen with a coupon built from the query's code and validity.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "https://app.example/AndroidPaymentPage?promo_code=SAVE20&validity=31/12/2099&message=Twenty"));
        Intent next = shadowOf(offers).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        DiscountCouponModel coupon = (DiscountCouponModel) next.getSerializableExtra("discount");
        assertEquals("SAVE20", coupon.getPromoCode());
        assertEquals("31/12/2099", coupon.getValidity());

        // The payment page without promo_code is still intercepted but starts nothing. Other links
        // are left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/AndroidPaymentPage?message=x"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/terms"));
        assertNull(nextStarted());

        home.findViewById(R.id.drawerAbout).performClick();
        assertEquals(AboutActivity.class, nextStarted());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView aboutWeb = about.findViewById(R.id.webView);
        assertNotNull(shadowOf(aboutWeb).getLastLoadedUrl());
        // The progress bar stays visible until onPageFinished hides it.
        assertTrue(shown(about, R.id.progressBar));
        shadowOf(aboutWeb).getWebViewClient().onPageFinished(aboutWeb, shadowOf(aboutWeb).getLastLoadedUrl());
        assertFalse(shown(about, R.id.progressBar));
    }

    @Test
    public void paymentRules() {
        // The value discount subtracts the absolute amount and stops at zero: 499 - |-100| = 399,
        // and 99 - 100 gives 0.
        assertEquals(399, PaymentUtils.applyValueDiscount(499, 100));
        assertEquals(399, PaymentUtils.applyValueDiscount(499, -100));
        assertEquals(0, PaymentUtils.applyValueDiscount(99, 100));
        // The percentage discount also ignores the sign and rounds the result up: 499 less 20% is
        // 399.2, which becomes 400. At 150% the price is floored at 0.
        assertEquals(400, PaymentUtils.applyPercentageDiscount(499, 20));
        assertEquals(400, PaymentUtils.applyPercentageDiscount(499, -20));
        assertEquals(0, PaymentUtils.applyPercentageDiscount(499, 150));

        HashMap<String, CouponCode> all = new HashMap<>();
        all.put("A", coupon("Alpha10", "31/12/2099"));
        all.put("B", coupon("Beta20", "01/01/2020"));
        all.put("C", coupon("Gamma30", "31/12/2099"));
        // The keys are given in the order C, B, MISSING, A. The expired B and the absent MISSING
        // are dropped, and the result follows the key order, so Gamma30 comes first.
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("C", "B", "MISSING", "A"));
        assertEquals(2, PaymentUtils.listOfValidCouponCode(keys, all).size());
        assertEquals("Gamma30", PaymentUtils.listOfValidCouponCode(keys, all).get(0).getCode());
        // The lookup ignores case. It returns null both for an expired coupon and for a coupon
        // that is not among the given keys.
        assertEquals("Alpha10", PaymentUtils.fetchCouponDetails("ALPHA10", keys, all).getCode());
        assertNull(PaymentUtils.fetchCouponDetails("Beta20", keys, all));
        // Listed in the database but not among this app's keys.
        assertNull(PaymentUtils.fetchCouponDetails("Gamma30", new ArrayList<>(Arrays.asList("A")), all));

        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", PaymentUtils.hashCal("abc"));
    }

    private static CouponCode coupon(String code, String validity) {
        CouponCode c = new CouponCode();
        c.setCode(code);
        c.setValidity(validity);
        return c;
    }

    @Test
    public void utilityDateAndConnectionRules() {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // One day in milliseconds, 86,400,000, used to format yesterday's date.
        long day = 24L * 60 * 60 * 1000;
        // Today's date still counts as valid and yesterday's does not, so validity includes its
        // last day. A date in the wrong format returns false rather than throwing.
        assertTrue(Utility.checkValidDate(f.format(new Date())));
        assertFalse(Utility.checkValidDate(f.format(new Date(System.currentTimeMillis() - day))));
        assertTrue(Utility.checkValidDate("31/12/2099"));
        assertFalse(Utility.checkValidDate("2099-12-31"));

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is only CONNECTING counts as usable. A DISCONNECTED network and a null
        // network do not.
        assertTrue(Utility.isConnectingToInternet(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(Utility.isConnectingToInternet(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utility.isConnectingToInternet(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utility.isConnectingToInternet(app));
    }
}
