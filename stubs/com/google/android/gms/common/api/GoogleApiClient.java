// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): holds the
// context and the options of the APIs added; an auto-managed client counts as connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    private final Context context;
    private final Map<Api<?>, Object> options;
    private final boolean connected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> options, boolean connected) {
        this.context = context;
        this.options = options;
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Used by the sign-in stand-in to open its chooser. */
    public Context getContext() {
        return context;
    }

    /** Used by the sign-in stand-in: the options the API was added with. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> options = new HashMap<Api<?>, Object>();
        private boolean autoManaged;

        public Builder(Context context) {
            this.context = context;
        }

        /** Services are always available here, so the listener is never called. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, options, autoManaged);
        }
    }
}
