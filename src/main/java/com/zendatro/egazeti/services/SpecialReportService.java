/*
 * onHandleWork sets up the database adapter and network helper. loadGridItemsFromServer then sends
 * the stored phone, code and latest stored date, and hands the reply to handlePublications.
 * handlePublications maps each JSON item to a CategoryItem and inserts it only when its id is new.
 * Each reply ends in exactly one sendStatus call: "Finished" after parsing, "Data Error" on a JSON
 * problem, or "Network Error" on a Volley failure.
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
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background job that fetches the special reports (provider 2733) and adds new ones to
 * "special_report", keeping the table within Constants.ALLOWED_MAX_DB_ITEMS rows. The outcome is
 * sent on the "notificationSpecialReports" local broadcast.
 */
public class SpecialReportService extends JobIntentService {

    /**
     * Job id for JobIntentService; enqueueWork must always pass this same id for this class.
     */
    public static final int SPECIAL_REPORT_JOB_ID = 1050;

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    /**
     * Entry point for callers. The intent is queued and later handed to onHandleWork on a
     * background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SpecialReportService.class, SPECIAL_REPORT_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The fields are filled here on each job, before loadGridItemsFromServer and the callbacks
        // read them.
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        loadGridItemsFromServer("https://publisher.example/api/v5/get_special_reports.json");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later need a channel for the foreground notification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = SpecialReportService.class.getName();
        String channelName = SpecialReportService.class.getName();
        // A silent channel with no badge, named after the class. Creating it again on later jobs
        // leaves it unchanged.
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

    /**
     * Sends the stored credentials with the newest publication date already in "special_report".
     */
    private void loadGridItemsFromServer(String url) {
        String phoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String authCode = databaseAdapter.getStoredUserInfo("code", "user_info");
        String lastPublicationDate = databaseAdapter.getLatestPublicationDate("special_report");
        JsonObjectRequest getContentRequest = connect.getContents(phoneNumber, authCode,
                lastPublicationDate, url, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // A reply with no "result" array throws before any row is written. A
                            // bad item partway through leaves the rows inserted before it in place
                            // and still reports "Data Error".
                            handlePublications(result.getJSONArray("result"));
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
        // Volley may store this response in its cache and answer a repeat request from there.
        getContentRequest.setShouldCache(true);
        // Volley retry policy: a 50000 ms initial timeout, up to 5 retries, and the default
        // backoff multiplier.
        getContentRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(getContentRequest, "special_reports_request_tag");
    }

    /**
     * Items whose id is already stored are skipped; at the cap the oldest row goes before each
     * insert.
     */
    private void handlePublications(JSONArray publicationsArray) throws JSONException {
        // The loop walks from the last element to the first, so element 0 of the reply is checked
        // and inserted last.
        for (int i = publicationsArray.length() - 1; i >= 0; i--) {
            JSONObject contentObject = publicationsArray.getJSONObject(i);
            CategoryItem item = new CategoryItem();
            // optString fields become "" when absent. The getInt and getString fields below
            // (price, id, user_id, the five star counts and language) throw JSONException instead,
            // which ends the loop.
            item.setTitle(contentObject.optString("title"));
            item.setFrontCoverURL(contentObject.optString("cover_photo_url"));
            item.setBackCoverURL(contentObject.optString("back_cover_photo_url"));
            // The grid image reuses the front cover URL, so both hold the same value.
            item.setImage(contentObject.optString("cover_photo_url"));
            item.setDate(contentObject.optString("created_at"));
            item.setPublicationDate(contentObject.optString("publication_date"));
            // The price is stored as text; for example, 1500 in the reply becomes "1500".
            item.setPrice(String.valueOf(contentObject.getInt("price")));
            item.setPdfContentURL(contentObject.optString("pdf_content_url"));
            item.setItemId(contentObject.getInt("id"));
            item.setProviderId(contentObject.getInt("user_id"));
            item.setPublicationName(contentObject.optString("pdf_content_file_name"));
            item.setOneStar(contentObject.getInt("star_one"));
            item.setTwoStar(contentObject.getInt("star_two"));
            item.setThreeStar(contentObject.getInt("star_three"));
            item.setFourStar(contentObject.getInt("star_four"));
            item.setFiveStar(contentObject.getInt("star_five"));
            item.setLanguage(contentObject.getString("language"));

            // Duplicates are checked by id in "special_report", so an item sent again in a later
            // reply is skipped rather than stored twice.
            if (!databaseAdapter.checkIPublicationExistsInDB(String.valueOf(item.getItemId()), "special_report")) {
                // At the cap, one row is deleted and one inserted, so the count stays at
                // ALLOWED_MAX_DB_ITEMS. Below the cap, the count simply grows by one. For example,
                // with a cap of 3 and 3 rows, a new item still leaves 3 rows.
                if (databaseAdapter.getTotaRowsInTable("special_report") >= Constants.ALLOWED_MAX_DB_ITEMS) {
                    databaseAdapter.deleteLastOldDataFromTable("special_report");
                }
                databaseAdapter.inserContentToDB("Magazeti", item, "special_report");
            }
        }
    }

    /**
     * Every outcome goes out on the "notificationSpecialReports" action, with the status text
     * under the "localNotificationStatus" extra.
     */
    private void sendStatus(String status) {
        Intent broadcastIntent = new Intent("notificationSpecialReports");
        broadcastIntent.putExtra("localNotificationStatus", status);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
    }
}
