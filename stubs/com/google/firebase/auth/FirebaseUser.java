// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication): a signed-in user
// with an id token on demand and an optional linked phone number.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    /** Phone number linked through updatePhoneNumber, null when none. */
    private String phoneNumber;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The chooser gives accounts no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    /**
     * A fresh token each call: base64url JSON with "user_id", "email", "iat" and "jti". A forced
     * refresh asks the auth server, so it fails without a connection.
     */
    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh && !FirebaseAuth.isOnline()) {
            return FirebaseAuth.complete(null, new FirebaseException(
                    "A network error (such as timeout, interrupted connection or unreachable host) has occurred."));
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("user_id", uid);
        claims.addProperty("email", email);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("jti", UUID.randomUUID().toString());
        String token = Base64.encodeToString(claims.toString().getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return FirebaseAuth.complete(new GetTokenResult(token), null);
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.verifiedNumber(credential);
        if (phone == null) {
            return FirebaseAuth.complete(null, new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid. "
                            + "Please resend the verification code sms and be sure use the verification "
                            + "code provided by the user."));
        }
        for (FirebaseUser other : FirebaseAuth.users.values()) {
            if (other != this && phone.equals(other.phoneNumber)) {
                return FirebaseAuth.complete(null, new FirebaseAuthUserCollisionException(
                        "This credential is already associated with a different user account."));
            }
        }
        phoneNumber = phone;
        return FirebaseAuth.complete(null, null);
    }

    public Task<AuthResult> unlink(String provider) {
        if (PhoneAuthProvider.PROVIDER_ID.equals(provider) && phoneNumber != null) {
            phoneNumber = null;
            return FirebaseAuth.complete(new AuthResult(this), null);
        }
        return FirebaseAuth.complete(null,
                new FirebaseException("User was not linked to an account with the given provider."));
    }
}
