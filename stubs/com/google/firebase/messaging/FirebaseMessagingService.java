// Stand-in for push messaging's FirebaseMessagingService (com.google.firebase.messaging; the push
// service can't be had here). Messages come by starting the service: every string extra of the
// start intent becomes a data entry of a RemoteMessage, which onMessageReceived gets on a worker
// thread (as with the real service, it may use the network); the service stops once all are handled.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    private int running;

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        final RemoteMessage message = new RemoteMessage(data);
        synchronized (this) {
            running++;
        }
        new Thread(() -> {
            try {
                onMessageReceived(message);
            } finally {
                synchronized (this) {
                    if (--running == 0) {
                        stopSelf();
                    }
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
