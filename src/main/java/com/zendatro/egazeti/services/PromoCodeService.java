/*
 * Sends the promo code from the intent's promoData extra to the promote endpoint and reports the
 * server's message and code on the promoCodeNotificationStatus local broadcast. As an
 * IntentService it handles intents one at a time on its worker thread. onHandleIntent builds the
 * connection and calls sendPromoCodeRequest, whose callbacks broadcast one of three results:
 * Finished with the message and code, Data Error when either field is missing, or Network Error.
 */
package com.zendatro.egazeti.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.PromoCode;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeService extends IntentService {

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;


    public PromoCodeService() {
        // IntentService uses this name for its worker thread.
        super(PromoCodeService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        connect = new MUNConnect();
        // The extra is cast to PromoCode and passed unchanged to promocodeRequest.
        PromoCode promoCode = (PromoCode) intent.getSerializableExtra("promoData");
        String requestUrl = "https://news-portal.example/api/v1/promote.json";
        sendPromoCodeRequest(promoCode, requestUrl);
    }

    private void sendPromoCodeRequest(PromoCode promoCode, String requestUrl) {
        JsonObjectRequest promoCodeRequest = connect.promocodeRequest(promoCode, requestUrl, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String promoServerMessage = result.getString("message");
                    // code must be an integer or a numeric string, or getInt throws. In that case
                    // the whole reply becomes Data Error, even though message was already read.
                    int serverResponseCode = result.getInt("code");
                    Intent promoNotificationStatus = new Intent("promoCodeNotificationStatus");
                    promoNotificationStatus.putExtra("localNotificationStatus", "Finished");
                    promoNotificationStatus.putExtra("promoCodeServerMessage", promoServerMessage);
                    promoNotificationStatus.putExtra("promoCodeServerStatus", serverResponseCode);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promoNotificationStatus);
                }

                catch (JSONException jsonException) {
                    Intent promoNotificationStatus = new Intent("promoCodeNotificationStatus");
                    promoNotificationStatus.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promoNotificationStatus);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Intent promoNotificationStatus = new Intent("promoCodeNotificationStatus");
                promoNotificationStatus.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(promoNotificationStatus);
            }
        });
        // Queued with addToRequestQueue rather than the waiting variant the job services use, and
        // with no retry policy set here.
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueue(promoCodeRequest, "promoCodeRequestTag");
    }
}
