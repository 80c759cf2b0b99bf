/*
 * Runs one auth-key fetch per start. onStartCommand builds the database adapter and the network
 * helper, and loadAuthKey then reads the stored phone and code from "user_info". It queues a
 * request on the shared network, and the request's callback writes the key. The fields are rebuilt
 * on every start, so loadAuthKey depends on that setup having run first. Both callback paths end
 * with stopSelf(startId), so no reply leaves the service running.
 */
package com.zendatro.egazeti.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.KeyItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that fetches the app's auth key for the stored user and keeps it in the
 * default preferences under "authKey". A failed request keeps the key stored before. The service
 * stops itself once the answer is in.
 */
public class AuthKyService extends Service {

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    /**
     * MainActivity starts this with startForegroundService, so it goes to the foreground at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Android versions above N_MR1 (O and later) need a notification channel for a foreground
        // notification. Older versions accept a bare Notification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // The channel id and name are both the class name, so each service gets its own channel.
        // Creating a channel that already exists leaves it as it is, so repeated starts are
        // harmless.
        String NOTIFICATION_CHANNEL_ID = AuthKyService.class.getName();
        String channelName = AuthKyService.class.getName();
        // IMPORTANCE_NONE, together with no badge and no sound, keeps the required foreground
        // notification out of the user's way.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The other services here pass the same Constants.EGAZETI_SERVICES_NOTIFICATION_ID, so
        // they all post under one notification id.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        loadAuthKey("https://news-portal.example/api/v1/get_auth_key.json", startId);
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed. Another fetch needs a fresh start.
        return START_NOT_STICKY;
    }

    private void loadAuthKey(String url, final int startId) {
        String phoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String authCode = databaseAdapter.getStoredUserInfo("code", "user_info");
        JsonObjectRequest request = connect.getSubscriptionTypesOrAuthKey(phoneNumber, authCode, url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    KeyItem keyItem = new KeyItem();
                    keyItem.setAuthKey(result.getString("auth_key"));
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                            .edit().putString("authKey", keyItem.getAuthKey()).apply();
                } catch (JSONException e) {
                    // a reply without a key leaves the stored one
                }
                // stopSelf(startId) stops the service only if no later start has arrived. An
                // overlapping start therefore keeps the service alive until its own request
                // answers.
                stopSelf(startId);
            }

            @Override
            public void onFailure(VolleyError error) {
                stopSelf(startId);
            }
        });
        // Volley retry policy: a 50000 ms initial timeout, up to 5 retries, and the default
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueue(request, "auth_key_request_tag");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding is refused with null.
        return null;
    }
}
