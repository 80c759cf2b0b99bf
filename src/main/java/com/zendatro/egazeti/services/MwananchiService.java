/*
 * Keeps the local "publication_mwananchi" table up to date with the newspaper list from the
 * server. onCreate starts the silent foreground notification, and onHandleWork creates the adapter
 * and connector. loadGridItemsFromServer then sends the stored phone and code together with the
 * newest stored publication date. On success, handlePublications adds each publication whose id is
 * not yet stored, evicting one row per insert once the table holds Constants.ALLOWED_MAX_DB_ITEMS
 * rows. Outcomes are broadcast locally on "notificationMwananchiNewspapers" as "Finished", "Data
 * Error" or "Network Error" under "localNotificationStatus".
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

public class MwananchiService extends JobIntentService {

    /**
     * Job id for JobIntentService; it must stay the same for every enqueue of this class and
     * differ from 1040 and 1082.
     */
    public static final int NEWSPAPER_JOB_ID = 1021;

    /**
     * Set at the start of each onHandleWork; loadGridItemsFromServer and handlePublications depend
     * on them, so they must not run before it.
     */
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context,
                MwananchiService.class, NEWSPAPER_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        // The Intent's extras are not read, so every enqueue performs the same fetch.
        String url = "https://publisher.example/api/v5/get_mwananchi.json";
        loadGridItemsFromServer(getBaseContext(), url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // API 26 and later need a channel for the foreground notification; older releases use an
        // empty Notification.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
            startMyOwnForeground();
        }
        else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // Channel id and name are the class name, giving this service its own channel, while the
        // notification id is shared with the other services.
        String NOTIFICATION_CHANNEL_ID = MwananchiService.class.getName();
        String channelName = MwananchiService.class.getName();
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

    private void loadGridItemsFromServer(Context context, String url ) {
        String phoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String auth_code = databaseAdapter.getStoredUserInfo("code", "user_info");

        // Read from the same table that handlePublications fills, so each run sends the newest
        // date left by earlier runs.
        final String lastPublicationDate = databaseAdapter.getLatestPublicationDate("publication_mwananchi");
        JsonObjectRequest getContentRequest = connect.getContents(phoneNumber, auth_code,
                lastPublicationDate, url, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // A reply without a "result" array throws here, and the outer catch
                            // reports "Data Error" before handlePublications runs.
                            JSONArray resultArray = result.getJSONArray("result");
                            boolean stored = false;
                            // Both branches call handlePublications, so the array length compared
                            // with ALLOWED_MAX_DB_ITEMS does not change what is stored; the cap is
                            // enforced row by row inside handlePublications.
                            if (resultArray.length() < Constants.ALLOWED_MAX_DB_ITEMS) {
                                stored = handlePublications(result);
                            } else if (resultArray.length() >= Constants.ALLOWED_MAX_DB_ITEMS) {
                                stored = handlePublications(result);
                            }
                            // handlePublications catches its own JSONException and broadcasts
                            // "Data Error"; "Finished" then does not follow.
                            if (!stored) {
                                return;
                            }
                            Intent broadcastIntent = new Intent("notificationMwananchiNewspapers");
                            broadcastIntent.putExtra("localNotificationStatus", "Finished");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                        } catch (JSONException e) {
                            Intent broadcastIntent = new Intent("notificationMwananchiNewspapers");
                            broadcastIntent.putExtra("localNotificationStatus", "Data Error");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A network failure leaves the table exactly as it was.
                        Intent broadcastIntent = new Intent("notificationMwananchiNewspapers");
                        broadcastIntent.putExtra("localNotificationStatus", "Network Error");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    }
                });
        getContentRequest.setShouldCache(true);
        // This is the same policy as the main-screen service: up to 6 attempts, with the timeout
        // starting at 50 seconds and doubling after each retry up to 1600 seconds.
        getContentRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(getContentRequest, "mwananchi_newspapers_request_tag");
    }

    /**
     * Unlike the main-screen service, this never clears the table. Items whose id is already
     * stored are skipped, and new ones are added. Returns false when "Data Error" was broadcast.
     */
    private boolean handlePublications(JSONObject result) {
        try {
            JSONArray publicationsArray = result.getJSONArray("result");
            // Walks from the last element to the first: for [A, B, C], C is checked and inserted
            // first and A last.
            for (int i = publicationsArray.length() - 1; i >= 0; i--) {
                JSONObject contentObject = publicationsArray.optJSONObject(i);
                String date = contentObject.optString("created_at");
                String publicationDate = contentObject.optString("publication_date");
                String publicationTitle = contentObject.optString("title");
                String pdfContentFilename = contentObject.optString("pdf_content_file_name");
                String frontSideCoverPhotoURL = contentObject.optString("cover_photo_url");
                String backSideCoverPhotoURL = contentObject.optString("back_cover_photo_url");
                String pdfContentURL = contentObject.optString("pdf_content_url");
                // load media from the S3 bucket instead of the web host
                frontSideCoverPhotoURL = frontSideCoverPhotoURL.replace("https://publisher.example", "https://s3.eu-central-1.amazonaws.com/example-bucket/");
                backSideCoverPhotoURL = backSideCoverPhotoURL.replace("https://publisher.example", "https://s3.eu-central-1.amazonaws.com/example-bucket/");
                pdfContentURL = pdfContentURL.replace("https://publisher.example", "https://s3.eu-central-1.amazonaws.com/example-bucket/");
                // getInt and getString throw on a missing or non-numeric field. The JSONException
                // stops the loop, but rows already inserted for later array elements in this run
                // stay, because nothing is rolled back.
                String fee = String.valueOf(contentObject.getInt("price"));
                int oneStar = contentObject.getInt("star_one");
                int twoStar = contentObject.getInt("star_two");
                int threeStar = contentObject.getInt("star_three");
                int fourStar = contentObject.getInt("star_four");
                String language = contentObject.getString("language");
                int fiveStar = contentObject.getInt("star_five");
                String price;
                // The price goes int to String to double to int: 250 becomes "250", then 250.0,
                // then 250, and is stored as "250".
                int initialPrice = 400;
                try {
                    initialPrice = (int) Double.parseDouble(fee);
                } catch (NullPointerException e) {
                }
                price = String.valueOf(initialPrice);

                int id = contentObject.getInt("id");
                int publisherId = contentObject.getInt("user_id");
                CategoryItem item = new CategoryItem();
                item.setTitle(publicationTitle);
                item.setFrontCoverURL(frontSideCoverPhotoURL);
                item.setBackCoverURL(backSideCoverPhotoURL);
                item.setImage(frontSideCoverPhotoURL);
                item.setDate(date);
                item.setPublicationDate(publicationDate);
                item.setPrice(price);
                item.setPdfContentURL(pdfContentURL);
                item.setItemId(id);
                item.setProviderId(publisherId);
                item.setPublicationName(pdfContentFilename);
                item.setOneStar(oneStar);
                item.setTwoStar(twoStar);
                item.setLanguage(language);
                item.setThreeStar(threeStar);
                item.setFourStar(fourStar);
                item.setFiveStar(fiveStar);

                // keep the table capped: drop the oldest row before inserting when full
                if (!databaseAdapter.checkIPublicationExistsInDB(String.valueOf(item.getItemId()), "publication_mwananchi")) {
                    // Suppose ALLOWED_MAX_DB_ITEMS is N and the table holds N rows: a new id costs
                    // one deleteLastOldDataFromTable and one insert, leaving N rows, while an id
                    // already present is skipped without any deletion.
                    if (databaseAdapter.getTotaRowsInTable("publication_mwananchi") < Constants.ALLOWED_MAX_DB_ITEMS) {
                        databaseAdapter.inserContentToDB("Magazeti", item, "publication_mwananchi");
                    } else {
                        databaseAdapter.deleteLastOldDataFromTable("publication_mwananchi");
                        databaseAdapter.inserContentToDB("Magazeti", item, "publication_mwananchi");
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            // Rows written before the failing element remain. In the main-screen service, by
            // contrast, the table changes only after every item has been read.
            Intent broadcastIntent = new Intent("notificationMwananchiNewspapers");
            broadcastIntent.putExtra("localNotificationStatus", "Data Error");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
            return false;
        }
    }
}
