package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's received push (no registry serves it here): the data map and the
 * optional notification part that FirebaseMessagingService reads from the delivered Intent.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        Bundle n = null;
        if (extras != null) {
            // Every String extra goes into the data map here, where the real class leaves out its
            // reserved google. and gcm. keys.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) data.put(key, (String) value);
            }
            n = extras.getBundle("notification");
        }
        notification = n == null ? null : new Notification(n);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final Bundle values;

        Notification(Bundle values) {
            this.values = values;
        }

        public String getTitle() {
            return values.getString("title");
        }

        public String getBody() {
            return values.getString("body");
        }

        public String getChannelId() {
            return values.getString("channel_id");
        }

        public String getSound() {
            return values.getString("sound");
        }
    }
}
