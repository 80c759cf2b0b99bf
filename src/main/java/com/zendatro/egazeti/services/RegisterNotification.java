/*
 * All the work happens in onStartCommand. It reads the stored user, takes the device's ANDROID_ID
 * and queues the token request on the shared network. The callback stores the token and stops the
 * start. The databaseAdapter field is set before the request is built because the success callback
 * uses it later. Every path, whether the early exit or either callback, ends with
 * stopSelf(startId).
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
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.UserItem;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;

import org.json.JSONObject;

/**
 * Foreground service that registers the push token stored in "user_info" (MainActivity stores it
 * just before starting this) with the server, for the stored phone and this device. Once the
 * server accepts it (code 200), the token replaces the one kept in "notification_tracker". The
 * service stops itself once the answer is in, or at once when no user or token is stored.
 */
public class RegisterNotification extends Service {

    MUNDatabaseAdapter databaseAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later need a channel for the foreground notification that a started
        // foreground service must show.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = RegisterNotification.class.getName();
        String channelName = RegisterNotification.class.getName();
        // A silent channel with no badge, named after the class. Creating it again on later starts
        // leaves the existing channel unchanged.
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
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        UserItem storedUserInfo = databaseAdapter.getUserDetails("user_info");
        // Stopping here, before any request, matters because with nothing stored no callback would
        // ever run to end the service.
        if (storedUserInfo == null || storedUserInfo.getNotificationToken() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Declared final so the callback stores exactly the token that was sent.
        final String token = storedUserInfo.getNotificationToken();
        // ANDROID_ID identifies this device to the server, sent alongside the stored phone or
        // email.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        JsonObjectRequest request = new MUNConnect().sendTokenToServer(token, deviceId,
                storedUserInfo.getPhoneOrEmail(), new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // optInt gives 0 when "code" is missing or not a number. Such a reply
                        // stores nothing but still stops the service.
                        if (result.optInt("code") == 200) {
                            // The old entry is removed before the new token is written, so the new
                            // token takes its place rather than sitting beside it.
                            databaseAdapter.deleteOldUUID();
                            databaseAdapter.populateDeviceNotificationToken(token, "notification_tracker");
                        }
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        stopSelf(startId);
                    }
                });
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueue(request, "notification_token_tag");
        // The request keeps running after this method returns; the service lives on until one of
        // the callbacks stops it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding is refused with null.
        return null;
    }
}
