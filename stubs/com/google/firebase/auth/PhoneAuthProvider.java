// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase phone auth): instead of an
// SMS, each fresh 6-digit code is written to the log ("SMS to <number>: code <code>", tag
// PhoneAuthProvider), and the callbacks are answered on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** verificationId to {phone number, code} for every code sent. */
    private static final Map<String, String[]> sentCodes = new HashMap<String, String[]>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number the credential's code was sent to, or null when the id or code is wrong. */
    static String verifiedNumber(PhoneAuthCredential credential) {
        String[] sent = sentCodes.get(credential.verificationId);
        return sent != null && sent[1].equals(credential.getSmsCode()) ? sent[0] : null;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Every request, with or without the token, sends a new code under a new verification id. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        // Only the online check can fail here before a code is sent; a failure is delivered later
        // on the main thread, as the other callbacks are.
        if (!FirebaseAuth.isOnline()) {
            failLater(activity, callbacks, new FirebaseException(
                    "A network error (such as timeout, interrupted connection or unreachable host) has occurred."));
            return;
        }
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            failLater(activity, callbacks, new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect. Please enter the phone number "
                            + "in a format that can be parsed into E.164 format. E.164 phone numbers are "
                            + "written in the format [+][country code][subscriber number including area code]."));
            return;
        }
        final String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        sentCodes.put(verificationId, new String[]{phoneNumber, code});
        Log.i(TAG, "SMS to " + phoneNumber + ": code " + code);
        Handler main = new Handler(Looper.getMainLooper());
        // This stub never calls onVerificationCompleted, so the user must always type the code.
        // Firebase calls it on instant verification or when the SMS is read automatically.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        // The timeout is used exactly as given. Firebase allows at most two minutes for
        // auto-retrieval.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }

    private static void failLater(final Activity activity, final OnVerificationStateChangedCallbacks callbacks,
                                  final FirebaseException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) callbacks.onVerificationFailed(e);
            }
        });
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
