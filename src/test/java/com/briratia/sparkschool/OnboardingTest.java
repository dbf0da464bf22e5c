/*
 * Robolectric tests that drive Google sign-in, phone-number entry and OTP verification end to end,
 * then check three things: the records written under userDetails and others, the SessionManager
 * preferences, and which activity starts next. The helpers build each step. ref and read resolve a
 * database path, lastCode pulls the six-digit code from the latest PhoneAuthProvider log line, and
 * otpScreen and enterCode build the OTP screen and submit a code. Each UI step is followed by
 * idle() so posted main-looper work has run before anything is asserted. The current FirebaseAuth
 * user, the database, ShadowLog and ShadowToast are shared across steps, so the order of steps
 * inside each test is part of what it checks.
 */
package com.briratia.sparkschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briratia.sparkschool.data.model.AppDetail;
import com.briratia.sparkschool.data.model.UserDetailsModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.AddUSN;
import com.briratia.sparkschool.features.SplashScreen;
import com.briratia.sparkschool.features.login.LoginScreen;
import com.briratia.sparkschool.features.otp.OtpVerificationActivity;
import com.briratia.sparkschool.features.otp.PhoneNumberActivity;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTest {

    /**
     * Builds a new SessionManager on every call instead of keeping one, so each assertion reads
     * back what an earlier step stored rather than state held by one instance.
     */
    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static Object read(String path) {
        return read(ref(path));
    }

    /**
     * Takes the newest log item under the PhoneAuthProvider tag and keeps its last six characters,
     * so the message must end in the code. If nothing has been logged yet, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    /**
     * The number travels as the "phone_number" extra. setup() runs the full lifecycle, and the
     * idle() afterwards lets the code-sending step log its SMS before callers read lastCode or the
     * timer.
     */
    private static OtpVerificationActivity otpScreen(String phone) {
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class,
                new Intent().putExtra("phone_number", phone)).setup().get();
        idle();
        return otp;
    }

    /**
     * Types the whole code into the pin field and clicks Verify, then idles so the verification
     * result has reached the views.
     */
    private static void enterCode(Activity otp, String code) {
        ((EditText) otp.findViewById(R.id.pinView)).setText(code);
        otp.findViewById(R.id.btnVerify).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    // A new user is registered for this app, keeps the user type and the contact number,
    // has the analytics profile pushed, and is asked for a phone; a returning user with a phone
    // gets this app added to the record and goes on to the start with a login session, and an
    // empty contact number hides the help row. Every LoginScreen here opens after the database
    // was used, as after a sign-out.
    @Test
    public void googleSignInRegistersNewUserAndLetsReturningUserIn() throws Exception {
        // Passing false lets the account chooser complete; the failure test passes true to cancel
        // it.
        LoginScreen login = googleLogin("tonb.new@example.com", false);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A new user has no phone yet, so the next screen is phone entry rather than the start
        // screen.
        assertEquals(PhoneNumberActivity.class, nextStarted());
        assertTrue(login.isFinishing());
        assertEquals("tonb.new@example.com", read("userDetails/" + uid + "/email"));
        assertEquals("GENERAL", read("userDetails/" + uid + "/listOfApps/SPARKSCHOOL/userType"));
        assertEquals("Spark School", read("userDetails/" + uid + "/listOfApps/SPARKSCHOOL/appName"));
        // No login session and no activation yet: the session is only created after the phone is
        // verified, as the OTP test shows.
        assertFalse(session().checkLogin());
        assertFalse(session().isActivated());
        assertEquals("GENERAL", session().getUserType());
        // The contact number comes from others/contactUs/whatsApp, the node that the second half
        // of this test empties and then restores to this same value.
        assertEquals("+919000000000", session().getContactWhatsapp());
        assertEquals(View.VISIBLE, visibility(login, R.id.llWhatsApp));
        // The pushed profile is the newest CleverTap log line; its name is taken from the email's
        // local part, and the GENERAL type is reported as Freemium.
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("CleverTap");
        String profile = analytics.get(analytics.size() - 1).msg;
        assertTrue(profile, profile.startsWith("profile ") && profile.contains("Name=tonb.new")
                && profile.contains("UserType=Freemium"));

        // The returning account is created and then signed out, so googleLogin starts with no
        // current user. Its record is then written by hand with a phone and another app's entry,
        // as an existing user would have.
        String back = signIn("tonb.back@example.com").getUid();
        FirebaseAuth.getInstance().signOut();
        Map<String, AppDetail> apps = Collections.singletonMap("OTHERAPP", new AppDetail("GENERAL", "Other"));
        ref("userDetails/" + back).setValue(new UserDetailsModel("Back", "tonb.back@example.com", "+919800000001", apps));
        // The contact is emptied only for the duration of this login and is restored right after
        // it, so LoginScreen must have read it during googleLogin and later tests still see the
        // default.
        ref("others/contactUs/whatsApp").setValue("");
        login = googleLogin("tonb.back@example.com", false);
        ref("others/contactUs/whatsApp").setValue("+919000000000");
        assertEquals(SplashScreen.class, nextStarted());
        assertTrue(login.isFinishing());
        assertTrue(session().checkLogin());
        // An empty contact is stored as the empty string and hides the help row instead of showing
        // a blank number.
        assertEquals("", session().getContactWhatsapp());
        assertEquals(View.GONE, visibility(login, R.id.llWhatsApp));
        // This app's entry is added next to OTHERAPP; the existing entry survives, so the write
        // merges into listOfApps rather than replacing it.
        assertEquals("GENERAL", read("userDetails/" + back + "/listOfApps/SPARKSCHOOL/userType"));
        assertEquals("Other", read("userDetails/" + back + "/listOfApps/OTHERAPP/appName"));
    }

    // Offline the chooser fails with a network error, shown as a toast; a cancelled
    // chooser leaves the user on LoginScreen; a connection lost after the choice fails the token
    // refresh, which is shown and closes the progress dialog.
    @Test
    public void failedGoogleSignInShowsMessageAndStays() throws Exception {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting a null active network is how the tests make the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginScreen login = googleLogin("tonb.offline@example.com", false);
        assertEquals("NETWORK ERROR CONNECT TO INTERNET", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());

        login = googleLogin("tonb.cancel@example.com", true);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        // Still one toast: the count covers the offline toast only, so a cancelled chooser shows
        // nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(nextStarted());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The Runnable passed to googleLogin cuts the network after the account is chosen, so the
        // failure happens on the token refresh and not on the chooser.
        login = googleLogin("tonb.dropped@example.com", false, new Runnable() {
            public void run() {
                shadowOf(cm).setActiveNetworkInfo(null);
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A network error"));
        // The progress dialog opened for the sign-in must be dismissed on this failure path too,
        // not only on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
    }

    // Empty and taken numbers are refused, a new one goes to the OTP screen; back asks,
    // and EXIT signs out and restarts.
    @Test
    public void phoneNumberScreenRefusesEmptyAndTakenNumbers() throws Exception {
        signIn("tonb.phone@example.com");
        PhoneNumberActivity screen = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        EditText number = (EditText) screen.findViewById(R.id.etPhoneNumber);
        // Pressing Next on an empty field only sets the field error; no progress dialog is ever
        // created.
        screen.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals("Invalid phone number.", number.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A ten-digit number that the database already records is refused with a field error, and
        // no screen opens.
        number.setText("9999999999");
        screen.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals("Phone number already in use.", number.getError().toString());
        assertNull(nextStarted());

        // A new number gets the +91 prefix before being passed on, so "9876501234" leaves as
        // "+919876501234".
        number.setText("9876501234");
        screen.findViewById(R.id.btnNext).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtpVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+919876501234", next.getStringExtra("phone_number"));
        assertTrue(screen.isFinishing());

        // A fresh screen is built so the back-press check starts without the earlier screen's
        // state.
        screen = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is EXIT. It signs the user out and restarts at SplashScreen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SplashScreen.class, nextStarted());
    }

    // Code sent with a countdown; short and wrong codes refused; after resend the right
    // code links the phone, writes both records, logs the session in and opens AddUSN.
    @Test
    public void otpVerifiesCodeAndRecordsPhone() throws Exception {
        String uid = signIn("tonb.otp@example.com").getUid();
        String phone = "+919876512345";
        OtpVerificationActivity otp = otpScreen(phone);
        // Sending a code logs "SMS to <phone>" under the same tag that lastCode reads.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        assertTrue(sms.get(sms.size() - 1).msg.startsWith("SMS to " + phone));
        // After two seconds of main-looper time, the countdown text reads 57.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, visibility(otp, R.id.tvTimer));
        assertEquals("57", text(otp, R.id.tvTimer));

        EditText pin = (EditText) otp.findViewById(R.id.pinView);
        // Five digits are refused locally with a field error before any verification is attempted.
        pin.setText("12345");
        otp.findViewById(R.id.btnVerify).performClick();
        idle();
        assertEquals("invalid otp", pin.getError().toString());

        String code = lastCode();
        // The wrong code is the sent code plus one, wrapped at a million and zero-padded, so it
        // always differs: "123456" becomes "123457" and "999999" becomes "000000".
        enterCode(otp, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertEquals(otp.getString(R.string.invalid_otp_code), text(otp, R.id.tvMessage));
        assertEquals(View.VISIBLE, visibility(otp, R.id.btnResendOtp));
        assertEquals(View.GONE, visibility(otp, R.id.btnVerify));
        // A failed code leaves no phone on the user record.
        assertNull(read("userDetails/" + uid + "/phone"));

        // Resend brings Verify back and logs a new code, which is why lastCode is read again only
        // after this step.
        otp.findViewById(R.id.btnResendOtp).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(otp, R.id.btnVerify));
        enterCode(otp, lastCode());
        // Success writes both directions: the phone on the user record, and the uid under
        // others/phoneNumbers keyed by the phone.
        assertEquals(phone, read("userDetails/" + uid + "/phone"));
        assertEquals(uid, read("others/phoneNumbers/" + phone));
        assertTrue(session().checkLogin());
        assertEquals(phone, session().getUserPhone());
        assertEquals(AddUSN.class, nextStarted());
        assertTrue(otp.isFinishing());
    }

    // A malformed number, the timeout, a number held by another account, and change number.
    @Test
    public void otpErrorPaths() throws Exception {
        signIn("tonb.bad@example.com");
        // "+91123" is too short, and the screen reports it in tvMessage instead of sending a code.
        assertEquals("Incorrect number", text(otpScreen("+91123"), R.id.tvMessage));

        final String phone = "+919876598765";
        final FirebaseUser holder = signIn("tonb.holder@example.com");
        // A second account links the phone through the auth provider alone. It uses a bare
        // Activity, and onCodeSent reads the code from the log, so the database gets no entry for
        // that number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS,
                Robolectric.buildActivity(Activity.class).setup().get(),
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential c) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                    }

                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken t) {
                        holder.updatePhoneNumber(PhoneAuthProvider.getCredential(id, lastCode()));
                    }
                });
        idle();

        // The account that tries to take the held number signs in after the holder's link has
        // finished.
        signIn("tonb.taker@example.com");
        OtpVerificationActivity otp = otpScreen(phone);
        // Sixty-one seconds runs past the sixty-second timeout, which hides the pin field and
        // offers Resend.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(otp.getString(R.string.otp_timeout), text(otp, R.id.tvMessage));
        assertEquals(View.VISIBLE, visibility(otp, R.id.btnResendOtp));
        assertEquals(View.GONE, visibility(otp, R.id.pinView));

        otp.findViewById(R.id.btnResendOtp).performClick();
        idle();
        enterCode(otp, lastCode());
        // The linking fails because another auth account holds the phone, even though the database
        // had no record of it.
        assertEquals("Phone number already in use change your number . ", text(otp, R.id.tvMessage));
        assertNull(nextStarted());
        // A failed link writes no entry under others/phoneNumbers.
        assertNull(read("others/phoneNumbers/" + phone));

        otp.findViewById(R.id.changePhoneNumber).performClick();
        assertTrue(otp.isFinishing());
    }

    // The session under sign-in: values come back unchanged, nothing is stored plain, the login flag,
    // and the activation rule for null and empty.
    @Test
    public void sessionManagerKeepsValuesObscured() {
        // Values are written through one instance and read back through a second one, so they must
        // have been persisted.
        SessionManager session = session();
        session.setUserPhone("+919876500000");
        session.setFcmToken("token-42");
        session.updateNumberOfExpOpened();
        session.updateNumberOfExpOpened();
        session.setNotificationViewed(true);
        SessionManager again = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("+919876500000", again.getUserPhone());
        assertEquals("token-42", again.getFcmToken());
        assertEquals(2, again.getNumberOfExpOpened());
        assertTrue(again.isNotificationViewed());
        // When no standard has been set, getCurrentStandard returns CBS10.
        assertEquals("CBS10", again.getCurrentStandard());

        // Reads the raw obscured preference file as a string. Neither the stored values nor the
        // key name user_phone may appear in it.
        String raw = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.briratia.sparkschoolObscured", 0).getAll().toString();
        assertFalse(raw.contains("9876500000") || raw.contains("token-42") || raw.contains("user_phone"));

        // Activation needs a non-empty code: both an unset code and an empty string count as not
        // activated.
        assertFalse(again.isActivated());
        again.setActivationCode("");
        assertFalse(again.isActivated());
        again.setActivationCode("stored-value");
        assertTrue(again.isActivated());

        // The login flag lives in a separate, plain preference file under the key IsLoggedIn.
        SharedPreferences plain = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.briratia.sparkschool", 0);
        assertFalse(again.checkLogin());
        again.createLoginSession();
        // The session created through `again` is seen through `session`, so the login state is
        // stored in preferences and not in the instance.
        assertTrue(session.checkLogin());
        assertTrue(plain.getBoolean("IsLoggedIn", false));
        again.destroyLoginSession();
        assertFalse(session.checkLogin());
    }
}
