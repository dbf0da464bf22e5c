package com.briratia.sparkschool;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.briratia.sparkschool.features.login.LoginScreen;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.AccountChooserActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the database, auth and Realm stand-ins live for the whole JVM, so each test
 * starts signed out and uses its own account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in through the account chooser, as a user who picked this address would. */
    protected static FirebaseUser signIn(String email) {
        Activity chooser = Robolectric.buildActivity(AccountChooserActivity.class, new Intent()
                .putExtra(AccountChooserActivity.EXTRA_SERVER_CLIENT_ID, "test")
                .putExtra(AccountChooserActivity.EXTRA_REQUEST_EMAIL, true)).setup().get();
        ((EditText) chooser.findViewById(AccountChooserActivity.ID_EMAIL)).setText(email);
        chooser.findViewById(AccountChooserActivity.ID_SIGN_IN).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        String idToken = Auth.GoogleSignInApi.getSignInResultFromIntent(result).getSignInAccount().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** Taps Google sign-in on a new LoginScreen and picks this address in the chooser. */
    protected static LoginScreen googleLogin(String email, boolean back) {
        return googleLogin(email, back, null);
    }

    /** As above; afterChoice runs once the chooser has answered, before LoginScreen reads it. */
    protected static LoginScreen googleLogin(String email, boolean back, Runnable afterChoice) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.googleLogin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(AccountChooserActivity.class, request).setup().get();
        ((EditText) chooser.findViewById(AccountChooserActivity.ID_EMAIL)).setText(email);
        if (back) chooser.onBackPressed();
        else chooser.findViewById(AccountChooserActivity.ID_SIGN_IN).performClick();
        if (afterChoice != null) afterChoice.run();
        shadowOf(login).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        return login;
    }

    /** The value at ref once the database stand-in answers, or null. */
    protected static Object read(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The class of the next activity the app started, or null. */
    protected static Class<?> nextStarted() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }
}
