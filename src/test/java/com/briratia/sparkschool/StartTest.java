/*
 * Checks where SplashScreen sends a user. It goes to LoginScreen unless the SessionManager login
 * session exists, and to BaseActivity once it does.
 */
package com.briratia.sparkschool;

import com.briratia.sparkschool.base.BaseActivity;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.SplashScreen;
import com.briratia.sparkschool.features.login.LoginScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void signedOutUserGoesToSignIn() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(LoginScreen.class, nextStarted());
    }

    @Test
    public void signedInUserWithSessionGoesHomeAndWithoutOneToSignIn() throws Exception {
        // An account signed in without createLoginSession still lands on LoginScreen. Only the
        // session flag set below makes the splash choose BaseActivity.
        signIn("start@example.com");
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(LoginScreen.class, nextStarted());

        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(BaseActivity.class, nextStarted());
    }
}
