/*
 * Chooses the first screen once and then finishes, so Back from the chosen screen leaves the app
 * instead of returning here.
 */
package com.briratia.sparkschool.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.login.LoginScreen;

/**
 * Launcher: the home for a signed-in user with a login session, otherwise the sign-in screen.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Firebase user and a stored login session are both needed; if either is missing, the
        // user goes to sign-in.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && new SessionManager(this).checkLogin()) {
            startActivity(new Intent(this, BaseActivity.class));
        } else {
            startActivity(new Intent(this, LoginScreen.class));
        }
        finish();
    }
}
