/*
 * Stand-in for Firebase's FirebaseApp. The real Firebase needs Google's servers to hand out a
 * messaging token, which leaves the launch stuck here. This one only keeps the application
 * context for the messaging stand-in.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /** The context given to initializeApp, or null before it is called. */
    public static Context getApplicationContextOrNull() {
        return instance == null ? null : instance.context;
    }
}
