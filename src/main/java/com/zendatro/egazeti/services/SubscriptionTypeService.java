/*
 * Fetches the list of subscription types from the portal in a background job and mirrors it into
 * two local tables, one for each region list in the reply. enqueueWork schedules the job, onCreate
 * puts the service in the foreground, and onHandleWork builds the database adapter and network
 * helper that the callback in loadSubsciptionTypes later uses. The success callback parses both
 * JSON arrays into SubscriptionItem lists before it rewrites any table, so a malformed reply
 * leaves the stored data unchanged. Results are reported by a local broadcast on
 * "subscriptionTypeRequestLocalNotification" whose "localNotificationStatus" extra is "Finished",
 * "Data Error" or "Network Error".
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
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionTypeService extends JobIntentService {

    /**
     * Job ID passed to JobIntentService for this class. All work enqueued for this service must
     * use the same ID.
     */
    public static final int SUB_TYPE_SERVICE_JOB_ID = 1022;
    /**
     * Both fields are assigned in onHandleWork, not in onCreate, so they stay null until the first
     * job runs; the success callback reads databaseAdapter through this field.
     */
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    /**
     * Static entry point for callers. The given intent is queued, but onHandleWork never reads
     * anything from it.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SubscriptionTypeService.class, SUB_TYPE_SERVICE_JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a notification needs a channel, so that path creates one first; older
        // versions accept a bare Notification.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    /**
     * Called only on API level O and above. The channel uses IMPORTANCE_NONE with the badge and
     * sound turned off, so the required foreground notification stays as quiet as the platform
     * allows.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // Channel ID is the class name, so every creation reuses one channel.
        String NOTIFICATION_CHANNEL_ID = SubscriptionTypeService.class.getName();
        String channelName = SubscriptionTypeService.class.getName();
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not reset the user's settings for it, so
        // running this on every onCreate is harmless.
        manager.createNotificationChannel(chan);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // TheCitizenService and TopSimgazetiBooksService use the same notification ID, so they
        // share one foreground notification slot.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The adapter and connector are rebuilt for every job instead of being kept across jobs.
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        // Returns once the result has been handled through the callback.
        loadSubsciptionTypes("https://news-portal.example/api/v1/get_all_subscription_types.json");
    }

    private void loadSubsciptionTypes(String subscriptionTypesURL) {
        // Both credential arguments are empty strings. Building the request does not send it;
        // nothing goes out until it is queued at the end of this method.
        JsonObjectRequest subscriptionRequest = connect.getSubscriptionTypesOrAuthKey("",
                "", subscriptionTypesURL, new VolleyCallback()
        {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A missing "id", "name", "price" or "updated_at" in any entry throws
                    // JSONException and jumps to the catch, so one bad entry discards the whole
                    // reply.
                    JSONArray tzOnlyJSONList = result.getJSONArray("tz_only_subscription_type"); // For Tanzania Only
                    List<SubscriptionItem> tzItems = new ArrayList<>();
                    for (int i = 0; i < tzOnlyJSONList.length(); i++) {
                        JSONObject tzItemsObject = tzOnlyJSONList.getJSONObject(i);
                        int tzItemID = tzItemsObject.getInt("id");
                        String tzItemName = tzItemsObject.getString("name");
                        int tzItemPrice = tzItemsObject.getInt("price");
                        String tzItemUpdatedAt = tzItemsObject.getString("updated_at");
                        // The raw integer price and its formatted text are stored separately. For
                        // example, price 5000 keeps 5000 in setPrice and the result of
                        // moneyFormat(5000) in setMetaDataInfo.
                        String tzItemPriceInfo = MUNUtilites.moneyFormat(tzItemPrice);
                        SubscriptionItem tzSubscriptionItem = new SubscriptionItem();
                        tzSubscriptionItem.setId(tzItemID);
                        tzSubscriptionItem.setName(tzItemName);
                        tzSubscriptionItem.setMetaDataInfo(tzItemPriceInfo);
                        tzSubscriptionItem.setPrice(tzItemPrice);
                        tzSubscriptionItem.setUpdatedAt(tzItemUpdatedAt);
                        tzItems.add(tzSubscriptionItem);
                    }

                    // Runs only if the first list parsed completely. A missing key in either list
                    // jumps straight to the "Data Error" broadcast, before any table is touched.
                    JSONArray eastAfricaJSONList = result.getJSONArray("east_africa_subscription_types"); // For East African Countries
                    List<SubscriptionItem> eastAfricaItems = new ArrayList<>();
                    for (int i = 0; i < eastAfricaJSONList.length(); i++) {
                        JSONObject eastAfricaObject = eastAfricaJSONList.getJSONObject(i);
                        int eastAfricaItemID = eastAfricaObject.getInt("id");
                        String eastAfricaItemName = eastAfricaObject.getString("name");
                        int eastAfricaItemPrice = eastAfricaObject.getInt("price");
                        String eastAfricaItemUpdatedAt = eastAfricaObject.getString("updated_at");
                        String eastAfricaItemPriceInfo = MUNUtilites.moneyFormat(eastAfricaItemPrice);
                        SubscriptionItem eastAfricaSubscriptionItem = new SubscriptionItem();
                        eastAfricaSubscriptionItem.setId(eastAfricaItemID);
                        eastAfricaSubscriptionItem.setName(eastAfricaItemName);
                        eastAfricaSubscriptionItem.setMetaDataInfo(eastAfricaItemPriceInfo);
                        eastAfricaSubscriptionItem.setPrice(eastAfricaItemPrice);
                        eastAfricaSubscriptionItem.setUpdatedAt(eastAfricaItemUpdatedAt);
                        eastAfricaItems.add(eastAfricaSubscriptionItem);
                    }

                    // Old rows are cleared only when the new list has entries, so an empty list
                    // keeps the previous data.
                    if (tzOnlyJSONList.length() > 0)
                        databaseAdapter.deleteOldData("sub_type_tb");
                    // Each list is written only into the table it cleared: the first list into
                    // sub_type_tb and the second into east_africa_sub_type_tb.
                    for (SubscriptionItem tzSubscriptionItem : tzItems)
                        databaseAdapter.populateSubscriptionTypes(tzSubscriptionItem, "sub_type_tb");
                    if (eastAfricaJSONList.length() > 0)
                        databaseAdapter.deleteOldData("east_africa_sub_type_tb");
                    for (SubscriptionItem eastAfricaSubscriptionItem : eastAfricaItems)
                        databaseAdapter.populateSubscriptionTypes(eastAfricaSubscriptionItem, "east_africa_sub_type_tb");

                    // "Finished" is sent only after both tables have been written, so a listener
                    // can read either table as soon as it receives it.
                    Intent localNotification = new Intent("subscriptionTypeRequestLocalNotification");
                    localNotification.putExtra("localNotificationStatus", "Finished");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(localNotification);

                } catch (JSONException e) {
                    Intent localNotification = new Intent("subscriptionTypeRequestLocalNotification");
                    localNotification.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(localNotification);
                }
            }
            // Whatever error the request reports is sent as "Network Error", and neither table is
            // touched.
            @Override
            public void onFailure(VolleyError error) {
                Intent localNotification = new Intent("subscriptionTypeRequestLocalNotification");
                localNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(localNotification);
            }
        });
        // Volley sends a request only once it is queued, so this line is what starts the network
        // call.
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(subscriptionRequest, "subscription_type_request_tag");
    }


}
