// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth): what signs a user in.
package com.google.firebase.auth;

public class AuthCredential {

    /** Google id token from the account chooser, or null. */
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
