/*
 * Runs Google sign-in, signs into Firebase with the returned ID token, then creates or updates the
 * user's record under userDetails/<uid> for this app's code before routing on. A click calls
 * signIn, onActivityResult passes a successful account to firebaseAuthWithGoogle, and every
 * outcome reaches onSuccess or onFailure through loginInterface, which is this activity. onSuccess
 * reads the record once and creates or patches it. checkActivatedOrNot then refreshes the token,
 * re-reads the record and stores the user type and activation key in SessionManager. Finally it
 * pushes a CleverTap profile, and proceed opens the splash or phone-number screen.
 */
package com.briratia.sparkschool.features.login;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.AppDetail;
import com.briratia.sparkschool.data.model.UserDetailsModel;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.SplashScreen;
import com.briratia.sparkschool.features.otp.PhoneNumberActivity;
import com.briratia.sparkschool.util.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Signs the user in with Google, authenticates with Firebase and registers the user for this app.
 */
public class LoginScreen extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, LoginInterface {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code that pairs the intent started in signIn with the check in onActivityResult; any
     * other code there is reported as a generic failure.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private AlertDialog alertDialog;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shows the progress dialog when Firebase auth starts; onFailure, proceed, onStop and the
     * database cancel handlers hide it.
     */
    private Utility utility;
    private SessionManager sessionManager;
    private android.app.AlertDialog.Builder dialogBuilder;
    /**
     * Always this activity, assigned in onCreate, so the async callbacks report outcomes through
     * onSuccess and onFailure.
     */
    private LoginInterface loginInterface;
    /**
     * Used as the user type part of a new AppDetail, so first-time entries start as "GENERAL";
     * checkActivatedOrNot later replaces it with the stored user type.
     */
    String publication = "GENERAL";
    String activationStatus = "No";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Persistence has to be switched on before the database instance is used for anything
            // else, so this runs first in onCreate; with it on, the reads and writes below also go
            // through the on-disk cache.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (DatabaseException e) {
            // The database is already in use in this process (a recreated or returning login),
            // so the setting made before that use stays.
        }
        setContentView(R.layout.login_activity_layout);
        utility = new Utility(this);
        loginInterface = this;
        updateNotificationChannel();
        // Set click listeners
        findViewById(R.id.googleLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mAuth = FirebaseAuth.getInstance();
        sessionManager = new SessionManager(this);
        // Cleared each time this screen is created, so the flag starts false for the login that
        // follows.
        sessionManager.setActivationCheckedOnce(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent or an unrelated request code falls through to the generic failure message,
        // which also hides the dialog.
        if (requestCode == RC_SIGN_IN && data != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            if (result != null) {
                if (result.isSuccess()) {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseAuthWithGoogle(account);
                } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.NETWORK_ERROR) {
                    loginInterface.onFailure("NETWORK ERROR CONNECT TO INTERNET");
                } else {
                    // Google Sign In failed
                    loginInterface.onFailure(result.getStatus().getStatusMessage());
                }
            } else
                loginInterface.onFailure("Some error occurred");
        } else
            loginInterface.onFailure("Some error occurred");
    }

    /**
     * Trades the Google account's ID token for a Firebase credential. The token is present because
     * the sign-in options built in onCreate request it with the default web client id. The access
     * token is passed as null, which this provider accepts when an ID token is given.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // Shown only once an account is chosen, so the dialog covers the Firebase and database
        // steps that follow.
        utility.showProgressDialog();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            loginInterface.onSuccess(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            loginInterface.onFailure(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Receives unresolvable connection failures from the client built with enableAutoManage in
     * onCreate; it only shows a toast and leaves the login button usable.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    private void signIn() {
        // Signing out first clears the remembered account, so the intent below shows the account
        // picker on every click instead of silently reusing the last choice.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
        Log.d("Loginscreen", "In sign in");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Looks up userDetails/<uid> once. An existing record gets this app's entry added if it has
     * none, and a missing record is created with a one-entry app map. Both branches go on to
     * checkActivatedOrNot, and the four per-app fields are then written either way.
     */
    @Override
    public void onSuccess(final FirebaseUser firebaseUser) {
        Log.d("Loginscreen", "In onsuccess");
        // Runs its own single read of the contact node; the login flow below does not wait for it.
        setWhatsAppNumber();
        // Reference to this user's details
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // All per-user data sits under userDetails keyed by the Firebase uid; checkActivatedOrNot
        // reads the same path again.
        final DatabaseReference myRef = database.getReference().child("userDetails").child(firebaseUser.getUid());
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d("Loginscreen", "In onsuccess old user");
                    UserDetailsModel userDetailsModel = dataSnapshot.getValue(UserDetailsModel.class);
                    // Any exception here, including a record with no app map, is only printed; the
                    // flow still goes on to checkActivatedOrNot.
                    try {
                        if (userDetailsModel.getListOfApps().get(getResources().
                                getString(R.string.app_code)) == null) {
                            // The entry is written only when this app code has none yet, so an
                            // existing user type and activation key are not overwritten.
                            myRef.child("listOfApps").
                                    child(getResources().
                                            getString(R.string.app_code)).
                                    setValue(new AppDetail(publication, getApplicationName(getApplicationContext())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    checkActivatedOrNot(firebaseUser, userDetailsModel);
                } else {
                    // User doesn't exist create a new account
                    Log.d("Loginscreen", "In onsuccess new user");
                    Map<String, AppDetail> list = new HashMap<String, AppDetail>();
                    list.put(getResources().getString(R.string.app_code), new AppDetail(publication, getApplicationName(getApplicationContext())));
                    UserDetailsModel userDetailsModel = new UserDetailsModel(firebaseUser.getDisplayName(), firebaseUser.getEmail(), "", list);
                    // setValue replaces the whole node at userDetails/<uid>; that only happens
                    // when the snapshot showed no record.
                    myRef.setValue(userDetailsModel);
                    checkActivatedOrNot(firebaseUser, userDetailsModel);
                }
                // These four writes run for new and old users on every login and overwrite earlier
                // values: appOpenedCount goes back to 1, and installedOn becomes the current time
                // as Date.toString in the device's default time zone. They are issued right after
                // checkActivatedOrNot starts, and its token refresh and re-read finish later in
                // callbacks.
                myRef.child("listOfApps").child(getResources().getString(R.string.app_code)).child("fcmToken").setValue(sessionManager.getFcmToken());
                myRef.child("listOfApps").child(getResources().getString(R.string.app_code)).child("appVersion").setValue("1.2");
                myRef.child("listOfApps").child(getResources().getString(R.string.app_code)).child("installedOn").setValue(Calendar.getInstance().getTime().toString());
                myRef.child("listOfApps").child(getResources().getString(R.string.app_code)).child("appOpenedCount").setValue(1);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only hides the dialog; no message is shown and the user stays
                // on this screen.
                utility.hideProgressDialog();
            }
        });
    }


    private void SetActivationKeyForPromotion(final DatabaseReference userDataRef) {
        // Cloud flag that grants free activation for promotions
        FirebaseDatabase databaseOther = FirebaseDatabase.getInstance();
        final DatabaseReference otherRef = databaseOther.getReference().child("others").child("cloudVariables").child("allowSparkFree");
        otherRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getValue().toString().equals("1")) {
                        userDataRef.child("listOfApps").child(getResources().getString(R.string.app_code)).child("activationKey").setValue("Free For Promotion");
                        Log.d("Loginscreen status", dataSnapshot.getValue().toString());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                utility.hideProgressDialog();
            }
        });

    }

    /**
     * On API 26 and later, creates a high-importance channel named "General" with the id from
     * resources; earlier versions have no channels, so nothing is done. CleverTap setup errors are
     * printed and ignored.
     */
    private void updateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getString(R.string.coupon_channel);
            CharSequence name = "General";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            try {
                CleverTapAPI.getInstance(getApplicationContext());
                CleverTapAPI.createNotificationChannel(getApplicationContext(), id, name, "Your Channel Description", importance, true);
            } catch (CleverTapMetaDataNotFoundException e) {
                e.printStackTrace();
            } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
                cleverTapPermissionsNotSatisfied.printStackTrace();
            }
        }
    }

    /**
     * Forces a token refresh, then re-reads the user record and copies this app's user type and
     * activation key into SessionManager before pushing analytics and moving on through proceed. A
     * record missing after the refresh is reported as a generic failure, and a failed refresh
     * reports the exception's message.
     */
    private void checkActivatedOrNot(final FirebaseUser firebaseUser, final UserDetailsModel userDetailsModel1) {
        Log.d("Loginscreen", "In checkactivatedornot");
        firebaseUser.getToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            task.getResult().getToken();
                            // Re-read this user's details after the token refresh
                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            final DatabaseReference myRef = database.getReference().child("userDetails").child(firebaseUser.getUid());
                            Log.d("Loginscreen", "In checkactivatedornot level 2");
                            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        UserDetailsModel userDetailsModel = dataSnapshot.getValue(UserDetailsModel.class);
                                        // Overwrites the publication field with the stored user
                                        // type, replacing the "GENERAL" seed used by the new-user
                                        // path.
                                        publication = userDetailsModel.getListOfApps().get(getResources().getString(R.string.app_code)).getUserType();
                                        sessionManager.setUserType(publication);
                                        String activationKey = userDetailsModel.getListOfApps().get(getResources().getString(R.string.app_code)).getActivationKey();
                                        Log.d("Loginscreen", "publication is" + publication);
                                        Log.d("Loginscreen", "activation key present " + (activationKey != null));
                                        // IS_PREMIUM_MEMBER is only ever set to true here; without
                                        // a key the static flag keeps whatever value it already
                                        // had, and the stored activation code is left unchanged.
                                        if (activationKey != null) {
                                            sessionManager.setActivationCode(activationKey);
                                            Utility.IS_PREMIUM_MEMBER = true;
                                        }

                                        updateUserDataAnalytics(firebaseUser, userDetailsModel);
                                        proceed(userDetailsModel);
                                    } else {
                                        loginInterface.onFailure("Some error occurred");
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    utility.hideProgressDialog();
                                }
                            });
                        } else {
                            loginInterface.onFailure(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Routes on the stored phone. A non-empty phone creates the login session and opens
     * SplashScreen; otherwise PhoneNumberActivity opens with no login session created. finish
     * removes this screen in both cases, so back does not return to it.
     */
    private void proceed(UserDetailsModel userDetailsModel) {
        Log.d("Loginscreen", "In proceed");
        utility.hideProgressDialog();

        if (userDetailsModel.getPhone() != null && userDetailsModel.getPhone().length() > 0) {
            sessionManager.createLoginSession();
            startActivity(new Intent(LoginScreen.this, SplashScreen.class));
            finish();
        } else {
            Log.d("Loginscreen", "In phone activity");
            startActivity(new Intent(LoginScreen.this, PhoneNumberActivity.class));
            finish();
        }


    }


    /**
     * Builds a CleverTap profile map from the Firebase user and the record, then pushes it. Photo
     * is built by string concatenation, so a user with no photo URL gets the text "null". UserType
     * is "Premium" when this app's activation key is non-empty and "Freemium" otherwise. Phone is
     * added only when non-empty, and CleverTap setup exceptions are swallowed with nothing pushed.
     */
    private void updateUserDataAnalytics(FirebaseUser firebaseUser, UserDetailsModel userDetailsModel) {
        if (firebaseUser != null) {
            try {
                CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                profileUpdate.put("Name", firebaseUser.getDisplayName());
                profileUpdate.put("Identity", firebaseUser.getUid());
                profileUpdate.put("Email", firebaseUser.getEmail());
                profileUpdate.put("Photo", firebaseUser.getPhotoUrl() + "");
                profileUpdate.put("Tz", TimeZone.getDefault().getID());

                if (userDetailsModel != null && userDetailsModel.getPhone() != null && userDetailsModel.getPhone().length() > 0)
                    profileUpdate.put("Phone", userDetailsModel.getPhone());
                if (userDetailsModel.getListOfApps().get(getResources().getString(R.string.app_code)) != null) {
                    profileUpdate.put("Publisher", userDetailsModel.getListOfApps().get(getResources().getString(R.string.app_code)).getUserType());
                    profileUpdate.put("UserType", userDetailsModel.getListOfApps().get(getResources().getString(R.string.app_code)).getActivationKey() != null && userDetailsModel.getListOfApps().get(getResources().getString(R.string.app_code)).getActivationKey().length() > 0 ? "Premium" : "Freemium");
                }
                profileUpdate.put("FactOfTheDay", true);
                cleverTapDefaultInstance.profile.push(profileUpdate);

            } catch (CleverTapMetaDataNotFoundException e) {
            } catch (CleverTapPermissionsNotSatisfied e) {
            }
        }
    }

    /**
     * Shows the message only when it is non-empty, so null or empty messages from sign-in results
     * just hide the dialog; the user stays here and can try again.
     */
    @Override
    public void onFailure(String message) {
        if (message != null && message.length() > 0)
            Toast.makeText(LoginScreen.this, message, Toast.LENGTH_SHORT).show();
        utility.hideProgressDialog();
    }

    /**
     * Hiding the dialog on stop keeps it from outliving the visible activity, including after
     * proceed calls finish.
     */
    @Override
    protected void onStop() {
        super.onStop();
        utility.hideProgressDialog();
    }

    /**
     * Not calling super means the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
        // Stay here
    }

    /**
     * Returns the application label from the manifest, resolved through the package manager; it is
     * stored as the app name in each AppDetail.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Reads others/contactUs once and stores its whatsApp child in SessionManager. An empty or
     * missing value is stored as an empty string, and the llWhatsApp view in this layout is
     * hidden. Nothing is read when Firebase has no current user.
     */
    private void setWhatsAppNumber() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            final DatabaseReference phoneNumberRef = firebaseDatabase.getReference().child("others/contactUs");
            phoneNumberRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing node leaves the stored contact and the view unchanged, and a
                    // cancelled read is ignored the same way.
                    if (dataSnapshot.exists()) {
                        try {
                            String whatsAppNumber = dataSnapshot.child("whatsApp").getValue(String.class);
                            if (whatsAppNumber != null && whatsAppNumber.length() > 0) {
                                sessionManager.setContactWhatsapp(whatsAppNumber);
                            } else {
                                sessionManager.setContactWhatsapp("");
                                findViewById(R.id.llWhatsApp).setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Any exception while reading or storing the value is printed and
                            // ignored.
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }
}
