// Stand-in for push messaging's RemoteMessage (com.google.firebase.messaging; the push service can't
// be had here): a message made of a data map and, for a notification message, its notification part.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** A data message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = new HashMap<>(data);
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final Uri imageUrl;

        public Notification(Uri imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
