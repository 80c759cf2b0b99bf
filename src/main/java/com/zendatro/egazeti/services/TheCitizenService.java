/*
 * Downloads newspaper issues for one publication and keeps them in the local table
 * publication_thecitizen, which is capped at Constants.ALLOWED_MAX_DB_ITEMS rows. onHandleWork
 * creates the database adapter and connector. loadGridItemsFromServer then reads the stored phone,
 * code and newest publication date, builds a request with a long timeout and several retries, and
 * queues it. The success callback hands the reply to handlePublications, which inserts each issue
 * not already stored and evicts a row when the table is full. Results go out as a local broadcast
 * on "notificationTheCitizenNewspapers" with the status "Finished", "Data Error" or "Network
 * Error".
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

public class TheCitizenService extends JobIntentService {
    /**
     * Both fields are assigned per job in onHandleWork. The callback and handlePublications use
     * databaseAdapter, so they depend on that assignment.
     */
    MUNConnect connect;
    MUNDatabaseAdapter databaseAdapter;
    /**
     * Job ID used by enqueueWork for every piece of work sent to this class.
     */
    public static final int NEWSPAPER_JOB_ID = 1030;
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TheCitizenService.class, NEWSPAPER_JOB_ID, work);
    }
    /**
     * JobIntentService runs onHandleWork on a background thread, which keeps the database reads in
     * loadGridItemsFromServer off the main thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        loadGridItemsFromServer(getBaseContext(), "https://news-portal.example/api/v5/get_the_citizen.json");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Same foreground setup as the other services here: a channel on O and above, and a bare
        // Notification below that.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }
    /**
     * The channel name and ID are both the class name, with no badge and no sound. The
     * notification ID is shared with the other services.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = TheCitizenService.class.getName();
        String channelName = TheCitizenService.class.getName();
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
    private void loadGridItemsFromServer(@NonNull Context context, String publicationURL) {
        // The callback is defined before the request exists, because getContents needs it as an
        // argument.
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Intent newsPaperNotification = new Intent("notificationTheCitizenNewspapers");
                    // A reply without a "result" array throws here and is reported as "Data Error"
                    // by the outer catch.
                    JSONArray resultArray = result.getJSONArray("result");
                    int arrayLength = resultArray.length();
                    boolean stored = false;
                    // Both branches call handlePublications, so every reply with a "result" array
                    // is processed the same way whatever its length. The row cap is applied per
                    // row inside handlePublications.
                    if ((arrayLength < Constants.ALLOWED_MAX_DB_ITEMS)) {
                        stored = handlePublications(result);
                    } else if (arrayLength >= Constants.ALLOWED_MAX_DB_ITEMS) {
                        stored = handlePublications(result);
                    }
                    // handlePublications catches its own JSONException and broadcasts "Data Error"
                    // itself; "Finished" is then not sent for the same response.
                    if (!stored) {
                        return;
                    }
                    // Sent only when handlePublications returned true, which means every item was
                    // read and written.
                    newsPaperNotification.putExtra("localNotificationStatus", "Finished");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(newsPaperNotification);
                } catch (JSONException e) {
                    Intent newsPaperNotification = new Intent("notificationTheCitizenNewspapers");
                    newsPaperNotification.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(newsPaperNotification);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                Intent newsPaperNotification = new Intent("notificationTheCitizenNewspapers");
                newsPaperNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(newsPaperNotification);
            }
        };
        // The stored phone and code from user_info are passed to getContents together with the
        // newest publication date already in the local table.
        String phone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String code = databaseAdapter.getStoredUserInfo("code", "user_info");
        String latestDatePublication = databaseAdapter.getLatestPublicationDate("publication_thecitizen");
        JsonObjectRequest loadJSONRequest = connect.getContents(phone, code, latestDatePublication, publicationURL, callback);
        // With caching on, Volley may store the response in its disk cache according to the
        // reply's cache headers.
        loadJSONRequest.setShouldCache(true);
        // The timeout starts at 50 seconds with up to five retries. With the default multiplier of
        // 1, the timeout doubles on each retry: 50 s, 100 s, 200 s, and so on.
        loadJSONRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MunSharedNetwork.getSharedNetwork(context).addToRequestQueueAndWait(loadJSONRequest, "the_citizens_rquest_tag");
    }
    /** True when every item was handled; false when "Data Error" was broadcast. */
    private boolean handlePublications(JSONObject serverResponse) {
        try {
            JSONArray result = serverResponse.getJSONArray("result");
            // Walks the array from last to first, so issues are inserted in the reverse of server
            // order. Rows are written as each item is read, so an exception partway through leaves
            // the items already processed in the table.
            for (int i = result.length() - 1; i >= 0; i--) {
                JSONObject itemObj = result.optJSONObject(i);
                // optString returns an empty string for a missing key, so these reads never end
                // the loop. The getInt and getString reads below can.
                String created_at = itemObj.optString("created_at");
                String publicationDate = itemObj.optString("publication_date");
                String title = itemObj.optString("title");
                String publication = itemObj.optString("pdf_content_file_name");
                String cover_photo_url = itemObj.optString("cover_photo_url");
                String back_cover_photo_url = itemObj.optString("back_cover_photo_url");
                String pdf_content_url = itemObj.optString("pdf_content_url");

                // replace swaps every occurrence of the portal prefix for the storage prefix, and
                // a URL without that prefix is kept as it is.
                String frontCoverURL = cover_photo_url.replace("https://news-portal.example", "https://s3.eu-central-1.amazonaws.com/news-storage/");
                String backCoverURL = back_cover_photo_url.replace("https://news-portal.example", "https://s3.eu-central-1.amazonaws.com/news-storage/");
                String pdfContentURL = pdf_content_url.replace("https://news-portal.example", "https://s3.eu-central-1.amazonaws.com/news-storage/");

                // Trace: a "price" of 1200 becomes "1200", then 1200.0, then 1200, and is stored
                // as the string "1200".
                String stringPrice = String.valueOf(itemObj.getInt("price"));
                int one_star = itemObj.getInt("star_one");
                int two_star = itemObj.getInt("star_two");
                int three_star = itemObj.getInt("star_three");
                int four_star = itemObj.getInt("star_four");
                int five_star = itemObj.getInt("star_five");
                // Here a missing "language" throws JSONException; TopSimgazetiBooksService reads
                // the same key with optString instead.
                String language = itemObj.getString("language");
                int priceInt;
                try {
                    priceInt = (int) Double.parseDouble(stringPrice);
                } catch (NullPointerException err) {
                    priceInt = 400;
                }

                String priceStr = String.valueOf(priceInt);
                int magazeti_id = itemObj.getInt("id");
                int user_id = itemObj.getInt("user_id");
                CategoryItem magazetiItem = new CategoryItem();
                magazetiItem.setTitle(title);
                magazetiItem.setFrontCoverURL(frontCoverURL);
                magazetiItem.setBackCoverURL(backCoverURL);
                // The front cover URL is also used as the grid image.
                magazetiItem.setImage(frontCoverURL);
                magazetiItem.setDate(created_at);
                magazetiItem.setPublicationDate(publicationDate);
                magazetiItem.setPrice(priceStr);
                magazetiItem.setPdfContentURL(pdfContentURL);
                magazetiItem.setItemId(magazeti_id);
                magazetiItem.setProviderId(user_id);
                magazetiItem.setPublicationName(publication);
                magazetiItem.setOneStar(one_star);
                magazetiItem.setTwoStar(two_star);
                magazetiItem.setThreeStar(three_star);
                magazetiItem.setFourStar(four_star);
                magazetiItem.setFiveStar(five_star);
                magazetiItem.setLanguage(language);

                // Duplicates are detected by item id. An issue that is already stored is skipped,
                // not updated.
                boolean exists = databaseAdapter.checkIPublicationExistsInDB(String.valueOf(magazetiItem.getItemId()), "publication_thecitizen");
                if (!exists) {
                    long currentSize = databaseAdapter.getTotaRowsInTable("publication_thecitizen");
                    // Eviction example: with a cap of C and the table already holding C rows, one
                    // row is deleted before the insert, so the count stays at C. Below C the item
                    // is simply added.
                    if (currentSize < Constants.ALLOWED_MAX_DB_ITEMS)
                        databaseAdapter.inserContentToDB("Magazeti", magazetiItem, "publication_thecitizen");
                    else {
                        databaseAdapter.deleteLastOldDataFromTable("publication_thecitizen");
                        databaseAdapter.inserContentToDB("Magazeti", magazetiItem, "publication_thecitizen");
                    }
                }
            }
            // Reached only after every item in the array has been processed without a
            // JSONException.
            return true;
        } catch (JSONException e) {
            // This broadcast replaces the one in the callback, because the false return makes the
            // callback exit without sending "Finished".
            Intent newsPaperNotification = new Intent("notificationTheCitizenNewspapers");
            newsPaperNotification.putExtra("localNotificationStatus", "Data Error");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(newsPaperNotification);
            return false;
        }
    }
}
