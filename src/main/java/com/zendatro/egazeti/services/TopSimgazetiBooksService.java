/*
 * Refreshes the locally stored list of top-downloaded books from the books portal in a background
 * job. onHandleWork sets up the adapter and connector and calls loadGridItemsFromServer with a
 * fixed tag, service-type label and URL, along with the stored phone, code and newest book
 * publication date. On success, handlePublications parses the whole reply into CategoryItem
 * objects, then clears publication_books and inserts them. The table is refreshed from each reply
 * instead of being merged by id as in TheCitizenService. Outcomes are broadcast on
 * "notificationBooks" as "Finished", "Data Error" or "Network Error".
 */
package com.zendatro.egazeti.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import java.util.ArrayList;
import java.util.List;

public class TopSimgazetiBooksService extends JobIntentService {
    /**
     * Both fields are assigned in onHandleWork before loadGridItemsFromServer runs, and the
     * callback reaches databaseAdapter through this instance.
     */
    MUNConnect connect;
    MUNDatabaseAdapter databaseAdapter;
    /**
     * Job ID for this class; all work enqueued through enqueueWork uses it.
     */
    public static final int BOOKS_JOB_ID = 1342;
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TopSimgazetiBooksService.class, BOOKS_JOB_ID, work);
    }
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        // "top downloads" is used only as an argument to getContents, while "simgazetiBooks"
        // becomes the label stored with each inserted row.
        loadGridItemsFromServer(getBaseContext(), "top downloads", "simgazetiBooks", "https://books-portal.example/api/v3/get_publications.json");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground setup matches the other services: a silent channel on O and above, and a bare
        // Notification below that.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }
    /**
     * The channel ID and name are the class name, and the notification ID is shared with the other
     * services.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = TopSimgazetiBooksService.class.getName();
        String channelName = TopSimgazetiBooksService.class.getName();
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }
    /**
     * serviceType is final because the anonymous callback captures it and passes it on to
     * handlePublications.
     */
    private void loadGridItemsFromServer(@NonNull Context context, String tagName, final  String serviceType, String publicationURL) {
        String phone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String code = databaseAdapter.getStoredUserInfo("code", "user_info");
        String latestDatePublication = databaseAdapter.getLatestPublicationDate("publication_books");
        // onSuccess passes everything, including the choice of broadcast, to handlePublications.
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                handlePublications(serviceType, result);
            }
            @Override
            public void onFailure(VolleyError error) {
                Intent bookNotification = new Intent("notificationBooks");
                bookNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(bookNotification);
            }
        };
        // This getContents overload also takes tagName. No retry policy is set here, unlike
        // TheCitizenService, so the request keeps its default policy.
        JsonObjectRequest loadJSONRequest = connect.getContents(phone, code, latestDatePublication, tagName, publicationURL, callback);
        loadJSONRequest.setShouldCache(true);
        MunSharedNetwork.getSharedNetwork(context).addToRequestQueueAndWait(loadJSONRequest, "allBooksReqTag");
    }
    private void handlePublications(String serviceType, JSONObject serverResponse) {
        try {
            JSONArray result = serverResponse.getJSONArray("result");
            List<CategoryItem> items = new ArrayList<>();

            // Items are collected from last to first, so they are inserted in the reverse of
            // server order.
            for (int i = result.length() - 1; i >= 0; i--) {
                JSONObject itemObj = result.optJSONObject(i);
                String created_at = itemObj.optString("created_at");
                String publicationDate = itemObj.optString("publication_date");
                String title = itemObj.optString("title");
                String publication = itemObj.optString("pdf_content_file_name");
                String cover_photo_url = itemObj.optString("cover_photo_url");
                String back_cover_photo_url = itemObj.optString("back_cover_photo_url");
                String pdf_content_url = itemObj.optString("pdf_content_url");
                // Read with optString, so a missing language becomes an empty string instead of
                // failing the whole reply.
                String language = itemObj.optString("language");

                // The prefix here ends in "/system/", so only URLs under that path are moved to
                // the storage prefix; any other URL is kept unchanged.
                String frontCoverURL = cover_photo_url.replace("https://books-portal.example/system/", "https://s3.eu-central-1.amazonaws.com/books-storage/");
                String backCoverURL = back_cover_photo_url.replace("https://books-portal.example/system/", "https://s3.eu-central-1.amazonaws.com/books-storage/");
                String pdfContentURL = pdf_content_url.replace("https://books-portal.example/system/", "https://s3.eu-central-1.amazonaws.com/books-storage/");

                // These reads throw JSONException for a missing or non-numeric key, which ends the
                // loop, leaves the table as it was and sends "Data Error" instead of "Finished".
                String stringPrice = String.valueOf(itemObj.getInt("price"));
                int one_star = itemObj.getInt("star_one");
                int two_star = itemObj.getInt("star_two");
                int three_star = itemObj.getInt("star_three");
                int four_star = itemObj.getInt("star_four");
                int five_star = itemObj.getInt("star_five");
                int priceInt;
                try {
                    priceInt = (int) Double.parseDouble(stringPrice);
                } catch (NullPointerException err) {
                    priceInt = 400;
                }
                // Trace: a "price" of 250 becomes "250", then 250.0, then 250, and is stored as
                // "250".
                String priceStr = String.valueOf(priceInt);
                int magazeti_id = itemObj.getInt("id");
                int user_id = itemObj.getInt("user_id");
                CategoryItem magazetiItem = new CategoryItem();
                magazetiItem.setTitle(title);
                magazetiItem.setFrontCoverURL(frontCoverURL);
                magazetiItem.setBackCoverURL(backCoverURL);
                magazetiItem.setImage(frontCoverURL);
                magazetiItem.setDate(created_at);
                magazetiItem.setPublicationDate(publicationDate);
                magazetiItem.setPrice(priceStr);
                magazetiItem.setPdfContentURL(pdfContentURL);
                magazetiItem.setItemId(magazeti_id);
                magazetiItem.setProviderId(user_id);
                magazetiItem.setPublicationName(publication);
                magazetiItem.setLanguage(language);
                magazetiItem.setOneStar(one_star);
                magazetiItem.setTwoStar(two_star);
                magazetiItem.setThreeStar(three_star);
                magazetiItem.setFourStar(four_star);
                magazetiItem.setFiveStar(five_star);

                items.add(magazetiItem);
            }
            // Every item is read before the table is touched, so a JSONException keeps the previous
            // books. The table is cleared only for a non-empty result, so an empty reply keeps
            // them too.
            if (result.length() > 0) {
                // After the clear, every parsed item is inserted, with no id check or row cap as
                // used in TheCitizenService.
                databaseAdapter.deleteOldOperatorData("publication_books");
            }
            for (CategoryItem item : items) {
                updateInfoInTable("publication_books", item, serviceType);
            }
            // Sent only after all inserts have finished.
            Intent bookNotification = new Intent("notificationBooks");
            bookNotification.putExtra("localNotificationStatus", "Finished");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(bookNotification);
        } catch (JSONException e) {
            Intent bookNotification = new Intent("notificationBooks");
            bookNotification.putExtra("localNotificationStatus", "Data Error");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(bookNotification);
        }
    }
    /**
     * Wraps inserContentToDB so that its argument order, label first and table last, is set in one
     * place.
     */
    private void updateInfoInTable(String tableName, CategoryItem item, String serviceType) {
        databaseAdapter.inserContentToDB(serviceType, item, tableName);
    }
}
