// Stand-in for Google's account chooser screen (Google sign-in, Google Play services): the user
// types an email address, optionally a name, and taps "Sign in". The result intent carries the
// status code, the account id (derived from the email) and, when asked for, an id token:
// base64url JSON with "sub", "email" (when asked for), "name" and "aud".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

public class AccountChooserActivity extends Activity {

    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public static final int ID_EMAIL = 0x0acc0001;
    public static final int ID_NAME = 0x0acc0002;
    public static final int ID_SIGN_IN = 0x0acc0003;

    private EditText etEmail;
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Choose an account\nto continue to " + getApplicationInfo().loadLabel(getPackageManager()));
        layout.addView(title);

        etEmail = new EditText(this);
        etEmail.setId(ID_EMAIL);
        etEmail.setHint("Email");
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(etEmail);

        etName = new EditText(this);
        etName.setId(ID_NAME);
        etName.setHint("Name (optional)");
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(etName);

        Button btnSignIn = new Button(this);
        btnSignIn.setId(ID_SIGN_IN);
        btnSignIn.setText("Sign in");
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(btnSignIn);

        setContentView(layout);
    }

    private void signIn() {
        String email = etEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Enter a valid email address.");
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.NETWORK_ERROR));
            finish();
            return;
        }
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) name = email.substring(0, email.indexOf('@'));
        String id = accountId(email);

        Intent data = new Intent()
                .putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SUCCESS)
                .putExtra(EXTRA_ACCOUNT_ID, id);
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (clientId != null) {
            JsonObject claims = new JsonObject();
            claims.addProperty("sub", id);
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) claims.addProperty("email", email);
            claims.addProperty("name", name);
            claims.addProperty("aud", clientId);
            data.putExtra(EXTRA_ID_TOKEN, Base64.encodeToString(claims.toString().getBytes(Charset.forName("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** The same address (any case) always gives the same numeric account id. */
    private static String accountId(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.US).getBytes(Charset.forName("UTF-8")));
            return new BigInteger(1, Arrays.copyOf(hash, 8)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        finish();
    }
}
