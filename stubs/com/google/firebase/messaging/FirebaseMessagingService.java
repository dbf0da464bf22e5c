// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. A push is delivered by calling
// onMessageReceived on the service instance; a new token by calling onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This stub gives no binder, unlike Firebase's service, whose onBind returns one.
        return null;
    }
}
