package com.zendatro.egazeti.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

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

/**
 * Purpose: To pull Uwaridi books from the network into the database table
 */
public class UwaridiBooksService extends JobIntentService {

    /**
     * Unique job ID for the Uwaridi publications service.
     */
    public static final int UWARID_PUB_ID = 17030;

    /**
     * Set in onHandleWork and read later inside the response callback.
     */
    MUNDatabaseAdapter databaseAdapter;

    /**
     * Set in onHandleWork before the request is built.
     */
    MUNConnect connect;

    /**
     * Convenience method that sends a job request to this service
     * @param context context
     * @param intent intent to deliver the job
     */
    public static void enqueueWork(Context context, Intent intent){
        // This job ID must differ from the other services' IDs and stay the same for every enqueue
        // of this class.
        enqueueWork(context, UwaridiBooksService.class, UWARID_PUB_ID, intent);
    }


    @Override
    protected void onHandleWork(Intent intent) {

        //Prepare the database and the connector used for the web service call
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();

        String userPhoneNumber = databaseAdapter.getStoredUserInfo("phone","user_info");
        String clientPin = databaseAdapter.getStoredUserInfo("code","user_info");
        String url = "https://books.example/get_riwaya.json";
        loadPublicationsFromServer(userPhoneNumber,clientPin,url);
    }

    /**
     * startForeground is called as soon as the service is created, before any work is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Run as a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else{
            // Below API 26 no channel is needed, so an empty Notification with ID 1 is used.
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        /*This refers to notification on our top status bar*/
        String NOTIFICATION_CHANNEL_ID = UwaridiBooksService.class.getName();
        String channelName = UwaridiBooksService.class.getName();
        // IMPORTANCE_NONE keeps notifications on this channel from being shown to the user.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(chan);

        /*Builder object for the foreground service notification*/
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // startForeground does not accept an ID of 0.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    /**
     * Queues one request and returns once its callback has made all table changes.
     */
    private void loadPublicationsFromServer(String msisdn, String code, String url  ){

        //Send a request to the server and store the received publications in the database
        JsonObjectRequest requestData = connect.loadUwaridiBooks(msisdn,code,url, new VolleyCallback(){

            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    //Loop through the data returned by the server and store it in the table
                    JSONArray result = responseData.getJSONArray("result");
                    // Every item is read before the table is touched. An exception part way through
                    // leaves the old rows as they were.
                    List<CategoryItem> items = new ArrayList<>();
                    for(int i=0;i<result.length();i++){
                        JSONObject jsonObject = result.optJSONObject(i);
                        // optString gives "" for a missing key, so absent text fields are stored
                        // as empty strings.
                        String createdAt = jsonObject.optString("created_at");
                        String pubDateTime = jsonObject.optString("publication_date");
                        String title = jsonObject.optString("title");
                        String publicationName = jsonObject.optString("pdf_content_file_name");
                        String imageString = jsonObject.optString("cover_photo_url");
                        String backImageString = jsonObject.optString("back_cover_photo_url");
                        String pdfContentString = jsonObject.optString("pdf_content_url");
                        String language = jsonObject.optString("language");

                        //Refined Links
                        String imageSetString = imageString.replace("https://storage-host.example/system/","https://s3.eu-central-1.amazonaws.com/example-bucket/");
                        String backImageSetString = backImageString.replace("https://storage-host.example/system/","https://s3.eu-central-1.amazonaws.com/example-bucket/");
                        String pdfContentSetString = pdfContentString.replace("https://storage-host.example/system/","https://s3.eu-central-1.amazonaws.com/example-bucket/");

                        // Throws if "price" is missing or not numeric, ending the whole loop with
                        // "Data Error". A fractional price is truncated, e.g. 1500.75 becomes
                        // "1500".
                        String priceString = String.valueOf(jsonObject.getInt("price"));

                        int paymentAmount;
                        try{
                            paymentAmount = (int) Double.parseDouble(priceString);
                        }catch (NullPointerException nullPointerException){
                            paymentAmount = 400;
                        }

                        String price = String.valueOf(paymentAmount);
                        // Also throws, with the same effect, if "id" or "admin_user_id" is
                        // missing.
                        int supplierPublicationID = jsonObject.getInt("id");
                        int providerId = jsonObject.getInt("admin_user_id");

                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.setTitle(title);
                        categoryItem.setFrontCoverURL(imageSetString);
                        categoryItem.setBackCoverURL(backImageSetString);
                        // The main image and the front cover use the same URL.
                        categoryItem.setImage(imageSetString);
                        categoryItem.setDate(createdAt);
                        categoryItem.setPublicationDate(pubDateTime);
                        categoryItem.setPrice(price);
                        categoryItem.setPdfContentURL(pdfContentSetString);
                        categoryItem.setLanguage(language);
                        categoryItem.setItemId(supplierPublicationID);
                        categoryItem.setProviderId(providerId);
                        categoryItem.setPublicationName(publicationName);
                        // Every item gets the same fixed values 1 to 5 for the star fields.
                        categoryItem.setOneStar(1);
                        categoryItem.setTwoStar(2);
                        categoryItem.setThreeStar(3);
                        categoryItem.setFourStar(4);
                        categoryItem.setFiveStar(5);

                        items.add(categoryItem);
                    }
                    // The table is cleared only when the server sends at least one item. An empty
                    // list keeps the old rows, and a missing "result" throws before anything is
                    // deleted.
                    if(result.length()>0){
                        //clear existing data in the table before adding more items
                        databaseAdapter.deleteOldOperatorData("uwaridi_books_tb");
                    }
                    for (CategoryItem categoryItem : items) {
                        //Update value in the database,in this case the table should match the provider name
                        updateInfoInTable("uwaridi_books_tb",categoryItem,"uwaridiBooks");
                    }
                    //this is where you post a notification after the service has finished its job
                    Intent notificationIntent = new Intent("loadPublicationsNotification");
                    //initialize our notification status to "Finished"
                    notificationIntent.putExtra("localNotificationStatus","Finished");
                    //when done, publish an intent back to the resolver that does our initial kickstart
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notificationIntent);

                } catch (JSONException e) {
                    //the response data is malformed, report a data error
                    Intent notificationIntent = new Intent("loadPublicationsNotification");
                    notificationIntent.putExtra("localNotificationStatus","Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notificationIntent);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                //the request failed, report a network error
                Intent notificationIntent = new Intent("loadPublicationsNotification");
                notificationIntent.putExtra("localNotificationStatus","Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notificationIntent);
            }
        });

        //add this http request to the shared request queue
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(requestData,"uwaridi_net_req_tag");
    }

    /**
     * Inserts one row per call under the given list key.
     */
    private void updateInfoInTable(String dbTable,CategoryItem item,String listKey){
        databaseAdapter.inserContentToDB(listKey,item,dbTable);
    }

}
