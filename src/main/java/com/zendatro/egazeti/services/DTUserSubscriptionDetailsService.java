/*
 * Fetches the stored user's subscription details from the server and reports them through a
 * "userSubscriptionDetailsNotification" local broadcast. onHandleIntent reads the phone number
 * from the local database and calls checkSubStatus, which builds the request through MUNConnect
 * and adds it to the shared network queue. The callback maps the reply code to a
 * localNotificationStatus: 404 to "userNotFound", 501 to "userNotSubscribed", 502 to
 * "invalidUserPhoneNumber", and 200 to "Finished". For 200, a SubscriptionStatusItem built from
 * the result array is attached. A parse failure sends "Data Error" and a failed request sends
 * "Network Error".
 */
package com.zendatro.egazeti.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.SubscriptionStatusItem;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTUserSubscriptionDetailsService extends IntentService {

    /**
     * Both fields are recreated on every call to onHandleIntent, so they hold only the objects for
     * the intent being handled.
     */
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    /**
     * The system creates the service through this no-argument constructor; the name passed to
     * super names the worker thread.
     */
    public DTUserSubscriptionDetailsService(){
        super(DTUserSubscriptionDetailsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
       String userPhone = databaseAdapter.getStoredUserInfo("phone","user_info");

        final String url = "https://store.example/api/v1/get_subscriber_details.json";
        checkSubStatus(userPhone, url);
    }

    private void checkSubStatus(String userPhone, String url){
        final JsonObjectRequest objectRequest = connect.checkUserAccount(userPhone, url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A code other than the four listed sends no broadcast at all, so a receiver
                    // waiting on this action hears nothing in that case.
                    switch (code){
                        case 404:
                            Intent intent = new Intent("userSubscriptionDetailsNotification");
                            intent.putExtra("localNotificationStatus","userNotFound");
                            LocalBroadcastManager.getInstance(DTUserSubscriptionDetailsService.this.getBaseContext()).sendBroadcast(intent);
                            break;
                        case 501:
                            Intent intent501 = new Intent("userSubscriptionDetailsNotification");
                            intent501.putExtra("localNotificationStatus","userNotSubscribed");
                            LocalBroadcastManager.getInstance(DTUserSubscriptionDetailsService.this.getBaseContext()).sendBroadcast(intent501);
                            break;
                        case 502:
                            Intent intent502 = new Intent("userSubscriptionDetailsNotification");
                            intent502.putExtra("localNotificationStatus","invalidUserPhoneNumber");
                            LocalBroadcastManager.getInstance(DTUserSubscriptionDetailsService.this.getBaseContext()).sendBroadcast(intent502);
                            break;
                        case 200:
                            // A missing or non-array "result" throws here and ends in the catch as
                            // "Data Error".
                            JSONArray resultArray = response.getJSONArray("result");
                            // Starts as null, so an empty result array still broadcasts "Finished"
                            // but with a null details extra.
                            SubscriptionStatusItem statusItem = null;
                            // Each entry builds a new item that replaces the previous one, so only
                            // the last entry is broadcast; with three entries, for example, the
                            // first two are parsed and then discarded.
                            for (int i = 0; i < resultArray.length(); i++) {

                                JSONObject resultContainer = resultArray.getJSONObject(i);
                                // If any of these four fields is missing or has the wrong type, an
                                // exception is thrown and "Data Error" is sent instead of a partly
                                // filled item.
                                String startDate = resultContainer.getString("start_date");
                                String endDate = resultContainer.getString("end_date");
                                int subId = resultContainer.getInt("egazeti_subscription_type_id");
                                boolean subStatus = resultContainer.getBoolean("status");
                                statusItem = new SubscriptionStatusItem();
                                statusItem.setStatus(subStatus);

                                if(startDate != null){
                                    statusItem.setStartDate(startDate);
                                }else {
                                    statusItem.setStartDate("");
                                }
                                if(endDate != null){
                                    statusItem.setEndDate(endDate);
                                }else {
                                    statusItem.setEndDate("");
                                }

                                // Turns the numeric type id into a label: ids 1 to 5 are single
                                // plans from daily to yearly, and ids 6 to 10 are the same periods
                                // as bundles, so 8 gives "Monthly bundle"; ids outside 1 to 10
                                // leave the type unset.
                                switch (subId){
                                    case 1:
                                        statusItem.setSubscriptionType("Daily single");
                                        break;
                                    case 2:
                                        statusItem.setSubscriptionType("Weekly single");
                                        break;
                                    case 3:
                                        statusItem.setSubscriptionType("Monthly single");
                                        break;
                                    case 4:
                                        statusItem.setSubscriptionType("Quarterly single");
                                        break;
                                    case 5:
                                        statusItem.setSubscriptionType("Yearly single");
                                        break;
                                    case 6:
                                        statusItem.setSubscriptionType("Daily bundle");
                                        break;
                                    case 7:
                                        statusItem.setSubscriptionType("Weekly bundle");
                                        break;
                                    case 8:
                                        statusItem.setSubscriptionType("Monthly bundle");
                                        break;
                                    case 9:
                                        statusItem.setSubscriptionType("Quarterly bundle");
                                        break;
                                    case 10:
                                        statusItem.setSubscriptionType("Yearly bundle");
                                        break;
                                }
                            }
                            Intent intent200 = new Intent("userSubscriptionDetailsNotification");
                            intent200.putExtra("localNotificationStatus","Finished");
                            // Receivers read the details under this key, and the value may be null
                            // when the result array was empty.
                            intent200.putExtra("userSubscriptionDetailsData",statusItem);
                            LocalBroadcastManager.getInstance(DTUserSubscriptionDetailsService.this.getBaseContext()).sendBroadcast(intent200);
                            break;
                    }
                } catch (JSONException e) {
                    Intent intent = new Intent("userSubscriptionDetailsNotification");
                    intent.putExtra("localNotificationStatus","Data Error");
                    LocalBroadcastManager.getInstance(DTUserSubscriptionDetailsService.this.getBaseContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Intent intent = new Intent("userSubscriptionDetailsNotification");
                intent.putExtra("localNotificationStatus","Network Error");
                LocalBroadcastManager.getInstance(DTUserSubscriptionDetailsService.this.getBaseContext()).sendBroadcast(intent);

            }
        });
        MunSharedNetwork.getSharedNetwork(this.getBaseContext()).addToRequestQueue(objectRequest,"subscriptionDetailsRequestTag");
    }
}
