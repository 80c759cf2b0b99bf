/*
 * Asks the server to verify a payment token for the stored user and passes the server's answer
 * back through a "dpoPaymentTokenVerificationNotification" local broadcast. onHandleIntent gathers
 * the phone number, a new transaction id and the "transactionToken" extra. It then calls
 * dataPayload, which builds the request with MUNConnect.verifyPurchase and queues it with a long
 * retry policy. The localNotificationStatus is "Finished", "Data Error" or "Network Error".
 */
package com.zendatro.egazeti.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DpoPaymentVerification extends IntentService {

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public DpoPaymentVerification() {
        super(DpoPaymentVerification.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        String userPhone = databaseAdapter.getStoredUserInfo("phone","user_info");
        // Removing the four hyphens from the 36-character UUID string leaves 32 hex digits, so
        // substring(0,32) keeps the full value.
        String transactionId = UUID.randomUUID().toString().replace("-","").substring(0,32);
        // getStringExtra returns null when the extra is absent, and that value is forwarded
        // unchanged.
        String transactionToken = intent.getStringExtra("transactionToken");

        final String url = "https://store.example/api/v1/dpo_verify_purchase.json";

        dataPayload(userPhone, transactionId, transactionToken, url);
    }

    private void dataPayload(String userPhone, String transactionId, String transactionToken, String url) {

        JsonObjectRequest objectRequest = connect.verifyPurchase(userPhone, transactionToken,
                transactionId, url, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The server's "result" string is passed on as-is under
                            // dpoVerificationMessage, and receivers decide what it means; if it is
                            // missing, the catch sends "Data Error" instead.
                            String message = response.getString("result");
                            Intent intent = new Intent("dpoPaymentTokenVerificationNotification");
                            intent.putExtra("dpoVerificationMessage",message);
                            intent.putExtra("localNotificationStatus","Finished");
                            LocalBroadcastManager.getInstance(DpoPaymentVerification.this
                                    .getBaseContext()).sendBroadcast(intent);
                        } catch (JSONException e) {
                            Intent intent = new Intent("dpoPaymentTokenVerificationNotification");
                            intent.putExtra("localNotificationStatus","Data Error");
                            LocalBroadcastManager.getInstance(DpoPaymentVerification.this
                                    .getBaseContext()).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        Intent intent = new Intent("dpoPaymentTokenVerificationNotification");
                        intent.putExtra("localNotificationStatus","Network Error");
                        LocalBroadcastManager.getInstance(DpoPaymentVerification.this
                                .getBaseContext()).sendBroadcast(intent);
                    }
                });

        // Sets a 50-second initial timeout, five retries and a backoff multiplier of 1, which
        // equals Volley's default multiplier, so this matches the retry setup of the book purchase
        // request.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1));
        MunSharedNetwork.getSharedNetwork(this).addToRequestQueue(objectRequest,
                "dpoPaymentVerificationRequestTag");
    }
}
