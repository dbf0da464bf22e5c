/*
 * Exercises the signed-in home (BaseActivity), its subject grid, ListOfChapters, ListOfExperiment
 * and OpenUnityActivity. It works against the Firebase database and the bundled chapter data. Most
 * tests write a userDetails record with homeUser, reach the home through SplashScreen, click rows
 * of RecyclerViews laid out by list, and build the next activity from each started intent. Lock
 * state is read from each row's locked view and depends on the paid flags and the session's
 * activation code. Each test deletes its user record at the end.
 */
package com.briratia.sparkschool.features;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briratia.sparkschool.AppTest;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.model.AppDetail;
import com.briratia.sparkschool.data.model.UserDetailsModel;
import com.briratia.sparkschool.data.model.activitiesdata.Activities;
import com.briratia.sparkschool.data.model.activitiesdata.ActivityDetails;
import com.briratia.sparkschool.data.model.activitiesdata.Chapters;
import com.briratia.sparkschool.data.model.experiment.ExperimentCategory;
import com.briratia.sparkschool.data.model.experiment.ExperimentModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.about.AboutActivity;
import com.briratia.sparkschool.features.notification.NotificationUtility;
import com.briratia.sparkschool.features.notification.views.activities.NotificationCenterActivity;
import com.briratia.sparkschool.features.payment.PaymentActivity;
import com.briratia.sparkschool.features.specialOffer.SpecialOfferActivity;
import com.briratia.sparkschool.util.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, chapters, experiments, the scene and the referral dialog. */
public class HomeTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A signed-in user with a phone and a SPARKSCHOOL record, as LoginScreen and the OTP step leave it. */
    private String homeUser(String email, String appCode) {
        // The record's single app entry is keyed by appCode, so any code other than SPARKSCHOOL
        // gives a user that the home signs out.
        String uid = signIn(email).getUid();
        AppDetail detail = new AppDetail("", "Spark School");
        // A set source keeps the home from showing the survey dialog.
        detail.setSource("Friend");
        Map<String, AppDetail> apps = new HashMap<>();
        apps.put(appCode, detail);
        // The email doubles as the name, and the home's name label shows the part before the at
        // sign.
        user(uid).setValue(new UserDetailsModel(email, email, "+918888000101", apps));
        idle();
        // createLoginSession is what makes SplashScreen route to BaseActivity instead of
        // LoginScreen.
        new SessionManager(app).createLoginSession();
        return uid;
    }

    private static DatabaseReference user(String uid) {
        return FirebaseDatabase.getInstance().getReference().child("userDetails").child(uid);
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A RecyclerView creates its rows during layout. Without an explicit measure and layout at
        // 1080 by 1920, findViewHolderForAdapterPosition would find no holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        // Only laid-out rows have a view holder, so a position below the laid-out area gives null
        // here.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int lock(RecyclerView rv, int i) {
        // Gives VISIBLE for a locked row and INVISIBLE for an open one.
        return row(rv, i).findViewById(R.id.locked).getVisibility();
    }

    private static BaseActivity home() throws Exception {
        // Going through SplashScreen also checks that the session routes to the home before the
        // home itself is built.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(BaseActivity.class, nextStarted());
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        return home;
    }

    private static Intent chapterIntent(Chapters chapter) {
        // Carries position 0 and the chapter under the keys ListOfExperiment reads, without going
        // through ListOfChapters.
        return new Intent(RuntimeEnvironment.getApplication(), ListOfExperiment.class)
                .putExtra("postion", 0).putExtra("activities", chapter);
    }

    @Test
    public void homeShowsClassUserBadgeAndSubjectsOfTheStandard() throws Exception {
        String uid = homeUser("thome.ana@example.com", "SPARKSCHOOL");
        // One Realm notification makes the badge show and animate. It is deleted again at the end
        // of the test.
        new NotificationUtility().copyToRealm(new WebNotificationModel("thome", "New", "https://example.org/n"));

        BaseActivity home = home();
        // With the default standard the title reads Class 10. setCurrentStandard below switches it
        // for homes built afterwards.
        assertEquals("Science Class 10", ((TextView) home.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("thome.ana", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
        View badge = home.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getAnimation());
        // With no activation code yet, the membership label is hidden and the share button shown.
        // The lock rules test checks the reverse.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tvMembershipType).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnShare).getVisibility());
        RecyclerView grid = list(home, R.id.my_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Chemistry", ((TextView) row(grid, 1).findViewById(R.id.tvLabel)).getText().toString());
        // Bound again, as after a refresh: the icons are read anew.
        grid.getAdapter().notifyDataSetChanged();
        assertEquals("Chemistry", ((TextView) row(list(home, R.id.my_recycler_view), 1).findViewById(R.id.tvLabel)).getText().toString());
        // The record is there, so the user stays signed in; no survey (source set).
        assertFalse(home.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNull(ShadowDialog.getLatestDialog());

        // Class 8: its name, and its own data file behind the grid.
        new SessionManager(app).setCurrentStandard("CBS08");
        BaseActivity home8 = home();
        assertEquals("Science Class 8", ((TextView) home8.findViewById(R.id.tvAppName)).getText().toString());
        row(list(home8, R.id.my_recycler_view), 0).performClick();
        ListOfChapters chapters = Robolectric.buildActivity(ListOfChapters.class,
                shadowOf(home8).getNextStartedActivity()).setup().get();
        assertEquals("Force and Pressure", ((TextView) row(list(chapters, R.id.chapter_recycler_view), 0)
                .findViewById(R.id.experimentTitle)).getText().toString());

        // Removes the notification added above so the badge does not carry over into other tests.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(WebNotificationModel.class).equalTo("title", "thome").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        user(uid).setValue(null);
    }

    @Test
    public void homeSignsOutUserWithoutThisAppsRecord() throws Exception {
        // The record lists only OTHERAPP, so the home signs out of Firebase, clears the login
        // session, finishes and starts SplashScreen.
        String uid = homeUser("thome.other@example.com", "OTHERAPP");
        BaseActivity home = home();
        assertEquals(SplashScreen.class, nextStarted());
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(new SessionManager(app).checkLogin());
        user(uid).setValue(null);
    }

    @Test
    public void shareAndLockedChapterOpenReferralAndOpenChapterListsExperiments() throws Exception {
        String uid = homeUser("thome.ben@example.com", "SPARKSCHOOL");
        // REFER_URL is a static field. Comparing it before and after building the home shows that
        // the home sets it to this user's link.
        String before = Utility.REFER_URL;
        BaseActivity home = home();

        // Share on the home: an invitation that names nothing locked, sharing this user's link.
        String link = Utility.REFER_URL;
        assertNotEquals(before, link);
        assertTrue(link, link.startsWith("https://links.example/"));
        home.findViewById(R.id.btnShare).performClick();
        AlertDialog referral = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) referral.findViewById(R.id.alertTitle)).getText().toString();
        String message = ((TextView) referral.findViewById(android.R.id.message)).getText().toString();
        // The home's referral dialog must not mention locked content. The dialog for a locked
        // chapter later is a different instance.
        assertFalse(title + message, (title + message).toLowerCase().contains("lock"));
        // The positive button shares through a chooser wrapping an ACTION_SEND intent whose text
        // holds the link.
        referral.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // The first subject row opens ListOfChapters, titled Physics. Its second chapter is locked
        // without an activation code.
        row(list(home, R.id.my_recycler_view), 0).performClick();
        Intent toChapters = shadowOf(home).getNextStartedActivity();
        assertEquals(ListOfChapters.class.getName(), toChapters.getComponent().getClassName());

        ListOfChapters chapters = Robolectric.buildActivity(ListOfChapters.class, toChapters).setup().get();
        idle();
        assertEquals("Physics", chapters.getSupportActionBar().getTitle().toString());
        RecyclerView rv = list(chapters, R.id.chapter_recycler_view);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, lock(rv, 0));
        assertEquals(View.VISIBLE, lock(rv, 1));

        // Locked: the same referral dialog, and no chapter opens.
        row(rv, 1).performClick();
        // A locked chapter shows a new AlertDialog rather than the earlier one, and starts no
        // activity.
        assertNotEquals(referral, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(chapters).getNextStartedActivity());

        // Open: its experiments.
        row(rv, 0).performClick();
        // An open chapter starts ListOfExperiment for it, titled with the chapter name.
        Intent toExperiments = shadowOf(chapters).getNextStartedActivity();
        ListOfExperiment experiments = Robolectric.buildActivity(ListOfExperiment.class, toExperiments).setup().get();
        assertEquals("Light and the Human Eye", experiments.getSupportActionBar().getTitle().toString());
        RecyclerView exps = list(experiments, R.id.my_recycler_view);
        assertEquals(2, exps.getAdapter().getItemCount());
        assertEquals("Myopia", ((TextView) row(exps, 1).findViewById(R.id.experimentTitle)).getText().toString());
        user(uid).setValue(null);
    }

    @Test
    public void experimentOpensVideoOrSceneCountsOpensAndUploadsTimeSpent() throws Exception {
        String uid = homeUser("thome.cy@example.com", "SPARKSCHOOL");
        // The first chapter of the default standard's data. Its first experiment is the focal
        // length scene used below.
        Chapters chapter = Utility.getChapterData(app).getChapters()[0];
        ActivityController<ListOfExperiment> controller =
                Robolectric.buildActivity(ListOfExperiment.class, chapterIntent(chapter)).setup();
        ListOfExperiment experiments = controller.get();
        RecyclerView rv = list(experiments, R.id.my_recycler_view);
        String scene = "CBS101002_FocalLengthOfConcaveMirror";
        // Counters and times live under the user's record, nested by app, standard and scene name.
        DatabaseReference node = user(uid).child("listOfApps").child("SPARKSCHOOL").child("CBS10").child(scene);

        // Video, twice: YouTubeActivity with the id; the count goes 1, 2.
        for (long count = 1; count <= 2; count++) {
            // Each play of the video increments videoOpenedCount, so the count equals the round
            // number: 1 after the first play and 2 after the second.
            row(rv, 0).performClick();
            Dialog choice = ShadowDialog.getLatestDialog();
            assertEquals("Focal Length Of Concave Mirror", ((TextView) choice.findViewById(R.id.tvHeading)).getText().toString());
            choice.findViewById(R.id.btnPlayVideo).performClick();
            Intent video = shadowOf(experiments).getNextStartedActivity();
            assertEquals(YouTubeActivity.class.getName(), video.getComponent().getClassName());
            assertEquals("CBS101002yt", video.getStringExtra(YouTubeActivity.KEY_VIDEO_ID));
            idle();
            assertEquals(count, read(node.child("videoOpenedCount")));
        }

        // Experiment: the scene opens after the loading dialog and is counted.
        row(rv, 0).performClick();
        // Playing the experiment shows a loading dialog first. OpenUnityActivity starts only after
        // the main looper is advanced by 500 ms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlayExperiment).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(shadowOf(experiments).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent unity = shadowOf(experiments).getNextStartedActivity();
        assertEquals(OpenUnityActivity.class.getName(), unity.getComponent().getClassName());
        assertEquals(scene, unity.getStringExtra("scene_name"));
        idle();
        assertEquals(1L, read(node.child("exptOpenedCount")));

        // 42 s in the scene, then back: the time is uploaded once.
        controller.pause().stop();
        ActivityController<OpenUnityActivity> player = Robolectric.buildActivity(OpenUnityActivity.class, unity).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(42));
        player.pause().stop().destroy();
        controller.restart().start().resume();
        idle();
        assertFalse(loading.isShowing());
        assertEquals(Collections.singletonList(42L), read(node.child("exptTimeSpent")));
        // A fresh ListOfExperiment for the same chapter must not upload the time again, so the
        // list still holds one entry.
        Robolectric.buildActivity(ListOfExperiment.class, chapterIntent(chapter)).setup();
        idle();
        assertEquals(Collections.singletonList(42L), read(node.child("exptTimeSpent")));
        user(uid).setValue(null);
    }

    @Test
    public void lockRulesFollowPaidFlagsLockFlagsAndActivationCode() throws Exception {
        // getChapterData: each standard's own file, every activity paid.
        SessionManager session = new SessionManager(app);
        // Each standard's file is chosen by the session's current standard. Its first scene name
        // starts with that standard's code, and every activity in it is marked paid.
        for (String standard : Arrays.asList("CBS06", "CBS07", "CBS08", "CBS09", "CBS10")) {
            session.setCurrentStandard(standard);
            ActivityDetails details = Utility.getChapterData(app);
            assertTrue(standard, details.getChapters()[0].getActivities()[0].getSceneName().startsWith(standard));
            for (Chapters c : details.getChapters()) {
                for (Activities a : c.getActivities()) {
                    assertTrue(a.getSceneName(), a.getIsPaid());
                }
            }
        }
        // getSerializedData: scenes of the paid set come out paid.
        for (ExperimentCategory category : Utility.getSerializedData(app).getExperimentCategories()) {
            for (ExperimentModel model : category.getExperimentModel()) {
                assertTrue(model.getSceneName(), model.isPaid());
            }
        }

        String uid = homeUser("thome.dee@example.com", "SPARKSCHOOL");
        session.setCurrentStandard("CBS10");
        Chapters chapter = Utility.getChapterData(app).getChapters()[0];
        // Without an activation code, only an activity whose paid flag is false is locked.
        // Clearing it here on the in-memory chapter locks row 1 and leaves row 0 open.
        chapter.getActivities()[1].setIsPaid(false);

        // No code: an unpaid experiment is locked and opens the referral dialog.
        ListOfExperiment free = Robolectric.buildActivity(ListOfExperiment.class, chapterIntent(chapter)).setup().get();
        RecyclerView rv = list(free, R.id.my_recycler_view);
        assertEquals(View.INVISIBLE, lock(rv, 0));
        assertEquals(View.VISIBLE, lock(rv, 1));
        row(rv, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // With a code: nothing locked, the share button hidden, premium shown.
        session.setActivationCode("THOME-CODE");
        // A new screen reads the code again. Row 1 unlocks, and a click opens the play choice
        // dialog instead of the referral dialog.
        ListOfExperiment paid = Robolectric.buildActivity(ListOfExperiment.class, chapterIntent(chapter)).setup().get();
        rv = list(paid, R.id.my_recycler_view);
        assertEquals(View.INVISIBLE, lock(rv, 1));
        row(rv, 1).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnPlayVideo));

        // Given only a position, ListOfChapters loads its chapters for the current standard. With
        // the code set, its second chapter is open and is passed as a Chapters object to
        // ListOfExperiment.
        ListOfChapters chapters = Robolectric.buildActivity(ListOfChapters.class,
                new Intent(app, ListOfChapters.class).putExtra("postion", 0)).setup().get();
        rv = list(chapters, R.id.chapter_recycler_view);
        assertEquals(View.INVISIBLE, lock(rv, 1));
        row(rv, 1).performClick();
        Intent opened = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ListOfExperiment.class.getName(), opened.getComponent().getClassName());
        assertEquals("Electricity and Magnetism", ((Chapters) opened.getSerializableExtra("activities")).getName());

        // The home reads the activation code too: share is hidden and the membership label reads
        // premium.
        BaseActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.btnShare).getVisibility());
        TextView membership = home.findViewById(R.id.tvMembershipType);
        assertEquals(View.VISIBLE, membership.getVisibility());
        assertEquals("PREMIUM MEMBER", membership.getText().toString());
        user(uid).setValue(null);
    }

    @Test
    public void drawerAndNotificationIconReachTheirScreens() throws Exception {
        String uid = homeUser("thome.eve@example.com", "SPARKSCHOOL");
        BaseActivity home = home();
        home.findViewById(R.id.ivHam).performClick();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // entries and screens are parallel arrays. Only the first, the facts entry, sets
        // showFactList, which the loop checks through i == 0.
        int[] entries = {R.id.drawerFacts, R.id.drawerSpecialOffers, R.id.drawerPayment, R.id.drawerAbout};
        Class<?>[] screens = {NotificationCenterActivity.class, SpecialOfferActivity.class,
                PaymentActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i == 0, next.getBooleanExtra("showFactList", false));
            // Each target is built from its intent to check that it does not finish at once.
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().isFinishing());
        }

        // The bell icon also opens the notification centre, but marked fromHomeScreen and without
        // the fact list.
        home.findViewById(R.id.ivNotification).performClick();
        Intent centre = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertTrue(centre.getBooleanExtra("fromHomeScreen", false));
        assertFalse(centre.getBooleanExtra("showFactList", false));
        user(uid).setValue(null);
    }

    @Test
    public void sceneSoftInputResetWinsNullKeepsTextModeOneCloses() {
        OpenUnityActivity scene = Robolectric.buildActivity(OpenUnityActivity.class,
                new Intent(app, OpenUnityActivity.class).putExtra("scene_name", "CBS101204_OhmsLaw")).setup().get();
        // mUnityPlayer is read straight from the activity's field, so the scene name in the intent
        // can be checked on the player.
        UnityPlayer player = scene.mUnityPlayer;
        assertEquals("CBS101204_OhmsLaw", player.getSceneName());

        // The second child of the player's view is the text field whose text getInputString
        // returns.
        EditText field = (EditText) ((ViewGroup) player.getView()).getChildAt(1);
        field.setText("12 ohm");
        assertEquals("12 ohm", player.getInputString());
        assertFalse(player.isSoftInputClosed());

        // A null text with close false leaves the typed text in place and the input open.
        player.softInput(null, false, 0);
        assertEquals("12 ohm", player.getInputString());
        assertFalse(player.isSoftInputClosed());

        // With close true and mode 1, the input closes and its text is cleared, and the passed
        // text is not used.
        player.softInput("ignored", true, 1);
        assertEquals("", player.getInputString());
        assertTrue(player.isSoftInputClosed());
    }
}
