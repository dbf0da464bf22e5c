/*
 * Verifies a phone number by SMS code through Firebase phone auth and sets it on the already
 * signed-in account. Creation reads the number from the intent, builds the verification callbacks
 * and at once requests a code; onCodeSent stores the verification id and resend token and starts a
 * 60-second countdown. A six-digit code the user types, or a credential Firebase completes on its
 * own, goes to updatePhoneNumber, which updates the account's phone and then unlinks the phone
 * provider. Only then does onSuccess write the number to the database, open a login session and
 * move to AddUSN. updateUI switches the screen among six integer states, and failures show an
 * error with a resend option.
 */
package com.briratia.sparkschool.features.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.AddUSN;
import com.briratia.sparkschool.util.Utility;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class OtpVerificationActivity extends Activity
        implements OtpVerificationInterface, View.OnClickListener{

    /**
     * Screen states handed to updateUI; each value decides which of the message, code entry,
     * timer, verify and resend views are shown and how they are coloured.
     */
    private static final int STATE_INITIALIZED = 1;//start of activity
    private static final int STATE_CODE_SENT = 2;// send otp
    private static final int STATE_VERIFY_FAILED = 3;//otp verification failed
    private static final int STATE_VERIFY_SUCCESS = 4;// otp verification success
    private static final int STATE_RESENDOTP = 5;
    private static final int STATE_TIMER_EXPIRED=6;

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private FirebaseAuth mAuth;

    /**
     * Set in onCodeSent and needed with the typed code to build a credential; stays null until a
     * code has been sent.
     */
    private String mVerificationId;
    /**
     * Also stored by onCodeSent and passed back on resend so Firebase sends a fresh code for the
     * same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    /**
     * Refers to this activity itself; onClick routes the change-number action through it.
     */
    private OtpVerificationInterface otpVerificationInterface;
    private TextView tvMessage,tvPhoneNumber;    
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    /**
     * phoneNumber comes from the intent and is used for sending, display, both database writes and
     * the login session.
     */
    private String phoneNumber="",country ="";
    private Button btnVerify;
    private TextView tvTimer,btnResendOtp;
    CountDownTimer countDownTimer;
    /**
     * 60000 ms, matching the 60-second timeout given to verifyPhoneNumber.
     */
    private static final long OTP_MAX_TIME=1000*60;

    private Activity context;

    private Utility utility;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private PhoneAuthProvider phoneAuth;

    private OtpView otpView;
    String TAG="OtpVerificationActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verification);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        // initialization must run first, because initViews sends the code using phoneAuth,
        // mCallbacks and phoneNumber, all set there.
        initialization();
        initViews();
    }

    private  void  initialization(){
        context =this;
        utility = new Utility(this);
        otpVerificationInterface = this;
        mAuth = FirebaseAuth.getInstance();
        phoneAuth= PhoneAuthProvider.getInstance();
        phoneNumber=getIntent().getStringExtra("phone_number");
        country =getIntent().getStringExtra("country");
        // Firebase reports results here; onVerificationCompleted fires when a credential is
        // obtained without typing, such as an automatically read SMS, and takes the same path as a
        // typed code.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                updatePhoneNumber(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);
                // Known message texts become short user messages; any other message is shown as
                // Firebase gave it.
                if(e.getMessage().contains("A network error")){
                    onFailure("Check internet connectivity");
                } else if(e.getMessage().contains("The format of the phone number provided is incorrect")){
                    onFailure("Incorrect number");
                } else{
                    onFailure(e.getMessage());
                }

            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verificationId);
                mVerificationId = verificationId;
                mResendToken = token;
                // Starting the countdown also moves the screen into STATE_CODE_SENT.
                onTimerStart(tvTimer);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
            }
        };
    }

    /**
     * Only visibility, colours, borders and text change; views a case does not touch keep their
     * previous state, e.g. STATE_RESENDOTP sets no text colour, so after a failure the message
     * stays red.
     */
    private void updateUI(int uiState) {
        switch (uiState) {
            case STATE_INITIALIZED: {//STATE_INITIALIZED = 1;//start of activity
                tvMessage.setTextColor(Color.WHITE);
                tvMessage.setText(getString(R.string.otp_verification_initialized));
                tvTimer.setVisibility(View.GONE);
                // Code entry stays hidden until Firebase confirms a code was sent.
                otpView.setVisibility(View.GONE);
                btnVerify.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.GONE);
                break;
            }
            case STATE_CODE_SENT: {// STATE_CODE_SENT = 2;// send otp
                tvMessage.setTextColor(Color.WHITE);
                tvMessage.setText(getString(R.string.otp_send_message));

                btnVerify.setVisibility(View.VISIBLE);
                tvTimer.setVisibility(View.VISIBLE);
                otpView.setVisibility(View.VISIBLE);
                otpView.setEnabled(true);

                otpView.setBorderColor(Color.WHITE);
                otpView.setBorderWidth((int) getResources().getDimension(R.dimen.otp_view_boder_normal));
                btnResendOtp.setVisibility(View.GONE);
                break;
            }
            case STATE_VERIFY_FAILED: {// STATE_VERIFY_FAILED = 3;//otp verification failed
                tvMessage.setTextColor(Color.parseColor("#F44336"));
                tvMessage.setText(getString(R.string.otp_verfication_failed_try_again));

                btnVerify.setVisibility(View.GONE);
                tvTimer.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.VISIBLE);
                // The entry box is disabled but stays visible with a red border, so the rejected
                // code remains in view beside the resend option.
                otpView.setEnabled(false);

                otpView.setBorderColor(Color.parseColor("#F44336"));
                otpView.setBorderWidth((int) getResources().getDimension(R.dimen.otp_view_boder_error));

                break;
            }
            case STATE_VERIFY_SUCCESS: { // STATE_VERIFY_SUCCESS = 4;// otp verification success
                tvMessage.setTextColor(Color.parseColor("#00E676") );
                tvMessage.setText(getString(R.string.otp_verified));

                tvTimer.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.GONE);
                btnVerify.setVisibility(View.GONE);
                otpView.setEnabled(false);

                otpView.setBorderColor(Color.parseColor("#00E676"));
                otpView.setBorderWidth((int) getResources().getDimension(R.dimen.otp_view_boder_error));

                break;
            }
            case STATE_RESENDOTP:{//STATE_RESENDOTP=5

                tvMessage.setText(getString(R.string.otp_verification_resend));
                // Clears the old code so the next one starts from an empty box.
                otpView.setText("");
                tvTimer.setVisibility(View.GONE);
                otpView.setVisibility(View.GONE);
                btnVerify.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.GONE);
                break;
            }
            case STATE_TIMER_EXPIRED:{//STATE_TIMER_EXPIRED=6
                tvMessage.setTextColor(Color.parseColor("#F44336") );
                tvMessage.setText(getString(R.string.otp_timeout));

                btnVerify.setVisibility(View.GONE);
                tvTimer.setVisibility(View.GONE);
                btnResendOtp.setVisibility(View.VISIBLE);
                otpView.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Binds the views and click listeners and shows the number before requesting the first code,
     * since onSendOTP calls updateUI, which touches these views.
     */
    private void initViews(){
        tvTimer=(TextView)findViewById(R.id.tvTimer);
        tvTimer.setVisibility(View.GONE);
        btnResendOtp =(TextView)findViewById(R.id.btnResendOtp);
        btnResendOtp.setVisibility(View.GONE);

        btnVerify=(Button)findViewById(R.id.btnVerify);
        btnResendOtp.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        findViewById(R.id.changePhoneNumber).setOnClickListener(this);
        tvMessage =(TextView)findViewById(R.id.tvMessage);

        otpView=(OtpView)findViewById(R.id.pinView);
        tvPhoneNumber =(TextView) findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(phoneNumber);

        onSendOTP(phoneNumber);
    }



    @Override
    public void onSendOTP(String phone) {
        // Code controls stay hidden until onCodeSent arrives; passing the activity ties the
        // callbacks to this activity's lifecycle.
        updateUI(STATE_INITIALIZED);
        phoneAuth.verifyPhoneNumber(
                phone,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    /**
     * Resend uses the number shown on screen and the token from the latest onCodeSent; the running
     * countdown is cancelled first and a new one starts when the new code is sent.
     */
    @Override
    public void onResendOTP(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        updateUI(STATE_RESENDOTP);
        stopTimer();
        phoneAuth.verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    @Override
    public void onVerifyWithCode(String verificationId, String code) {
        // The countdown stops even when the id or code is null, in which case no credential is
        // built and nothing further happens; the id is null if no code was ever sent.
        stopTimer();
        if(verificationId != null && code != null){
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId,code);
            updatePhoneNumber(credential);
        }
    }

    @Override
    public void onCompleted() {

        // The two writes are chained: first userDetails/<uid>/phone, then
        // others/phoneNumbers/<phone> = uid. Only when both succeed does it create the login
        // session, store the phone, push analytics, open AddUSN and finish. A database error is
        // shown as a failure, which offers resend.
        final FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user nothing is written and the screen stays in its success state.
        if(firebaseUser  !=null){
            FirebaseDatabase database=FirebaseDatabase.getInstance();
            // Account record keyed by the Firebase uid; its phone child is the first write.
            DatabaseReference myRef=database.getReference().child("userDetails").child(firebaseUser.getUid());
            // Second write: a mapping from the number to the uid, e.g.
            // others/phoneNumbers/<number> holding the uid.
            final DatabaseReference phoneNumberRef =database.getReference().child("others/phoneNumbers").child(phoneNumber);

            myRef.child("phone").setValue(phoneNumber, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        phoneNumberRef.setValue(firebaseUser.getUid(), new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    System.out.println("Data saved successfully.");
                                    SessionManager sessionManager = new SessionManager(getApplicationContext());
                                    sessionManager.createLoginSession();
                                    sessionManager.setUserPhone(phoneNumber);

                                    updatePhoneNumberInAnalytics(phoneNumber);

                                    Intent i = new Intent(context, AddUSN.class);
                                    startActivity(i);
                                    // finish removes this screen, so pressing back from AddUSN
                                    // does not return to verification.
                                    finish();
                                } else {
                                    onFailure("Some error has occurred");
                                }
                            }
                        });
                    } else {
                        onFailure("Some error has occurred");
                    }
                }
            });
        }
    }

    /**
     * Pushes the number to the analytics profile under "Phone"; both analytics exceptions are
     * swallowed, so missing metadata or permissions never block the navigation in onCompleted.
     */
    private void updatePhoneNumberInAnalytics(String phoneNumber) {
        try {
            CleverTapAPI cleverTap = CleverTapAPI.getInstance(getApplicationContext());
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Phone", phoneNumber);

            cleverTap.profile.push(profileUpdate);
        } catch (CleverTapMetaDataNotFoundException e) {
        } catch (CleverTapPermissionsNotSatisfied e) {
        }
    }

    /**
     * Runs only after the phone update and the provider unlink have both succeeded; the SMS code
     * is placed in the entry box when the credential carries one.
     */
    @Override
    public void onSuccess(PhoneAuthCredential cred) {
        stopTimer();
        updateUI(STATE_VERIFY_SUCCESS);
        // A null credential still shows success but skips the database writes and navigation.
        if(cred!=null){
            if(cred.getSmsCode() !=null){
                otpView.setText(cred.getSmsCode().trim());
            }
            onCompleted();
        }
    }

    /**
     * If no countdown has been created yet, the timer view is left as it is.
     */
    private void stopTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            tvTimer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String error) {
        // The text is set after updateUI, which would otherwise replace it with the generic
        // failure string; the red styling and the resend button stay.
        updateUI(STATE_VERIFY_FAILED);
        tvMessage.setText(error);

    }

    /**
     * Closes this screen so a different number can be entered; the countdown is cancelled so it
     * cannot update views after finishing.
     */
    @Override
    public void OnNumberChange() {
        stopTimer();
        finish();
    }

    /**
     * Each call builds a new timer that ticks once per second and shows whole seconds left, e.g.
     * 45500 ms shows 45; on expiry the screen switches to STATE_TIMER_EXPIRED, which hides code
     * entry and offers resend.
     */
    @Override
    public void onTimerStart(final TextView textView) {

        updateUI(STATE_CODE_SENT);

        textView.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(OTP_MAX_TIME, 1000) {

            public void onTick(long millisUntilFinished) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                updateUI(STATE_TIMER_EXPIRED);
                textView.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnResendOtp:{
                onResendOTP(tvPhoneNumber.getText().toString(),mResendToken);
                break;
            }
            case R.id.btnVerify:{

                // Only a code of exactly six characters is submitted; "12345", for example, gets
                // an inline error and no network call.
                if(otpView !=null && otpView.getText().toString().length() ==6){
                    onVerifyWithCode(mVerificationId,otpView.getText().toString());
                }else {
                    otpView.setError("invalid otp");
                }
                break;
            }
            case R.id.changePhoneNumber:{
                otpVerificationInterface.OnNumberChange();
                break;
            }
        }
    }

    /**
     * Sets the verified number on the current account, then unlinks the phone provider from it;
     * onSuccess runs only if both succeed. The progress dialog covers the update call and is
     * hidden however it ends.
     */
    private void updatePhoneNumber(final PhoneAuthCredential credential) {
        // Requires a signed-in Firebase user
        if(mAuth.getCurrentUser() != null){
            utility.showProgressDialog();
            mAuth.getCurrentUser().updatePhoneNumber(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            utility.hideProgressDialog();
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success");
                                FirebaseAuth.getInstance().getCurrentUser().unlink(PhoneAuthProvider.PROVIDER_ID)
                                        .addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                if(task.isSuccessful()){
                                                    onSuccess(credential);
                                                }else{
                                                    onFailure("Some error has occurred");
                                                }
                                            }
                                        });

                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                // If sign in fails, display a message to the user.
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                    onFailure(getString(R.string.invalid_otp_code));
                                } else if(task.getException().getMessage().contains("A network error")){
                                    onFailure("Check internet connectivity");
                                }else if(task.getException() instanceof FirebaseAuthUserCollisionException){
                                    onFailure("Phone number already in use change your number . ");
                                }
                                else {
                                    onFailure("Some error has occurred");
                                }

                            }
                        }
                    });
        }else {
            // Shown when no Firebase user is signed in; no update is attempted.
            Snackbar.make(findViewById(android.R.id.content), "Google singin missing", Snackbar.LENGTH_SHORT).show();

        }

    }


    /**
     * With no fragments on the back stack, back asks for confirmation: DISCARD only dismisses the
     * dialog, EXIT cancels the countdown and closes the screen, and the dialog cannot be dismissed
     * any other way.
     */
    @Override
    public void onBackPressed() {
        // Confirm before leaving verification
        if(getFragmentManager().getBackStackEntryCount() ==0){
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage("Verification in progress are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("DISCARD", null)
                    .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            stopTimer();
                            finish();
                        }
                    })
                    .show();
        }else {
            super.onBackPressed();
        }
    }
}
