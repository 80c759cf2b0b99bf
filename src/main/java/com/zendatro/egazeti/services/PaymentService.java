/*
 * Submits a subscription payment request for the package passed in the intent and reports the
 * server's answer over local broadcasts. onHandleWork picks the endpoint from the package's vendor
 * name and reads the selected mobile network operator from default shared preferences. It then
 * makes a 32-character request id and hands everything to configureRequestData, which builds the
 * request through MUNConnect and waits on the shared network queue. Two vendors are answered on
 * egazetiUserPaymentNotification with the aggregator code and message. The third is answered on
 * egazetiDirectPayNotification with a DpoItem, after its transaction token is saved.
 */
package com.zendatro.egazeti.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.DpoItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.paymentplans.models.SubscriptionItem;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentService extends JobIntentService {

    /**
     * Job id handed to JobIntentService; all work for this class must keep using it.
     */
    public static final int USER_SUB_JOB_ID = 1011;

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PaymentService.class, USER_SUB_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        // Stays empty when no vendor case matches. configureRequestData is still called with this
        // empty URL whenever the package is non-null.
        String requestUrl = "";

        SubscriptionItem subscriptionItem = (SubscriptionItem) intent.getSerializableExtra("subscriptionPackageData");
        if (subscriptionItem != null && subscriptionItem.getVendorName() != null) {
            String vendorName = subscriptionItem.getVendorName();
            switch (vendorName) {
                case "cellulant":
                    requestUrl = "https://news-portal.example/api/v1/dt_sub_app_or_web.json";
                    break;
                case "fasthub":
                    requestUrl = "https://news-portal.example/api/v5/fasthub_payment.json";
                    break;
                case "dpo":
                    requestUrl = "https://news-portal.example/api/v1/dpo_subscribe_user.json";
                    break;
            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Empty string when no operator has been chosen. The value is passed on as the user's MNO.
        String selectedMNO = sharedPref.getString("selectedMNOName", "");

        if (subscriptionItem != null)

        {
            try {
                String userPhone = databaseAdapter.getStoredUserInfo("phone", "user_info");
                //Generate random uuid to be attached to the request
                UUID randomUUID = UUID.randomUUID();
                // A UUID string is 36 characters, 4 of them dashes, so removing the dashes leaves
                // exactly 32 hex characters and the substring below keeps all of them.
                String requestorId = randomUUID.toString().replace("-", "");
                requestorId = requestorId.substring(0, 32);
                String application = "egazeti_app";
                configureRequestData(userPhone, subscriptionItem, requestorId, application, selectedMNO, requestUrl);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }



    private void configureRequestData(String userPhone, SubscriptionItem subscriptionItem, String requestorID, String requestorApp, String userMNO, String apiRequestUrl) {

        JsonObjectRequest requestObject = connect.makeEgazetiPayment(userPhone, subscriptionItem, requestorID, requestorApp, userMNO, apiRequestUrl, getBaseContext(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // status and cell_request_status are required for every vendor. If either is
                    // missing, the catch below sends Data Error on that vendor's own action.
                    String subscriptionStatus = result.getString("status");
                    JSONObject cellRequestStatus = null;
                    Intent userPaymentNotification = null;
                    DpoItem dpoItem = null;

                    cellRequestStatus = result.getJSONObject("cell_request_status");
                    // Each case reads its own key names from cell_request_status. A vendor name
                    // that matches no case sends no broadcast at all.
                    switch (subscriptionItem.getVendorName()) {

                        case "fasthub": {

                            userPaymentNotification = new Intent("egazetiUserPaymentNotification");
                            // This vendor's error_code and error_description go out under the same
                            // extras that the next case fills from status_code and
                            // status_description. Receivers therefore read one shape of data for
                            // both vendors.
                            int statusCode = cellRequestStatus.getInt("error_code");
                            String statusMessage = cellRequestStatus.getString("error_description");
                            userPaymentNotification.putExtra("localNotificationStatus", "Finished");
                            userPaymentNotification.putExtra("eGAzetiSubscriptionStatus", subscriptionStatus);
                            userPaymentNotification.putExtra("aggregatorStatusCode", statusCode);
                            userPaymentNotification.putExtra("agregatorMessage", statusMessage);

                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
                            break;
                        }

                        case "cellulant": {

                            userPaymentNotification = new Intent("egazetiUserPaymentNotification");
                            int statusCode = cellRequestStatus.getInt("status_code");
                            String statusMessage = cellRequestStatus.getString("status_description");
                            userPaymentNotification.putExtra("localNotificationStatus", "Finished");
                            userPaymentNotification.putExtra("eGAzetiSubscriptionStatus", subscriptionStatus);
                            userPaymentNotification.putExtra("aggregatorStatusCode", statusCode);
                            userPaymentNotification.putExtra("agregatorMessage", statusMessage);

                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
                            break;
                        }
                        case "dpo": {
                            userPaymentNotification = new Intent("egazetiDirectPayNotification");
                            // All four values are read before the token is saved, so a missing
                            // field, including the top-level dpo_mayment_url key, throws before
                            // any preference is written.
                            String statusCode = cellRequestStatus.getString("result");
                            String statusExplanation = cellRequestStatus.getString("result_explanation");
                            String transactionCode = cellRequestStatus.getString("transaction_token");
                            String paymentUrl = result.getString("dpo_mayment_url");
                            dpoItem = new DpoItem();
                            dpoItem.setStatusCode(statusCode);
                            dpoItem.setExplanation(statusExplanation);
                            dpoItem.setTransactionCode(transactionCode);


                            // Store the transaction token
                            getSharedPreferences("directPayOnlinePreferences", MODE_PRIVATE)
                                    .edit()
                                    .putString("transactionToken", transactionCode)
                                    .apply();

                            dpoItem.setPaymentURL(paymentUrl);

                            userPaymentNotification.putExtra("dpoPayloadResult", dpoItem);
                            userPaymentNotification.putExtra("localNotificationStatus", "Finished");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);

                            break;
                        }
                    }

                } catch (JSONException e) {

                    Intent userPaymentNotification = null;

                    // Errors follow the same vendor split as the success path, so each receiver
                    // only hears Data Error for its own flow.
                    switch (subscriptionItem.getVendorName()) {

                        case "fasthub":
                            userPaymentNotification = new Intent("egazetiUserPaymentNotification");
                            userPaymentNotification.putExtra("localNotificationStatus", "Data Error");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
                            break;

                        case "cellulant":
                            userPaymentNotification = new Intent("egazetiUserPaymentNotification");
                            userPaymentNotification.putExtra("localNotificationStatus", "Data Error");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
                            break;

                        case "dpo": {
                            userPaymentNotification = new Intent("egazetiDirectPayNotification");
                            userPaymentNotification.putExtra("localNotificationStatus", "Data Error");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // The vendor is not checked here: Network Error goes out on both actions, so
                // whichever screen is listening receives it.
                Intent userPaymentNotification = new Intent("egazetiUserPaymentNotification");
                userPaymentNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
                userPaymentNotification = new Intent("egazetiDirectPayNotification");
                userPaymentNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(userPaymentNotification);
            }
        });
        // Uses the same timeouts as the newspaper fetch: 50 seconds first and 5 retries, each
        // retry doubling the timeout. Unlike that request, caching is not switched on here.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requestObject.setRetryPolicy(policy);
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(requestObject, "egazetiPaymentRequestTag");
    }

}
