/*
 * Downloads the list of promotion types for the stored phone number, replaces the rows of the
 * local promotions table with it, then reports the result on the promotionDetailsNotification
 * local broadcast. Work is queued through enqueueWork. onCreate puts the service in the
 * foreground, then onHandleWork builds the adapter and connection, reads the phone from user_info
 * and calls loadPromotionTypes. The reply's status picks the outcome: 200 parses and stores every
 * item and 404 reports userNotFound. A parse failure reports Data Error, and a request failure
 * reports Network Error.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.PromotionItem;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PromotionTypesService extends JobIntentService {

    /**
     * Job id handed to JobIntentService; all work for this class must keep using it.
     */
    public static final int PROMOTION_TYPES_JOB_ID = 3084;

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PromotionTypesService.class, PROMOTION_TYPES_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();

        String requestUrl = "https://news-portal.example/api/v1/get_promotion_types.json";

        // The phone is the only user value sent, and it goes through checkUserAccount with the
        // URL.
        String userPhone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        loadPromotionTypes(userPhone, requestUrl);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // API 26 and above needs a channel before the foreground notification is built. Older
        // devices get a bare Notification under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){

        // Channel id is the class name, so every creation reuses one channel.
        String NOTIFICATION_CHANNEL_ID = PromotionTypesService.class.getName();
        String channelName = PromotionTypesService.class.getName();
        // IMPORTANCE_NONE, no badge and no sound keep the required foreground notification out of
        // sight and silent.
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

        // Shares its notification id with MwanaspotiService through Constants.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);


    }

    private void loadPromotionTypes(String userPhone, String requestUrl)
    {
        JsonObjectRequest requestObject = connect.checkUserAccount(userPhone, requestUrl, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // A missing or non-integer status throws into Data Error. Any status other
                    // than 200 or 404 falls through the switch and sends no broadcast.
                    int status = result.getInt("status");
                    switch (status) {
                        case 200: {
                            JSONArray promotionsArray = result.getJSONArray("result");
                            int promotionsLength = promotionsArray.length();
                            List<PromotionItem> promotionItems = new ArrayList<>();

                            // Every field is required. A missing one throws before the old rows are
                            // touched, and "Data Error" is broadcast.
                            for (int i = 0; i < promotionsLength; i++) {

                                JSONObject promotionObject = promotionsArray.getJSONObject(i);
                                String promotionName = promotionObject.getString("name");
                                int promotionAmount = promotionObject.getInt("amount");
                                int promotionId = promotionObject.getInt("id");
                                int promotionDuration = promotionObject.getInt("number_of_days");
                                String promotionPhotoUrl = promotionObject.getString("photo_url");

                                PromotionItem promotionItem = new PromotionItem();
                                promotionItem.setId(promotionId);
                                promotionItem.setName(promotionName);
                                promotionItem.setAmount(promotionAmount);
                                promotionItem.setNumberOfDays(promotionDuration);
                                promotionItem.setPhotoUrl(promotionPhotoUrl);

                                promotionItems.add(promotionItem);
                            }

                            // Example: a three-item reply whose last item lacks photo_url throws
                            // at i = 2, so the two items already built are dropped and the table
                            // keeps its old rows. An empty array skips deleteOldData, leaves the
                            // old rows in place and still broadcasts Finished.
                            if (promotionsLength > 0) {
                                databaseAdapter.deleteOldData("promotions");
                            }
                            // New rows are written only after deleteOldData, in the server's
                            // order.
                            for (PromotionItem promotionItem : promotionItems) {
                                databaseAdapter.populatePromotionTypes(promotionItem, "promotions");
                            }

                            Intent promotionNotification = new Intent("promotionDetailsNotification");
                            promotionNotification.putExtra("localNotificationStatus", "Finished");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promotionNotification);
                            break;
                        }

                        case 404: {

                            Intent promotionNotification = new Intent("promotionDetailsNotification");
                            promotionNotification.putExtra("localNotificationStatus", "userNotFound");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promotionNotification);

                            break;

                        }
                    }
                }

                catch (JSONException e) {

                    Intent promotionNotification = new Intent("promotionDetailsNotification");
                    promotionNotification.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promotionNotification);

                }
            }

            @Override
            public void onFailure(VolleyError error) {

                Intent promotionNotification = new Intent("promotionDetailsNotification");
                promotionNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promotionNotification);

            }
        });
        // Waits on the shared queue in the same way as the newspaper job, tagged so it can be told
        // apart from other requests in the shared queue.
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(requestObject, "subscriptionDetailsRequestTag");
    }

}
