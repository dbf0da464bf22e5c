// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication): signs in the
// Google account named by the id token that the account chooser stand-in issues. Users are kept
// in memory for the life of the process; the same account always gets the same uid.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Every user signed in so far, by uid. */
    static final Map<String, FirebaseUser> users = new HashMap<String, FirebaseUser>();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The Google id token is base64url JSON with the account's "sub", "email" and "name". */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JsonObject claims = null;
        try {
            claims = JsonParser.parseString(new String(Base64.decode(credential.idToken,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.forName("UTF-8")))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            // not a token from the chooser
        }
        if (claims == null || !claims.has("sub")) {
            return complete(null, new FirebaseAuthInvalidCredentialsException(
                    "The supplied auth credential is malformed or has expired."));
        }
        String uid = sha256Hex("uid:" + claims.get("sub").getAsString()).substring(0, 28);
        FirebaseUser user = users.get(uid);
        if (user == null) {
            user = new FirebaseUser(uid, text(claims, "name"), text(claims, "email"));
            users.put(uid, user);
        }
        currentUser = user;
        return complete(new AuthResult(user), null);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : null;
    }

    static String sha256Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(Charset.forName("UTF-8")))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the device has a connection, as the auth server calls need one. */
    static boolean isOnline() {
        Context app = ActivityThread.currentApplication();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** A task that finishes on the main thread, later, like a call to the auth server. */
    static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<T>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    source.setResult(result);
                } else {
                    source.setException(error);
                }
            }
        });
        return source.getTask();
    }
}
