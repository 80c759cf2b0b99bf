/*
 * Fetches featured publications from a remote JSON API in a background job and mirrors them into
 * the local featured_books_tb table. The job is started through enqueueWork; onCreate first
 * promotes the service to the foreground, then onHandleWork creates the database adapter and
 * network helper and calls loadGridItemsFromServer. On a successful response, handlePublications
 * turns each entry into a CategoryItem and passes it to updateInfoInTable, which inserts new rows
 * and refreshes ratings, price and language. Each outcome is sent as a local broadcast with action
 * "featuredBooksNotification" and a "localNotificationStatus" extra of "Network Error", "Data
 * Error" or "Finished".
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

public class FeaturedSimgazetiBooksService extends JobIntentService {

    /**
     * Assigned afresh in each onHandleWork call; the loading and storing methods all read it, so
     * they must not run before onHandleWork sets it.
     */
    MUNDatabaseAdapter databaseAdapter;

    /**
     * JobIntentService requires every enqueue for this service class to use the same job ID.
     */
    public static final int BOOKS_JOB_ID = 1644;

    MUNConnect connect;

    /**
     * Callers use this static entry point so that the class and job ID stay paired.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FeaturedSimgazetiBooksService.class, BOOKS_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();

        String api_url = "https://publications.example/api/v3/get_publications.json";
        // "featured" is sent to the server as the tag, while "simgazetiBooks" becomes the service
        // type stored with newly inserted rows.
        loadGridItemsFromServer(getBaseContext(), "featured","simgazetiBooks", api_url );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a notification channel must exist before a foreground notification can be
        // posted, so newer devices take the channel path. Older ones pass an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = FeaturedSimgazetiBooksService.class.getName();
        String channelName = FeaturedSimgazetiBooksService.class.getName();
        // The channel ID and the visible name are both the class name. IMPORTANCE_NONE, with no
        // badge and no sound, keeps the required notification as unobtrusive as possible.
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

    private void loadGridItemsFromServer(Context context, String tagName, final String serviceType,
                                         String api_url) {


        // The stored phone and code are read from the user_info table and passed with each
        // request, together with the latest publication date already held in featured_books_tb.
        String phone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String code = databaseAdapter.getStoredUserInfo("code", "user_info");

        String date = databaseAdapter.getLatestPublicationDate("featured_books_tb");

        JsonObjectRequest request = connect.getContents(phone, code, date, tagName, api_url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                handlePublications(serviceType, response);
            }

            @Override
            public void onFailure(VolleyError e) {

                // Any Volley error is reported only as the "Network Error" status, and the
                // database is left untouched.
                Intent mresultIntent = new Intent("featuredBooksNotification");
                mresultIntent.putExtra("localNotificationStatus", "Network Error");

                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(mresultIntent);

            }

        });



        // This lets Volley keep the response in its HTTP cache.
        request.setShouldCache(true);
        // The request runs on the shared Volley queue, and the tag lets it be cancelled as a group.
        // Volley delivers the callbacks on the main thread rather than on this job's worker thread;
        // onHandleWork returns once they have run, so the job ends after the answer is stored.
        MunSharedNetwork.getSharedNetwork(context).addToRequestQueueAndWait(request , "featuredBooksReqTag");


    }

    /**
     * The price defaults to "400" and the star counts default to 0. Each of these is overwritten
     * for an entry only once that entry's fields parse successfully.
     */
    private void handlePublications (String serviceType, JSONObject response) {
        String frontCoverURL, backCoverURL, pdfContentURL, title, publicationName;
        String date, publicationDate, language;
        String price = "400";
        int itemID, providerID;
        int oneStar = 0;
        int twoStar = 0;
        int threeStar = 0;
        int fourStar = 0;
        int fiveStar = 0;

        try {
            JSONArray publicationsArray = response.getJSONArray("result");
            // The array is walked from its last index to its first, so with three entries they are
            // stored in the order 2, 1, 0.
            for (int j = publicationsArray.length() - 1; j >= 0 ; j--) {
                CategoryItem item;

                try {
                    JSONObject publicationObject = publicationsArray.optJSONObject(j);
                    date = publicationObject.optString("created_at");
                    publicationDate = publicationObject.optString("publication_date");
                    title = publicationObject.optString("title");
                    publicationName = publicationObject.optString("pdf_content_file_name");
                    frontCoverURL = publicationObject.optString("cover_photo_url");

                    backCoverURL = publicationObject.optString("back_cover_photo_url");
                    pdfContentURL = publicationObject.optString("pdf_content_url");

                    // The server's "system/" URL prefix is swapped for the storage bucket prefix.
                    // URLs without that prefix pass through unchanged.
                    frontCoverURL = frontCoverURL.replace("https://publications.example/system/",
                            "https://s3.eu-central-1.amazonaws.com/media-storage/");

                    backCoverURL = backCoverURL.replace("https://publications.example/system/",
                            "https://s3.eu-central-1.amazonaws.com/media-storage/");

                    pdfContentURL = pdfContentURL.replace("https://publications.example/system/",
                            "https://s3.eu-central-1.amazonaws.com/media-storage/");
                    // getInt and getString throw a JSONException when a key is missing or not
                    // convertible. That sends "Data Error" and ends all processing, so entries at
                    // higher indexes stay stored, lower ones are skipped, and "Finished" is not
                    // sent.
                    price = String.valueOf(publicationObject.getInt("price"));
                    oneStar = publicationObject.getInt("star_one");
                    twoStar = publicationObject.getInt("star_two");
                    threeStar = publicationObject.getInt("star_three");
                    fourStar = publicationObject.getInt("star_four");
                    fiveStar = publicationObject.getInt("star_five");

                    language = publicationObject.getString("language");

                    try {
                        // The price string is parsed as a double and truncated to an int, so "400"
                        // stays "400" and a value of 12.9 would become "12".
                        price = String.valueOf((int) Double.parseDouble(price));
                    } catch (java.lang.NullPointerException ex){
                        price = "400";
                    }

                    itemID = publicationObject.getInt("id");
                    providerID = publicationObject.getInt("user_id");

                    item = new CategoryItem();
                    item.setTitle(title);
                    item.setFrontCoverURL(frontCoverURL);
                    item.setBackCoverURL(backCoverURL);
                    // The grid image is the front cover URL after the prefix rewrite.
                    item.setImage(frontCoverURL);
                    item.setDate(date);
                    item.setPublicationDate(publicationDate);
                    item.setPrice(price);
                    item.setPdfContentURL(pdfContentURL);
                    item.setItemId(itemID);
                    item.setProviderId(providerID);
                    item.setPublicationName(publicationName);
                    item.setOneStar(oneStar);
                    item.setTwoStar(twoStar);
                    item.setThreeStar(threeStar);
                    item.setFourStar(fourStar);
                    item.setLanguage(language);
                    item.setFiveStar(fiveStar);

                } catch (JSONException e) {
                    Intent mresultIntent = new Intent("featuredBooksNotification");
                    mresultIntent.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(mresultIntent);
                    return;

                }


                //Update local copy
                updateInfoInTable("featured_books_tb", item, serviceType);

            }

            // This is sent only after every entry has been stored. An empty "result" array still
            // reaches here, sending "Finished" with no database writes.
            Intent mresultIntent = new Intent("featuredBooksNotification");
            mresultIntent.putExtra("localNotificationStatus", "Finished");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(mresultIntent);


        } catch (JSONException e) {
            // This is reached when the response has no "result" array.
            Intent mresultIntent = new Intent("featuredBooksNotification");
            mresultIntent.putExtra("localNotificationStatus", "Data Error");

            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(mresultIntent);

        }


    }

    /**
     * Existence is checked by the publication's server id, converted to a string. Only absent rows
     * are inserted, and they are tagged with serviceType, so repeated runs do not duplicate
     * publications.
     */
    private void updateInfoInTable (String tableName, CategoryItem item, String serviceType){
        boolean exist =databaseAdapter.checkIPublicationExistsInDB(String.valueOf(item.getItemId()), tableName);

        if (!exist) {

            databaseAdapter.inserContentToDB(serviceType, item, tableName);

        }

        //whether the publication existed or not, update the changing information like ratings, price and language
        updateCourseChangingInfo(item, tableName);
    }

    /**
     * Each of the five star counts is written to its own column. updatePrice is used both for the
     * publication_price column and for the language column, with the item's current values.
     */
    private void updateCourseChangingInfo(CategoryItem item, String tableName) {
        databaseAdapter.updateTableColumnByValue(item, "one_star", item.getOneStar(), tableName);
        databaseAdapter.updateTableColumnByValue(item, "two_star", item.getTwoStar(), tableName);
        databaseAdapter.updateTableColumnByValue(item, "three_star", item.getThreeStar(), tableName);
        databaseAdapter.updateTableColumnByValue(item, "four_star", item.getFourStar(), tableName);
        databaseAdapter.updateTableColumnByValue(item, "five_star", item.getFiveStar(), tableName);
        databaseAdapter.updatePrice(item, "publication_price", item.getPrice(), tableName);
        databaseAdapter.updatePrice(item, "language", item.getLanguage(), tableName);

    }

}
