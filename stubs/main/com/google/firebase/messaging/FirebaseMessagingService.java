/*
 * Stand-in for Firebase Cloud Messaging's service base class (not on Maven Central). Nothing
 * delivers tokens or messages here; a test starts the service and calls onNewToken itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
