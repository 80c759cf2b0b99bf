/*
 * Fetches the newspaper publication list for this section from the server, copies entries not yet
 * stored into the local publication_mwanaspoti table, and reports the outcome to the app over a
 * local broadcast. Work is queued through enqueueWork. onCreate first puts the service in the
 * foreground, then onHandleWork builds the database adapter and connection and calls
 * loadGridItemsFromServer. That method sends the stored phone, token code and latest stored
 * publication date with the request. On success handlePublications maps each JSON item to a
 * CategoryItem and inserts unseen ids, and the callbacks broadcast Finished, Data Error or Network
 * Error on the notificationMwanaspotiNewspapers action.
 */
package com.zendatro.egazeti.services;

import android.annotation.SuppressLint;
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

public class MwanaspotiService extends JobIntentService {

    /**
     * Job id handed to JobIntentService for this class; all work enqueued for this service has to
     * keep using the same id.
     */
    public static final int NEWSPAPER_JOB_ID = 1031;

    /**
     * Assigned afresh in each onHandleWork call and read later by the callbacks and
     * handlePublications, so neither may run before onHandleWork has set it.
     */
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, MwanaspotiService.class, NEWSPAPER_JOB_ID, intent);
    }



    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Both helpers must exist before loadGridItemsFromServer, which reads user info and the
        // newest stored date through the adapter before building the request.
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        // Returns once the Volley callback has stored and broadcast the result.
        loadGridItemsFromServer(getBaseContext(), "https://news-portal.example/api/v5/get_mwanaspoti.json");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from API 26, so newer devices get a channel-backed
        // notification while older ones get a bare Notification under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){

        // Channel id is the class name, so every service creation reuses one channel.
        String NOTIFICATION_CHANNEL_ID = MwanaspotiService.class.getName();
        String channelName = MwanaspotiService.class.getName();
        // IMPORTANCE_NONE, no badge and a null sound keep the notification that startForeground
        // requires from being shown in the shade or making a sound.
        @SuppressLint({"NewApi", "LocalSuppress"}) NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // The notification id comes from Constants and is also used by PromotionTypesService.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);


    }

    private void loadGridItemsFromServer(Context context, String requestUrl) {
        // All three values come from local tables and are handed unchanged to getContents together
        // with the URL and the callback.
        String userPhone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String updateDate = databaseAdapter.getLatestPublicationDate("publication_mwanaspoti");
        String userTokenCode = databaseAdapter.getStoredUserInfo("code", "user_info");
        JsonObjectRequest objectRequest = connect.getContents(userPhone, userTokenCode, updateDate, requestUrl, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try {

                    // A missing "result" array throws here and is answered with Data Error by the
                    // catch below. handlePublications reads the same array again itself.
                    JSONArray resultArray = result.getJSONArray("result");

                    boolean stored = false;
                    if (resultArray.length() < Constants.ALLOWED_MAX_DB_ITEMS) {
                        stored = handlePublications(result);
                    }

                    else if (resultArray.length() >= Constants.ALLOWED_MAX_DB_ITEMS) {
                        stored = handlePublications(result);
                    }

                    // Not sent after handlePublications has caught a parse error and broadcast
                    // "Data Error" itself.
                    if (!stored) {
                        return;
                    }
                    Intent serviceOnCompletion = new Intent("notificationMwanaspotiNewspapers");
                    serviceOnCompletion.putExtra("localNotificationStatus", "Finished");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(serviceOnCompletion);

                } catch (JSONException e) {
                    Intent serviceOnError = new Intent("notificationMwanaspotiNewspapers");
                    serviceOnError.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(serviceOnError);

                }
            }

            @Override
            public void onFailure(VolleyError error) {

                Intent serviceOnError = new Intent("notificationMwanaspotiNewspapers");
                serviceOnError.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(serviceOnError);

            }
        });

        objectRequest.setShouldCache(true);
        // First attempt times out after 50 seconds, with up to 5 retries. With Volley's default
        // backoff multiplier of 1, each retry doubles the timeout: 50 s, 100 s, 200 s, 400 s, 800
        // s, then 1600 s on the sixth and last attempt.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        objectRequest.setRetryPolicy(policy);
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(objectRequest, "mwanaspoti_request_tag");
    }


    /**
     * Stores each publication in the result that is not already in the table. A missing or
     * non-numeric price, rating, id or user_id, or a missing language, throws and ends the loop.
     * Items stored before that point stay, the rest are skipped, "Data Error" is broadcast and
     * false returned.
     */
    private boolean handlePublications(JSONObject result) {

        try {
            JSONArray resultArray = result.getJSONArray("result");


            // Walks the array from the last element to the first, so items are inserted in reverse
            // of the server's order. With three items, index 2 is stored first and index 0 last.
            for (int i = resultArray.length()-1; i >= 0; i--) {

                JSONObject arrayObject = resultArray.optJSONObject(i);
                // optString yields an empty string for an absent key, so missing text fields are
                // stored empty. Only the getInt and getString reads below can end the loop.
                String magazineDate = arrayObject.optString("created_at");
                String magazinePublicationDate = arrayObject.optString("publication_date");
                String magazineName = arrayObject.optString("title");
                String pdfContentFileName = arrayObject.optString("pdf_content_file_name");
                String frontCoverUrl = arrayObject.optString("cover_photo_url");
                String backCoverUrl = arrayObject.optString("back_cover_photo_url");
                String magazinePdfLink = arrayObject.optString("pdf_content_url");

                //Serve media from the storage bucket instead of the API host
                frontCoverUrl = frontCoverUrl.replace("https://news-portal.example", "https://s3.eu-central-1.amazonaws.com/media-bucket/");
                backCoverUrl = backCoverUrl.replace("https://news-portal.example", "https://s3.eu-central-1.amazonaws.com/media-bucket/");
                magazinePdfLink = magazinePdfLink.replace("https://news-portal.example", "https://s3.eu-central-1.amazonaws.com/media-bucket/");

                // The price is read as an int and turned into text, so 1500 becomes "1500". The
                // block below parses that text back and keeps its whole-number form, "1500" giving
                // 1500.0 and then "1500" again.
                String magazinePrice = String.valueOf(arrayObject.getInt("price"));

                //Read Ratings
                int oneStar = arrayObject.getInt("star_one");
                int twoStar = arrayObject.getInt("star_two");
                int threeStars = arrayObject.getInt("star_three");
                int fourStars =  arrayObject.getInt("star_four");
                String magazineLanguage = arrayObject.getString("language");
                int fiveStars =  arrayObject.getInt("star_five");

                int newspaperPrice = 400;
                try {
                    // The default of 400 is kept only if parsing throws NullPointerException. The
                    // finally step always writes newspaperPrice back as the stored price string.
                    newspaperPrice = (int) Double.parseDouble(magazinePrice);
                }
                catch (NullPointerException nullPointerException) {

                }
                finally {
                    magazinePrice = String.valueOf(newspaperPrice);
                }

                int magazineId = arrayObject.getInt("id");
                int magazineUserId = arrayObject.getInt("user_id");

                //Create a new gridItem
                final CategoryItem item = new CategoryItem();
                item.setTitle(magazineName);

                item.setFrontCoverURL(frontCoverUrl);
                item.setBackCoverURL(backCoverUrl);

                // The front cover URL also serves as the item's grid image.
                item.setImage(frontCoverUrl);
                item.setDate(magazineDate);
                item.setPublicationDate(magazinePublicationDate);
                item.setLanguage(magazineLanguage);
                item.setPrice(magazinePrice);
                item.setPdfContentURL(magazinePdfLink);
                item.setItemId(magazineId);
                item.setProviderId(magazineUserId);
                item.setPublicationName(pdfContentFileName);
                item.setOneStar(oneStar);
                item.setTwoStar(twoStar);
                item.setThreeStar(threeStars);
                item.setFourStar(fourStars);
                item.setFiveStar(fiveStars);

                // The id is compared as a string against the table, so an item stored on an
                // earlier run is skipped and its row is not updated with the new values.
                boolean exists = databaseAdapter.checkIPublicationExistsInDB(String.valueOf(item.getItemId()), "publication_mwanaspoti");

                if (!exists) {

                    long numberOfCurrentRows = databaseAdapter.getTotaRowsInTable("publication_mwanaspoti");

                    // Below the limit the item is simply inserted. Once the row count reaches
                    // ALLOWED_MAX_DB_ITEMS, deleteLastOldDataFromTable is called before each
                    // insert instead.
                    if (numberOfCurrentRows < Constants.ALLOWED_MAX_DB_ITEMS) {
                        databaseAdapter.inserContentToDB("Magazeti", item, "publication_mwanaspoti");
                    }

                    else {
                        databaseAdapter.deleteLastOldDataFromTable("publication_mwanaspoti");
                        databaseAdapter.inserContentToDB("Magazeti", item, "publication_mwanaspoti");

                    }

                }

            }
            // Returning true lets the callback broadcast Finished. False is returned only after
            // this method has already sent Data Error.
            return true;
        }
        catch (JSONException e) {
            Intent serviceOnError = new Intent("notificationMwanaspotiNewspapers");
            serviceOnError.putExtra("localNotificationStatus", "Data Error");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(serviceOnError);
            return false;
        }


    }

}
