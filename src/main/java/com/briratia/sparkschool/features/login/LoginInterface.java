/*
 * Callback for login outcomes: a signed-in Firebase user, or an error message.
 */
package com.briratia.sparkschool.features.login;

import com.google.firebase.auth.FirebaseUser;

public interface LoginInterface {
    void onSuccess(FirebaseUser firebaseUser);

    void onFailure(String message);
}
