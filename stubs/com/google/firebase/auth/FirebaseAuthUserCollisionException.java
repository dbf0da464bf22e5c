// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase Auth):
// the credential already belongs to another user.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
