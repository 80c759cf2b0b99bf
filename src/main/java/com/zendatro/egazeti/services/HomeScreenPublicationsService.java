/*
 * Runs as a JobIntentService that refreshes the publications shown on the main screen. onCreate
 * puts the service in the foreground with a silent notification. onHandleWork then fills the
 * shared adapter and connector fields and requests the list with the stored phone and code. A
 * successful response is parsed into CategoryItem objects that replace the rows of
 * "main_screen_publications". The outcome reaches listeners as a local broadcast on
 * "notificationsMainScreen", carrying "Finished", "Data Error" or "Network Error" under
 * "localNotificationStatus".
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
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenPublicationsService extends JobIntentService {

    /**
     * JobIntentService needs the same job id for every enqueue of this class and a different id
     * per service; the other services here use 1082 and 1021.
     */
    public static final int MAIN_PUBLICATIONS_JOB_ID = 1040;

    /**
     * Assigned at the start of each onHandleWork, before loadGridItemsFromServer and
     * handlePublications read them; both are null until the first work item arrives.
     */
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    /**
     * Callers queue work here; JobIntentService later hands each Intent to onHandleWork on a
     * background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context,
                HomeScreenPublicationsService.class, MAIN_PUBLICATIONS_JOB_ID, work);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // N_MR1 is API 25, so the channel branch runs on API 26 and later, where notifications
        // need a channel; older releases take a bare Notification.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
            startMyOwnForeground();
        }
        else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }
    /**
     * Only reached on API 26 and up, where NotificationChannel exists. The channel ID is the class
     * name, so every start reuses one channel. IMPORTANCE_NONE, no badge and no sound keep the
     * channel silent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = HomeScreenPublicationsService.class.getName();
        String channelName = HomeScreenPublicationsService.class.getName();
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
        // The notification id comes from Constants and is the same one the other two services pass
        // to startForeground.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);

    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Fresh instances are made for each work item, and the Intent's extras are not read, so
        // every enqueue performs the same fetch.
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        String url = "https://publisher.example/api/v5/main_publications_android";
        loadGridItemsFromServer(getBaseContext(), url);
    }

    /**
     * Authenticates with the phone and code stored under "user_info". The method returns once the
     * result has been handled through VolleyCallback.
     */
    private void loadGridItemsFromServer(Context context, String url) {
        String phoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String auth_code = databaseAdapter.getStoredUserInfo("code", "user_info");

        // The third argument fills the slot where MwananchiService passes the newest publication
        // date read from its table.
        JsonObjectRequest getContentRequest = connect.getContents(phoneNumber, auth_code,
                "-- last publication date not set for main screeen --", url, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // handlePublications replaces the rows once every item is read, and
                        // catches its own JSONException (a missing "result" too); "Finished" is
                        // not broadcast after it has reported "Data Error".
                        if (!handlePublications(result)) {
                            return;
                        }
                        // Receivers match on this action and on the exact status strings
                        // "Finished", "Network Error" and "Data Error", so any rename must be made
                        // on both sides.
                        Intent broadcastIntent = new Intent("notificationsMainScreen");
                        broadcastIntent.putExtra("localNotificationStatus", "Finished");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // No rows are touched on a network failure, so the previously stored list
                        // stays in the table.
                        Intent broadcastIntent = new Intent("notificationsMainScreen");
                        broadcastIntent.putExtra("localNotificationStatus", "Network Error");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    }
                });
        getContentRequest.setShouldCache(true);
        // Volley's DefaultRetryPolicy allows 1 + 5 = 6 attempts and raises the timeout by timeout
        // times the multiplier after each one; with the default multiplier of 1, the waits run 50,
        // 100, 200, 400, 800 and 1600 seconds.
        getContentRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(getContentRequest, "get_main_publications_request_tag");
    }

    /**
     * Parses the items in "result" and, once all are read, replaces the rows of
     * "main_screen_publications" with them. Returns false when "Data Error" was broadcast.
     */
    private boolean handlePublications(JSONObject result) {
        try {
            MUNUtilites.parse(result, new HashMap<>());
            JSONArray publicationsArray = result.getJSONArray("result");
            List<CategoryItem> items = new ArrayList<>();
            // Walks the array from last to first, so rows end up in reverse server order: for [A,
            // B, C], items becomes [C, B, A], and C is inserted first.
            for (int i = publicationsArray.length() - 1; i >= 0; i--) {
                JSONObject contentObject = publicationsArray.optJSONObject(i);
                String date = contentObject.optString("created_at");
                String publicationDate = contentObject.optString("publication_date");
                String publicationTitle = contentObject.optString("title");
                String pdfContentFilename = contentObject.optString("pdf_content_file_name");
                String frontSideCoverPhotoURL = contentObject.optString("cover_photo_url");
                String backSideCoverPhotoURL = contentObject.optString("back_cover_photo_url");
                String pdfContentURL = contentObject.optString("pdf_content_url");
                // getString and getInt throw when a field is missing or of the wrong type. That
                // exception ends the loop before any row is changed.
                String language = contentObject.getString("language");
                // load media from the S3 bucket instead of the web host
                frontSideCoverPhotoURL = frontSideCoverPhotoURL.replace("https://publisher.example", "https://s3.eu-central-1.amazonaws.com/example-bucket/");
                backSideCoverPhotoURL = backSideCoverPhotoURL.replace("https://publisher.example", "https://s3.eu-central-1.amazonaws.com/example-bucket/");
                pdfContentURL = pdfContentURL.replace("https://publisher.example", "https://s3.eu-central-1.amazonaws.com/example-bucket/");
                // The price goes from int to String, is parsed as a double and cast back: 1500
                // becomes "1500", then 1500.0, then 1500, and is stored as "1500".
                String fee = String.valueOf(contentObject.getInt("price"));
                int oneStar = contentObject.getInt("star_one");
                int twoStar = contentObject.getInt("star_two");
                int threeStar = contentObject.getInt("star_three");
                int fourStar = contentObject.getInt("star_four");
                int fiveStar = contentObject.getInt("star_five");
                String price;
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
                // The front cover URL also serves as the item's grid image.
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
                item.setThreeStar(threeStar);
                item.setFourStar(fourStar);
                item.setFiveStar(fiveStar);
                item.setLanguage(language);

                items.add(item);
            }
            // An empty array leaves the existing rows alone, so a reply with no items never blanks
            // the main screen; one or more items clear the table before refilling it.
            if (publicationsArray.length() > 0) {
                databaseAdapter.deleteOldData("main_screen_publications");
            }
            for (CategoryItem item : items) {
                // Every row is written under the category "Magazeti".
                databaseAdapter.inserContentToDB("Magazeti", item, "main_screen_publications");
            }
            return true;
        } catch (JSONException e) {
            Intent broadcastIntent = new Intent("notificationsMainScreen");
            broadcastIntent.putExtra("localNotificationStatus", "Data Error");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
            return false;
        }
    }
}
