// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes (Google sign-in);
// NETWORK_ERROR comes from the real CommonStatusCodes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {

    /** The user left the chooser without picking an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
