/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the token is made on the device
 * instead of by Google's servers. The first token is also handed to the app's messaging service
 * (onNewToken), as Firebase does.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = "device-" + UUID.randomUUID();
            Context context = FirebaseApp.getApplicationContextOrNull();
            if (context != null) {
                context.startService(new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName())
                        .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
            }
        }
        return Tasks.forResult(token);
    }
}
