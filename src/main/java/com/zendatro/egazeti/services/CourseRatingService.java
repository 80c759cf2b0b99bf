/*
 * Sends a user's star rating for a publication to the server and reports the reply through a local
 * broadcast. onHandleIntent reads the stored phone number, takes the CategoryItem from
 * "courseData" and the rating from "raringData", and maps ratings 1 to 5 to a field name. It then
 * calls handleCourseRating, which builds the request through MUNConnect and adds it to the shared
 * network queue. Each outcome is sent as a "publicationRatingNotification" whose
 * localNotificationStatus is "Finished", "Data Error" or "Network Error". Finished broadcasts also
 * carry the server's message.
 */
package com.zendatro.egazeti.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, it runs onHandleIntent on a single worker thread, handling queued intents
 * one at a time.
 */
public class CourseRatingService extends IntentService {

    /**
     * Both fields are recreated on every call to onHandleIntent rather than once per service
     * instance.
     */
    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;
    /**
     * The system needs this no-argument constructor to create the service; the name passed to
     * super names the worker thread.
     */
    public CourseRatingService() {
        super(CourseRatingService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        databaseAdapter = new MUNDatabaseAdapter(this.getBaseContext());
        connect = new MUNConnect();
        String userPhoneNo = databaseAdapter.getStoredUserInfo("phone","user_info");
        CategoryItem categoryItem = (CategoryItem) intent.getSerializableExtra("courseData");
        // A missing extra yields 0, which matches no case below, as does any value outside 1 to 5,
        // so no request is made and no broadcast is sent.
        int rating = intent.getIntExtra("raringData",0);
        // Each rating becomes a field name sent to the same URL; for example, a rating of 3 calls
        // handleCourseRating with "star_three".
        switch (rating){
            case 1:
                handleCourseRating(categoryItem,"star_one",userPhoneNo,"https://store.example/api/v1/rate_publication.json");
                break;
            case 2:
                handleCourseRating(categoryItem,"star_two",userPhoneNo,"https://store.example/api/v1/rate_publication.json");
                break;
            case 3:
                handleCourseRating(categoryItem,"star_three",userPhoneNo,"https://store.example/api/v1/rate_publication.json");
                break;
            case 4:
                handleCourseRating(categoryItem,"star_four",userPhoneNo,"https://store.example/api/v1/rate_publication.json");
                break;
            case 5:
                handleCourseRating(categoryItem,"star_five",userPhoneNo,"https://store.example/api/v1/rate_publication.json");
                break;
        }
    }

    /**
     * The ratingField argument is a field name from star_one to star_five, not a number.
     */
    private void handleCourseRating(CategoryItem categoryItem, String ratingField, String userPhoneNo, String url){
        JsonObjectRequest request = connect.sendRatingRequest(categoryItem, ratingField, userPhoneNo, url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int reqCode = response.getInt("code");
                    // The message is read before the code is checked, so a reply that lacks
                    // "message" yields "Data Error" even when its code is one of those handled
                    // below.
                    String statusMessage = response.getString("message");

                    // The five listed codes all produce the same "Finished" broadcast with the
                    // server's message, so receivers can tell them apart only by that message; any
                    // other code sends no broadcast.
                    switch (reqCode){
                        case 200:
                            Intent intentRatingStatus200 = new Intent("publicationRatingNotification");
                            intentRatingStatus200.putExtra("localNotificationStatus","Finished");
                            intentRatingStatus200.putExtra("userRatingStatusMessage",statusMessage);
                            LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intentRatingStatus200);
                            break;
                        case 201:
                            Intent intentRatingStatus201 = new Intent("publicationRatingNotification");
                            intentRatingStatus201.putExtra("localNotificationStatus","Finished");
                            intentRatingStatus201.putExtra("userRatingStatusMessage",statusMessage);
                            LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intentRatingStatus201);
                            break;
                        case 404:
                            Intent intentRatingStatus404 = new Intent("publicationRatingNotification");
                            intentRatingStatus404.putExtra("localNotificationStatus","Finished");
                            intentRatingStatus404.putExtra("userRatingStatusMessage",statusMessage);
                            LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intentRatingStatus404);
                            break;
                        case 500:
                            Intent intentRatingStatus500 = new Intent("publicationRatingNotification");
                            intentRatingStatus500.putExtra("localNotificationStatus","Finished");
                            intentRatingStatus500.putExtra("userRatingStatusMessage",statusMessage);
                            LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intentRatingStatus500);
                            break;
                        case 501:
                            Intent intentRatingStatus501 = new Intent("publicationRatingNotification");
                            intentRatingStatus501.putExtra("localNotificationStatus","Finished");
                            intentRatingStatus501.putExtra("userRatingStatusMessage",statusMessage);
                            LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intentRatingStatus501);
                            break;
                    }
                } catch (JSONException e) {
                    // Reached when "code" or "message" is missing or has the wrong type; this
                    // broadcast carries no userRatingStatusMessage.
                    Intent intent = new Intent("publicationRatingNotification");
                    intent.putExtra("localNotificationStatus","Data Error");
                    LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Raised by Volley when the request itself fails, so no reply body is read and
                // only the status is sent.
                Intent intent = new Intent("publicationRatingNotification");
                intent.putExtra("localNotificationStatus","Network Error");
                LocalBroadcastManager.getInstance(CourseRatingService.this.getBaseContext()).sendBroadcast(intent);
            }
        });
        MunSharedNetwork.getSharedNetwork(this.getBaseContext()).addToRequestQueue(request,"course_rating_req_tag");
    }
}
