/*
 * Drives two screens against a local HTTP server from AppServerStandIn: the rating bottom sheet
 * shown on ListOfExperiment and the SourceDialog survey shown on BaseActivity. The server's URL
 * reaches the app through the app.server.url system property before each test. Tests write a
 * userDetails record to the Firebase database, open screens with Robolectric and click through the
 * dialogs. They then check what the server received through getFeedbacks and getSurveys. Requests
 * finish off the test thread, so waitFor polls a condition while idling between polls.
 */
package com.briratia.sparkschool;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.model.AppDetail;
import com.briratia.sparkschool.data.model.UserDetailsModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.ListOfExperiment;
import com.briratia.sparkschool.features.survey.SourceDialog;
import com.briratia.sparkschool.util.Utility;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating sheet, survey and publisher post, and the refused activation. */
public class SurveyRatingTest extends AppTest {

    /**
     * Started fresh for each test on a free port, since start is given 0, and stopped in
     * stopServer.
     */
    private AppServerStandIn server;
    /**
     * Set only by record. It stays null when a test writes no record, and the teardown then leaves
     * the database alone.
     */
    private DatabaseReference userNode;
    /**
     * Flags set through this session decide what the screens under test show, such as whether the
     * rating sheet appears.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = AppServerStandIn.start(0);
        // Set before any screen is built, so requests made while the screens load already see this
        // URL.
        System.setProperty("app.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        if (userNode != null) {
            // Writing null removes the whole user record, so the next test does not find it.
            userNode.setValue(null);
        }
    }

    /** Waits (at most 5 s) for background requests and their answers on the main looper. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The loop stops as soon as done holds, and the idle after each sleep delivers answers
        // posted back to the main thread. If 100 rounds pass without success, the assert below
        // fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    private ListOfExperiment openExperiments() {
        // The intent extras are position 0 and the first chapter from Utility.getChapterData,
        // under the keys ListOfExperiment reads.
        ListOfExperiment list = Robolectric.buildActivity(ListOfExperiment.class,
                new Intent().putExtra("postion", 0)
                        .putExtra("activities", Utility.getChapterData(RuntimeEnvironment.getApplication()).getChapters()[0]))
                .setup().get();
        // Lets the rating sheet, if it is shown, be attached before callers look it up.
        idle();
        return list;
    }

    private static DialogFragment sheet(FragmentActivity activity, String tag) {
        // Returns null when no fragment has that tag, which the tests use to assert that a sheet
        // was not shown. The cast assumes the tag names a DialogFragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The user's record as LoginScreen writes it, with no survey source yet. */
    private void record(String email, String userType, String phone) {
        FirebaseUser user = signIn(email);
        // Kept in userNode so stopServer can delete the record after the test.
        userNode = FirebaseDatabase.getInstance().getReference().child("userDetails").child(user.getUid());
        // The record has one app entry, keyed SPARKSCHOOL, with the given user type and the phone
        // passed in. Its unset source is what the survey tests rely on.
        userNode.setValue(new UserDetailsModel("Tester", email, phone,
                Collections.singletonMap("SPARKSCHOOL", new AppDetail(userType, "Spark School"))));
    }

    private BaseActivity home(String email, String userType) {
        record(email, userType, "");
        return home();
    }

