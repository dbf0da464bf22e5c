/*
 * Callbacks the OTP screen uses to drive phone verification: sending and resending a code,
 * verifying a typed code, reporting success or failure, starting the countdown and leaving to
 * change the number.
 */
package com.briratia.sparkschool.features.otp;

import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

public interface OtpVerificationInterface  {
    public void onSendOTP(String phoneNumber);
    public void onResendOTP(String phoneNumber, PhoneAuthProvider.ForceResendingToken token);
    public void onVerifyWithCode(String verificationId,String code);
    public void onCompleted();
    public void onSuccess(PhoneAuthCredential cred);
    public void onFailure(String error);
    public void OnNumberChange();
    public void  onTimerStart(TextView textView);
}
