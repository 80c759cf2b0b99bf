/*
 * Looks up the device's public IP address and saves it. onCreate puts the service in the
 * foreground with a silent notification on the shared notification id. Each work item then sends
 * one GET to checkip.amazonaws.com and writes the plain-text reply to the default
 * SharedPreferences under "userPrefAdd".
 */
package com.zendatro.egazeti.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.utilities.Constants;

public class IPAddressService extends JobIntentService {

    /**
     * Job id for JobIntentService; it must stay the same for every enqueue of this class and
     * differ from the 1040 and 1021 of the other services.
     */
    public static final int IP_ADDRESS_JOB_ID = 1082;

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context,
                IPAddressService.class, IP_ADDRESS_JOB_ID, work);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        String url = "https://checkip.amazonaws.com/";
        loadIpAddress(url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // API 26 and later start through a notification channel; earlier releases start in the
        // foreground with an empty Notification.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
            startMyOwnForeground();
        }
        else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // Channel id and name are both the fully qualified class name, so this channel is separate
        // from the main-screen and newspaper channels.
        String NOTIFICATION_CHANNEL_ID = IPAddressService.class.getName();
        String channelName = IPAddressService.class.getName();
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null,null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);

    }

    private void loadIpAddress(String url) {
        // No retry policy is set, so Volley's default applies. A failed lookup is ignored, and any
        // address saved earlier stays in place.
        StringRequest ipAddressRequest = new StringRequest(Request.Method.GET,
                url,
                response -> {
                    // The body is stored exactly as received, with no trimming or format check;
                    // apply writes it to disk asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                            .edit().putString("userPrefAdd", response).apply();
                },
                error -> {
                    // do nothing with this
                });
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(ipAddressRequest, "ip_add_req_tag");
    }
}
