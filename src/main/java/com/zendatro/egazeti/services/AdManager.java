/*
 * Runs as a background job that reads the stored phone and auth code, posts them to the ads
 * endpoint and blocks until the reply has been handled. The reply callback runs on the main
 * thread, rewrites ads_tbl row by row and broadcasts one of three status strings. onHandleWork
 * returns only after that, so the job stays alive for the whole exchange. onCreate first puts the
 * service in the foreground, using a silent notification channel on Android O and later.
 */
package com.zendatro.egazeti.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background job that fetches the ad units and replaces the rows of "ads_tbl" with them. The
 * outcome is sent on the "adUnitsNotification" local broadcast.
 */
public class AdManager extends JobIntentService {

    /**
     * JobIntentService needs this id to be the same on every enqueue of this class and distinct
     * from other job ids; AudioBookService uses 1060.
     */
    public static final int ADS_JOB_ID = 1090;

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AdManager.class, ADS_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Both fields are set per run, before the request, because the callback reads them later.
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        loadAdsFromServer("https://news-portal.example/api/v1/get_ads.json");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SDK_INT above N_MR1 means API 26 (O) or later, where a foreground notification must have
        // a channel; older versions take an empty Notification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = AdManager.class.getName();
        String channelName = AdManager.class.getName();
        // IMPORTANCE_NONE, with no badge and no sound, keeps the required foreground notification
        // from alerting the user. The channel id and name are both the class name, and calling
        // this again on a later onCreate reuses the existing channel.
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
        // The notification id is shared with the other services, so whichever service is in the
        // foreground posts under that same id.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    /**
     * Old rows are cleared only when the server sent at least one ad unit.
     */
    private void loadAdsFromServer(String url) {
        // Both values are sent as returned, and body() leaves out either one that is null.
        String phoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String authCode = databaseAdapter.getStoredUserInfo("code", "user_info");
        JsonObjectRequest request = connect.getContents(phoneNumber, authCode, "", url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A reply without a "result" array throws here and is reported as "Data
                    // Error", with the table left untouched.
                    JSONArray items = result.getJSONArray("result");
                    if (items.length() > 0) {
                        databaseAdapter.deleteOldData("ads_tbl");
                    }
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject adObject = items.getJSONObject(i);
                        // getInt and getString throw on a missing id, name or unit_code, which
                        // stops the loop. For example, if the third item has no unit_code, the old
                        // rows are already gone, the first two items stay stored, and "Data Error"
                        // is sent. A missing click_counter becomes 0.
                        databaseAdapter.populateAds(adObject.getInt("id"), adObject.getString("name"),
                                adObject.getString("unit_code"), adObject.optInt("click_counter"), "ads_tbl");
                    }
                    sendStatus("Finished");
                } catch (JSONException e) {
                    sendStatus("Data Error");
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                sendStatus("Network Error");
            }
        });
        // Each attempt waits 50000 ms, with up to 5 retries, and Volley's default multiplier of 1
        // doubles the timeout on each retry: 50, 100, 200, 400, 800 and 1600 s. A server that
        // never answers can therefore hold the job for about 52 minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Blocks this worker thread until the main-thread callback has finished, so the table
        // writes and the broadcast are done before onHandleWork returns and the job ends.
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(request, "ads_request_tag");
    }

    /**
     * Delivered only inside this process, to receivers registered for the action with
     * LocalBroadcastManager.
     */
    private void sendStatus(String status) {
        Intent broadcastIntent = new Intent("adUnitsNotification");
        broadcastIntent.putExtra("localNotificationStatus", status);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
    }
}
