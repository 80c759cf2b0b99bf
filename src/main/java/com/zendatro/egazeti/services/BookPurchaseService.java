/*
 * Buys a book on the server for the locally stored user and reports the outcome through a local
 * broadcast. onHandleWork reads the user's phone and code from the local database, creates a fresh
 * transaction id, takes the BookItem from the intent, and passes all of them to
 * configureRequestData. That method builds the request through MUNConnect and adds it to the
 * shared network queue. The callback turns the server's reply into an
 * "egazetiBookPurchaseNotification" broadcast whose localNotificationStatus is "Finished", "Data
 * Error" or "Network Error".
 */
package com.zendatro.egazeti.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.BookItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BookPurchaseService extends JobIntentService {
    /**
     * JobIntentService requires the same job id for all work enqueued for one service class, so
     * every purchase goes through this constant.
     */
    public static final int BOOK_PURCHASE_JOB_ID = 7844;
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    /**
     * Callers use this to start a purchase; the intent should carry a serializable BookItem under
     * "bookPackageData", which onHandleWork reads.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, BookPurchaseService.class, BOOK_PURCHASE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        String userPhoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String userCodePin = databaseAdapter.getStoredUserInfo("code", "user_info");

        // A UUID string has 36 characters, four of them hyphens, so removing the hyphens leaves
        // exactly 32 hex digits and substring(0,32) keeps the whole value without throwing.
        String transactionId = UUID.randomUUID().toString().replace("-","").substring(0,32);

        // getSerializableExtra returns null when the extra is absent, and that null is passed on
        // unchanged to the request builder.
        BookItem bookItem = (BookItem) intent.getSerializableExtra("bookPackageData");

        final String url = "https://store.example/api/v1/buy_a_book.json";
        configureRequestData(userPhoneNumber, userCodePin, transactionId, bookItem, url);

    }

    private void configureRequestData(String userPhoneNumber, String userCodePin, String
            transactionId, BookItem bookItem, String url) {
        JsonObjectRequest objectRequest = connect.purchaseAbookRequest(userPhoneNumber, userCodePin,
                transactionId, bookItem, url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without an integer "code" throws here and falls into the catch,
                    // which sends "Data Error" instead of "Finished".
                    int responseCode = response.getInt("code");
                    Intent intent = new Intent("egazetiBookPurchaseNotification");
                    intent.putExtra("localNotificationStatus","Finished");
                    // A code outside these four still broadcasts "Finished", just without an
                    // egazetiBookStatus extra, so receivers must handle that extra being absent.
                    switch (responseCode){
                        case 404:
                            intent.putExtra("egazetiBookStatus","noSuchBookWithGivenId");
                            break;
                        case 200:
                            intent.putExtra("egazetiBookStatus","bookAlreadyPurchased");
                            break;
                        case 601:
                            intent.putExtra("egazetiBookStatus","pendingPaymentConfirmation");
                            break;
                        case 600:
                            intent.putExtra("egazetiBookStatus","invalidUser");
                            break;
                    }
                    LocalBroadcastManager.getInstance(BookPurchaseService.this
                            .getBaseContext()).sendBroadcast(intent);
                } catch (JSONException e) {
                    Intent intent = new Intent("egazetiBookPurchaseNotification");
                    intent.putExtra("localNotificationStatus","Data Error");
                    LocalBroadcastManager.getInstance(BookPurchaseService.this
                            .getBaseContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Intent intent = new Intent("egazetiBookPurchaseNotification");
                intent.putExtra("localNotificationStatus","Network Error");
                LocalBroadcastManager.getInstance(BookPurchaseService.this
                        .getBaseContext()).sendBroadcast(intent);
            }
        });

        // Gives the request a 50-second initial timeout and up to five retries, using Volley's
        // default backoff multiplier to stretch the timeout on each retry.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MunSharedNetwork.getSharedNetwork(this.getBaseContext()).addToRequestQueueAndWait(objectRequest,
                "bookPurchaseRequestTag");
    }
}
