// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in): opens the
// AccountChooserActivity stand-in and reads the account from its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.getContext(), AccountChooserActivity.class)
                .putExtra(AccountChooserActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(AccountChooserActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    /** Null for an intent that did not come from the chooser. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (!data.hasExtra(AccountChooserActivity.EXTRA_STATUS_CODE)) return null;
        Status status = new Status(data.getIntExtra(AccountChooserActivity.EXTRA_STATUS_CODE,
                GoogleSignInStatusCodes.INTERNAL_ERROR));
        GoogleSignInAccount account = status.isSuccess()
                ? new GoogleSignInAccount(data.getStringExtra(AccountChooserActivity.EXTRA_ACCOUNT_ID),
                data.getStringExtra(AccountChooserActivity.EXTRA_ID_TOKEN))
                : null;
        return new GoogleSignInResult(status, account);
    }

    /** The chooser remembers no account between sign-ins, so there is nothing to forget. */
    public void signOut(GoogleApiClient client) {
    }
}
