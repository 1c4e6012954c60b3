package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's entry point (no registry serves it here). The process
 * holds one registration token: made on first request, replaced when FirebaseMessagingService
 * receives ACTION_NEW_TOKEN.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            // A random UUID made locally, unlike Firebase's server-issued token.
            if (token == null) token = UUID.randomUUID().toString();
            return Tasks.forResult(token);
        }
    }

    static void setToken(String newToken) {
        token = newToken;
    }
}