    private static BaseActivity home() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // One idle may not be enough when the handled work posts more work. Five rounds give such
        // chains time to finish before the caller looks for the survey.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        return home;
    }

    @Test
    public void ratingSheetMovesBetweenPagesAndSendsFeedbackWithItsFaceAndUserType() throws Exception {
        // Signed in through LoginScreen, which keeps the record's user type in the session.
        record("rating@tsrv.example", "SPARKPRESS", "+919800000042");
        googleLogin("rating@tsrv.example", false);
        assertEquals("SPARKPRESS", session.getUserType());
        // An activation code and one counted opening are what make ListOfExperiment show the
        // rating sheet. The next test shows the sheet stays hidden without the code.
        session.setActivationCode("stored-by-test");
        session.updateNumberOfExpOpened();
        final Dialog d = sheet(openExperiments(), "RatingBottomSheet").getDialog();
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_layout_1).getVisibility());

        // Sad then Rate moves to the second page, labelled BAD. Back then returns to the first
        // page.
        d.findViewById(R.id.ivSad).performClick();
        d.findViewById(R.id.btnRate).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_layout_2).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_layout_1).getVisibility());
        assertEquals("BAD", ((TextView) d.findViewById(R.id.tvSelectedText)).getText().toString());
        d.findViewById(R.id.ivBack).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_layout_1).getVisibility());

        // The face chosen last wins: OK replaces the earlier BAD, and the submitted feedback
        // carries it.
        d.findViewById(R.id.ivOk).performClick();
        d.findViewById(R.id.btnRate).performClick();
        assertEquals("OK", ((TextView) d.findViewById(R.id.tvSelectedText)).getText().toString());
        ((EditText) d.findViewById(R.id.etFeedback)).setText("More chemistry please");
        d.findViewById(R.id.btnSubmit).performClick();
        // The sheet dismisses only after the background request is answered, so waitFor polls for
        // that instead of asserting at once.
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !d.isShowing();
            }
        });
        // Exactly one feedback shows that the sad choice and Back sent nothing. The user type
        // comes from the session and the app code is fixed.
        List<Map<String, String>> feedbacks = server.getFeedbacks();
        assertEquals(1, feedbacks.size());
        assertEquals("OK", feedbacks.get(0).get("feed_back_type"));
        assertEquals("More chemistry please", feedbacks.get(0).get("feed_back"));
        assertEquals("SPARKSCHOOL", feedbacks.get(0).get("app_code"));
        assertEquals("SPARKPRESS", feedbacks.get(0).get("userType"));
        assertEquals("Thank you !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingSheetOnlyWhenActivatedAndOnlyOnceHappyLeadsToStore() throws Exception {
        // signIn alone leaves no activation code, so the sheet must not appear even with an
        // opening counted.
        signIn("rating2@tsrv.example");
        session.updateNumberOfExpOpened();
        assertNull(sheet(openExperiments(), "RatingBottomSheet"));

        session.setActivationCode("stored-by-test");
        ListOfExperiment list = openExperiments();
        Dialog d = sheet(list, "RatingBottomSheet").getDialog();
        // Rate with no face chosen stays on the first page.
        d.findViewById(R.id.btnRate).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_layout_1).getVisibility());
        // Happy skips the feedback page and goes to the third page, which asks for a store rating.
        d.findViewById(R.id.ivHappy).performClick();
        d.findViewById(R.id.btnRate).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_layout_3).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_layout_2).getVisibility());
        // Rate now starts a view intent for the store listing and closes the sheet, without
        // posting any feedback.
        d.findViewById(R.id.btnRateNow).performClick();
        idle();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.briratia.sparkschool", store.getDataString());
        assertFalse(d.isShowing());
        assertTrue(server.getFeedbacks().isEmpty());

        // After the happy path has run, another opening with the code still set shows no sheet.
        assertNull(sheet(openExperiments(), "RatingBottomSheet"));
    }

    @Test
    public void surveyRefusesNoChoiceAndBlankOtherAndPostsAChoice() throws Exception {
        // A STUDENT record without a source makes the home show SourceDialog.
        BaseActivity home = home("survey@tsrv.example", "STUDENT");
        final DialogFragment survey = sheet(home, "SourceDialog");
        RadioGroup group = survey.getView().findViewById(R.id.radioGroup);
        // Four choices, with YouTube third and Other last, which the child indexes below rely on.
        assertEquals(4, group.getChildCount());
        assertEquals("YouTube", ((RadioButton) group.getChildAt(2)).getText().toString());
        assertEquals("Other", ((RadioButton) group.getChildAt(3)).getText().toString());

        // Submitting with nothing chosen only shows a toast. Picking Other reveals the text field,
        // and submitting it empty sets the Required error.
        survey.getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select a source", ShadowToast.getTextOfLatestToast());
        group.getChildAt(3).performClick();
        EditText other = survey.getView().findViewById(R.id.etOtherOption);
        assertEquals(View.VISIBLE, other.getVisibility());
        survey.getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("Required", other.getError().toString());

        // Switching away from Other hides the text field again.
        group.getChildAt(2).performClick();
        assertEquals(View.GONE, other.getVisibility());
        survey.getView().findViewById(R.id.btnSubmit).performClick();
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !survey.isAdded();
            }
        });
        // For a listed choice, source is its label and other is empty. The same source is written
        // into the user's record, so a new home does not ask again.
        assertEquals(1, server.getSurveys().size());
        assertEquals("YouTube", server.getSurveys().get(0).get("source"));
        assertEquals("", server.getSurveys().get(0).get("other"));
        assertEquals("YouTube", read(userNode.child("listOfApps/SPARKSCHOOL/source")));
        assertNull(sheet(home(), "SourceDialog"));
    }

    @Test
    public void surveyWaitsForTheHomeToComeBackAndOtherPostsTypedText() throws Exception {
        // A subject tapped before the answer: the home is stopped with its state saved.
        record("other@tsrv.example", "STUDENT", "");
        // Built step by step so the home can be paused, have its state saved and be stopped before
        // the survey's data arrives.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class)
                .create().start().postCreate(null).resume();
        controller.pause().saveInstanceState(new Bundle()).stop();
        for (int i = 0; i < 5; i++) {
            idle();
        }
        // Nothing is shown while the home is stopped after saving its state. The survey appears
        // only once the home is resumed.
        assertNull(sheet(controller.get(), "SourceDialog"));
        controller.restart().start().resume();
        idle();
        final DialogFragment survey = sheet(controller.get(), "SourceDialog");
        RadioGroup group = survey.getView().findViewById(R.id.radioGroup);
        group.getChildAt(3).performClick();
        ((EditText) survey.getView().findViewById(R.id.etOtherOption)).setText("A poster");
        survey.getView().findViewById(R.id.btnSubmit).performClick();
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !survey.isAdded();
            }
        });
        // For Other, the typed text is posted as source and the word Other as other, the reverse
        // of a listed choice.
        assertEquals("A poster", server.getSurveys().get(0).get("source"));
        assertEquals("Other", server.getSurveys().get(0).get("other"));
    }

    @Test
    public void surveyTurnedWhileLoadingOrSendingLeavesItsSuccessorToAsk() throws Exception {
        record("turn@tsrv.example", "STUDENT", "");
        // A saved source keeps the home from showing its own survey, so the only SourceDialog is
        // the one shown by hand below.
        userNode.child("listOfApps/SPARKSCHOOL/source").setValue("Friend");
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Shown as the home shows it, then turned while the sources load.
        SourceDialog.getInstance().show(controller.get().getSupportFragmentManager(), "SourceDialog");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Recreated while the choices still load. The restored fragment must load them again and
        // show all four.
        controller.recreate();
        idle();
        DialogFragment survey = sheet(controller.get(), "SourceDialog");
        assertEquals(4, ((RadioGroup) survey.getView().findViewById(R.id.radioGroup)).getChildCount());

        // Turned while the token for the answer is fetched: the successor asks again.
        ((RadioGroup) survey.getView().findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        survey.getView().findViewById(R.id.btnSubmit).performClick();
        // Recreated after submit but before the answer is posted. Nothing reaches the server, and
        // the restored dialog is still showing, so the user is asked again.
        controller.recreate();
        idle();
        assertTrue(sheet(controller.get(), "SourceDialog").getDialog().isShowing());
        assertTrue(server.getSurveys().isEmpty());
    }

    @Test
    public void publisherUserTypeIsPostedAsPublisherWithoutSurvey() throws Exception {
        // BRIGHTBOOKS gets no survey. The home posts that user type itself as source, with other
        // set to Publisher.
        BaseActivity home = home("publisher@tsrv.example", "BRIGHTBOOKS");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getSurveys().size() == 1;
            }
        });
        assertEquals("BRIGHTBOOKS", server.getSurveys().get(0).get("source"));
        assertEquals("Publisher", server.getSurveys().get(0).get("other"));
        assertNull(sheet(home, "SourceDialog"));

        // The server kept the source, so the next home posts nothing.
        assertEquals("BRIGHTBOOKS", read(userNode.child("listOfApps/SPARKSCHOOL/source")));
        home();
        // A sleep rather than waitFor, since the expected outcome is that no request arrives. The
        // 300 ms gives a stray one time to land before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.getSurveys().size());
    }
}
