package com.zendatro.egazeti.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.paymentplans.models.SubscriptionItem;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Definition of methods and variables used to check if the user is having a valid subscription
 */
public class UserSubscriptionCheckerService extends JobIntentService{

    /**
     * Instance of the database adapter
     */
    MUNDatabaseAdapter databaseAdapter;

    /**
     * Connector instance
     */
    MUNConnect connect;

    /**
     * Unique ID for the job
     */
    public static final int USER_SUB_CHK_JOB_ID = 1011;

    /**
     * Convenience method that sends a job request to this service
     * @param context context
     * @param intent intent to deliver the job
     */
    public static void enqueueWork(Context context,Intent intent){
        // Every enqueue for this class must use this same job ID, since JobIntentService ties
        // queued work for one class to a single ID.
        enqueueWork(context, UserSubscriptionCheckerService.class, USER_SUB_CHK_JOB_ID, intent);
    }

    /**
     * Runs on a background thread. It builds and queues the request and returns once the result
     * has been reported by broadcast.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        //Prepare the database and the connector used for the web service call
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();

        // Null when the caller put no "subscriptionPackageData" extra. The value is passed on to
        // the request unchecked.
        SubscriptionItem subscriptionItem = (SubscriptionItem) intent.getSerializableExtra("subscriptionPackageData");

        // Phone number and pin are read from the stored "user_info" row each run, so the check
        // always uses the currently saved user.
        String userPhoneNumber = databaseAdapter.getStoredUserInfo("phone","user_info");
        String clientPin = databaseAdapter.getStoredUserInfo("code","user_info");
        // A new value on every run. A UUID string has 36 characters including 4 hyphens, so
        // removing them leaves 32, e.g. "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123e4567e89b12d3a456426614174000", and substring(0, 32) keeps it whole.
        String defaultSubscriptionId = UUID.randomUUID().toString().replace("-", "").substring(0, 32);

        String url = "https://api.newsapp.example/api/v5/limit_checker.json";
        configureRequestData(userPhoneNumber,clientPin,defaultSubscriptionId,subscriptionItem,url);
    }

    /**
     * Method definition to run a single network call to check the subscription status
     * of the currently logged in user
     * @param msisdn the user's subscribed phone number
     * @param code the endpoint pin code for the user
     * @param subscriptionID  the subscription number on a particular operator
     * @param subscriptionItem a subscription item that contains a set of forced subscription data
     * @param url the url for accessing https REST api
     */
    private void configureRequestData(String msisdn, String code, String subscriptionID, SubscriptionItem subscriptionItem, String url){

        // The callbacks run on the main thread while onHandleWork waits for them. The fields they
        // use were set in onHandleWork.
        JsonObjectRequest requestData = connect.chekUserSubscription(msisdn, code, subscriptionID, subscriptionItem, url, new VolleyCallback(){
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    //Fetch and analyse the response status code
                    int responseStatus = responseData.getInt("code");
                    // Receivers must register for this exact action string to get the result.
                    Intent notificationIntent = new Intent("eGazetiUserSubscriptionNotification");
                    //initialize our notification status to "Finished"
                    notificationIntent.putExtra("localNotificationStatus","Finished");
                    // A code not listed here, e.g. 204, still broadcasts "Finished" but with no
                    // "eGAzetiSubscriptionStatus" extra, so listeners must allow that extra to be
                    // absent.
                    switch (responseStatus){
                        case 200:
                            // A missing or non-numeric "limit" throws here, and the broadcast
                            // becomes "Data Error" instead of "Finished".
                            int numberOfAllowedPublications = responseData.getInt("limit");
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","active");
                            notificationIntent.putExtra("numberOfAllowedPublications",numberOfAllowedPublications);
                            break;
                        case 201:
                            //user is already subscribed to Tanzania only,now configure the intent and send it back to the resolver
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","userIsSubscribedToTanzaniaOnly");
                            notificationIntent.putExtra("subscriptionDetails",responseData.getString("message"));
                            break;
                        case 202:
                            //user is already subscribed to any particular publication,now configure the intent and send it back to the resolver
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","userIsSubscribedToParticularSingleOnly");
                            notificationIntent.putExtra("subscriptionDetails",responseData.getString("message"));
                            notificationIntent.putExtra("currentUserSubscriptionTypeName",responseData.getString("subscription_type"));
                            break;
                        case 203:
                            //Invalid service name
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","invalidServiceName");
                            notificationIntent.putExtra("subscriptionDetails",responseData.getString("message"));
                            break;
                        case 205:
                            //Invalid service selection
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","invalidServiceSelection");
                            notificationIntent.putExtra("subscriptionDetails",responseData.getString("message"));
                            break;
                        // Uses the same "numberOfAllowedPublications" key as code 200, so
                        // listeners tell the two apart only by the status extra.
                        case 502:
                            int maximumNumberOfAllowedPublications = responseData.getInt("limit");
                            //reached the limit for publication downloads for today
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","reachedTodayDownloadLimit");
                            notificationIntent.putExtra("numberOfAllowedPublications",maximumNumberOfAllowedPublications);
                            break;
                        case 503:
                            //user subscription has expired
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","expired");
                            break;
                        case 504:
                            // Code 504 must also carry "limit". Without it this case ends as "Data
                            // Error".
                            int maximumNumberOfPublications = responseData.getInt("limit");
                            //phone number not registered
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","userPhoneNumberIsNotRegistered");
                            notificationIntent.putExtra("numberOfAllowedPublications",maximumNumberOfPublications);
                            break;
                        case 620:
                            notificationIntent.putExtra("eGAzetiSubscriptionStatus","userHasLoggedInOnMultipleDevices");
                            notificationIntent.putExtra("subscriptionDetails",responseData.getString("message"));

                            break;
                    }
                    //when done, publish an intent back to the resolver that does our initial kickstart
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notificationIntent);
                } catch (JSONException e) {
                    //the response data is malformed, report a data error
                    Intent notificationIntent = new Intent("eGazetiUserSubscriptionNotification");
                    // Only the status is sent here, with no subscription extras.
                    notificationIntent.putExtra("localNotificationStatus","Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notificationIntent);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                //the request failed, report a network error
                Intent notificationIntent = new Intent("eGazetiUserSubscriptionNotification");
                // Called once Volley has used up all retries of the policy set below.
                notificationIntent.putExtra("localNotificationStatus","Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notificationIntent);
            }
        });

        // 50 s first timeout and up to 5 retries. The backoff multiplier of 1 doubles the timeout
        // after each try: 50+100+200+400+800+1600 s, about 52 minutes before "Network Error" in
        // the worst case.
        requestData.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add this http request to the shared request queue
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(requestData,"subscriptionRequestTag");

    }

}
