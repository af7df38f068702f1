/*
 * Receives Firebase Cloud Messaging token refreshes and logs the new token to both the platform
 * log and the library log.
 */
package com.solvalor.barcelona.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class BarcelonaInstanceIdService extends FirebaseMessagingService {

    /**
     * Caps the tag at 23 characters, the length older Android releases allow for log tags.
     */
    private static final String TAG = BarcelonaInstanceIdService.class.getSimpleName().substring(0, Math.min(23, BarcelonaInstanceIdService.class.getSimpleName().length()));

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String message = "Refreshed token: " + token;
        Log.d(TAG, message);
        com.welvotec.library.logging.Log.d("%s", message);
    }
}
