package com.briratia.sparkschool;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.OpenUnityActivity;
import com.briratia.sparkschool.features.notification.DateCompator;
import com.briratia.sparkschool.features.notification.NotificationMessagingService;
import com.briratia.sparkschool.features.notification.NotificationUtility;
import com.briratia.sparkschool.features.notification.interfaces.IFreeExpView;
import com.briratia.sparkschool.features.notification.presenter.FreeExpPresenter;
import com.briratia.sparkschool.features.notification.views.activities.NotificationActivity;
import com.briratia.sparkschool.features.notification.views.activities.NotificationCenterActivity;
import com.briratia.sparkschool.features.payment.PaymentActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    private static final long MIN = 60 * 1000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    /** The Realm store lives for the whole JVM: empty it around each test. */
    @Before
    @After
    public void emptyStore() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(FactOfDayModel.class).findAll().deleteAllFromRealm();
        realm.where(FreeExpModel.class).findAll().deleteAllFromRealm();
        realm.where(DiscountCouponModel.class).findAll().deleteAllFromRealm();
        realm.where(WebNotificationModel.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /** Delivers a push with these data fields; a short pause keeps their dates apart. */
    private void push(String... keysAndValues) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(NotificationMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Thread.sleep(5);
    }

    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String row(RecyclerView rv, int i, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    /** Taps row i and starts the detail screen it asks for. */
    private static Activity tap(RecyclerView rv, int i) {
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        return start(NotificationActivity.class, next);
    }

    private static String day(long offset) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + offset));
    }

    // Each kind of push is stored; the centre lists all but facts, newest first,
    // without the expired coupon; only non-fact pushes make the badge due again; the token is kept.
    @Test
    public void pushesShowInTheCentreNewestFirst() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setNotificationViewed(true);
        push("type", "1", "question", "Why is the sky blue?", "answer", "Scattering");
        assertTrue(session.isNotificationViewed());
        push("type", "3", "message", "Old offer", "promoCode", "OLDYEAR50", "validity", "01/01/2020");
        assertFalse(session.isNotificationViewed());
        push("type", "3", "message", "Half price", "promoCode", "SAVE20", "validity", "31/12/2099");
        push("type", "2", "question", "Does ice float?", "expName", "Density", "sceneName", "density", "ttl", "2");
        push("type", "4", "title", "New chapter", "body", "Optics is here", "url", "https://example.com/optics");
        Robolectric.setupService(NotificationMessagingService.class).onNewToken("push-token-1");
        assertEquals("push-token-1", session.getFcmToken());

        Activity centre = start(NotificationCenterActivity.class, new Intent());
        RecyclerView rv = list(centre);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("New chapter", row(rv, 0, R.id.tvQuestion));
        assertEquals("Does ice float?", row(rv, 1, R.id.tvQuestion));
        assertEquals("Half price", row(rv, 2, R.id.tvQuestion));
        assertEquals("Apply promo code SAVE20", row(rv, 2, R.id.tvAnswer));
        assertEquals("just now", row(rv, 0, R.id.tvTime));
        assertEquals(1, Realm.getDefaultInstance().where(DiscountCouponModel.class).findAll().size());
        assertTrue(session.isNotificationViewed());

        // Scrolled one row at a time, the coupon's row is reused for another kind: no badge there.
        rv.setItemViewCacheSize(0);
        for (int i : new int[]{2, 0, 1}) {
            rv.scrollToPosition(i);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 10);
        }
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDiscount).getVisibility());
    }

    // A free experiment starts its scene, a discount opens payment with its code filled
    // in, a web notification loads its page; a free experiment past its ttl says it has expired.
    @Test
    public void tappingNotificationsOpensTheirDetail() throws Exception {
        FreeExpModel old = new FreeExpModel("Is it still on?", "Magnets", "magnets", 1);
        old.setDate(new Date(System.currentTimeMillis() - 2 * DAY - 2 * HOUR));
        new NotificationUtility().copyToRealm(old);
        push("type", "3", "message", "Half price", "promoCode", "SAVE20", "validity", "31/12/2099");
        push("type", "2", "question", "Does ice float?", "expName", "Density", "sceneName", "density", "ttl", "1");
        push("type", "4", "title", "New chapter", "body", "Optics is here", "url", "https://example.com/optics");
        RecyclerView rv = list(start(NotificationCenterActivity.class, new Intent()));

        Activity page = tap(rv, 0);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("https://example.com/optics", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://app.example/AndroidPaymentPage?promo_code=SAVE20&validity=31/12/2099");
        Intent offer = shadowOf(page).getNextStartedActivity();
        assertEquals("SAVE20", ((DiscountCouponModel) offer.getSerializableExtra("discount")).getPromoCode());

        Activity exp = tap(rv, 1);
        assertEquals("Lets try to know by performing Density experiment",
                ((TextView) exp.findViewById(R.id.tvExpName)).getText().toString());
        exp.findViewById(R.id.btnStartFreeExp).performClick();
        Intent scene = shadowOf(exp).getNextStartedActivity();
        assertEquals(OpenUnityActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals("density", scene.getStringExtra("scene_name"));

        Activity discount = tap(rv, 2);
        assertTrue(discount.isFinishing());
        Intent pay = shadowOf(discount).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("fromNotification", false));
        Activity payment = start(PaymentActivity.class, pay);
        assertEquals("SAVE20", ((EditText) payment.findViewById(R.id.etCouponCode)).getText().toString());

        Activity expired = tap(rv, 3);
        expired.findViewById(R.id.btnStartFreeExp).performClick();
        assertEquals("This offer has expired .", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(expired).getNextStartedActivity());
    }

    // The facts list and the fact variants: facts listed newest first; a tap shows the fact with an
    // image, with a source button, plain, or closes when the answer is missing.
    @Test
    public void factsListShowsEachVariant() throws Exception {
        push("type", "1", "question", "No answer?", "answer", "");
        push("type", "1", "question", "Plain?", "answer", "Plain.");
        push("type", "1", "question", "Source?", "answer", "Sourced.", "sourceLink", "https://example.com/src");
        push("type", "1", "question", "Image?", "answer", "Pictured.", "imageUrl", "file:///no/such/fact.png");
        Activity facts = start(NotificationCenterActivity.class, new Intent().putExtra("showFactList", true));
        assertFalse(new SessionManager(facts).isNotificationViewed());
        RecyclerView rv = list(facts);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Image?", row(rv, 0, R.id.tvQuestion));
        assertEquals("No answer?", row(rv, 3, R.id.tvQuestion));

        Activity image = tap(rv, 0);
        assertEquals("Pictured.", ((TextView) image.findViewById(R.id.tvExpName)).getText().toString());
        assertEquals(View.VISIBLE, image.findViewById(R.id.ivImage).getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.ivImage)).getDrawable());
        assertEquals(View.GONE, image.findViewById(R.id.btnSource).getVisibility());

        Activity source = tap(rv, 1);
        assertEquals(View.GONE, source.findViewById(R.id.ivImage).getVisibility());
        source.findViewById(R.id.btnSource).performClick();
        Intent view = shadowOf(source).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/src", view.getDataString());

        Activity plain = tap(rv, 2);
        assertEquals("Plain?", ((TextView) plain.findViewById(R.id.tvQuestion)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.ivImage).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.btnSource).getVisibility());
        assertFalse(plain.isFinishing());

        assertTrue(tap(rv, 3).isFinishing());
    }

    // Home badge: blinks while a notification is unviewed, stops once the centre has been opened.
    @Test
    public void homeBadgeBlinksUntilTheCentreIsOpened() throws Exception {
        String uid = signIn("tnotif-badge@example.com").getUid();
        DatabaseReference app = FirebaseDatabase.getInstance().getReference().child("userDetails/" + uid + "/listOfApps/SPARKSCHOOL");
        app.child("userType").setValue("student");
        app.child("source").setValue("Friend");
        push("type", "4", "title", "New chapter", "body", "Optics is here", "url", "https://example.com/optics");

        ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class).setup();
        idle();
        View badge = home.get().findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getAnimation());

        home.get().findViewById(R.id.ivNotification).performClick();
        Intent centre = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), centre.getComponent().getClassName());
        home.pause().stop();
        start(NotificationCenterActivity.class, centre);
        home.restart().resume();
        assertEquals(View.GONE, badge.getVisibility());
        FirebaseDatabase.getInstance().getReference().child("userDetails/" + uid).setValue(null);
    }

    // The rules beneath: coupon dates, the badge's "any notification" check, relative times,
    // newest-first ordering across kinds and the free experiment lifetime.
    @Test
    public void rulesBeneathTheNotifications() {
        NotificationUtility utility = new NotificationUtility();
        assertTrue(utility.checkValidDate(day(0)));
        assertFalse(utility.checkValidDate(day(-DAY)));
        assertFalse(utility.checkValidDate("soon"));

        utility.copyToRealm(new FactOfDayModel("Q", "A", null, null));
        utility.copyToRealm("not a model");
        assertFalse(utility.hasNotifications());
        utility.copyToRealm(new DiscountCouponModel("Deal", "SAVE20", day(0)));
        assertTrue(utility.hasNotifications());

        long now = System.currentTimeMillis();
        assertEquals("just now", utility.getTimeAgo(now - 30 * 1000));
        assertEquals("a minute ago", utility.getTimeAgo(now - 90 * 1000));
        assertEquals("49 minutes ago", utility.getTimeAgo(now - 49 * MIN - 1000));
        assertEquals("an hour ago", utility.getTimeAgo(now - 89 * MIN));
        assertEquals("2 hours ago", utility.getTimeAgo(now - 150 * MIN));
        assertEquals("yesterday", utility.getTimeAgo(now - 47 * HOUR));
        assertEquals("2 days ago", utility.getTimeAgo(now - 71 * HOUR));
        assertEquals("3 days ago", utility.getTimeAgo((now - 3 * DAY - MIN) / 1000));
        assertNull(utility.getTimeAgo(now + HOUR));

        FactOfDayModel fact = new FactOfDayModel();
        fact.setDate(new Date(now - 3 * DAY));
        FreeExpModel exp = new FreeExpModel();
        exp.setDate(new Date(now - DAY));
        DiscountCouponModel coupon = new DiscountCouponModel();
        coupon.setDate(new Date(now - 2 * DAY));
        WebNotificationModel web = new WebNotificationModel();
        web.setDate(new Date(now - HOUR));
        List<Object> all = new ArrayList<Object>(Arrays.asList(fact, exp, coupon, web));
        Collections.sort(all, new DateCompator());
        assertEquals(Arrays.asList(web, exp, coupon, fact), all);

        final List<String> seen = new ArrayList<>();
        FreeExpPresenter presenter = new FreeExpPresenter(new IFreeExpView() {
            @Override
            public void freeExpSuccess(FreeExpModel freeExpModel) {
                seen.add("on " + freeExpModel.getTtl());
            }

            @Override
            public void freeExpFailed() {
                seen.add("expired");
            }
        });
        presenter.attemptFillingData(dated(0, now - DAY + 2 * HOUR));
        presenter.attemptFillingData(dated(0, now - DAY - 2 * HOUR));
        presenter.attemptFillingData(dated(2, now - 3 * DAY + 2 * HOUR));
        FreeExpModel noScene = dated(2, now);
        noScene.setSceneName("");
        presenter.attemptFillingData(noScene);
        presenter.attemptFillingData(null);
        assertEquals(Arrays.asList("on 0", "expired", "on 2", "expired", "expired"), seen);
    }

    private static FreeExpModel dated(int ttl, long time) {
        FreeExpModel model = new FreeExpModel("Q", "Exp", "scene", ttl);
        model.setDate(new Date(time));
        return model;
    }
}
