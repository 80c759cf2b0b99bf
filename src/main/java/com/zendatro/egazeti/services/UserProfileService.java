/*
 * Sends an edited user profile to the portal and reports the server's answer through local
 * broadcasts on "userProfileNotification". It runs as a plain IntentService. onHandleIntent sets
 * up the adapter and connector, takes the UserProfile passed as the "userProfileData" serializable
 * extra and hands it to profileUpdater. profileUpdater builds the request through
 * updateUserProfile and queues it, and its callback maps the reply's "status" to one broadcast.
 */
package com.zendatro.egazeti.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.UserProfile;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileService extends IntentService {
    MUNConnect connect;
    MUNDatabaseAdapter databaseAdapter;
    /**
     * IntentService needs a name for its worker thread, and the class name is used.
     */
    public UserProfileService() {
        super(UserProfileService.class.getName());
    }
    /**
     * IntentService delivers intents here one at a time on its worker thread, and each one sends
     * its own update request.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        // The extra must hold a UserProfile; any other Serializable stored under this key fails
        // the cast with a ClassCastException.
        UserProfile theNewProfile= (UserProfile) intent.getSerializableExtra("userProfileData");
        profileUpdater(theNewProfile, "https://news-portal.example/api/v1/update_profile.json");
    }
    private void profileUpdater(UserProfile theNewProfile, String theUpdateUrl) {
        VolleyCallback  callback = new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // getInt throws when "status" is missing or not numeric, and that case is
                    // reported as "Data Error".
                    int status = result.getInt("status");

                    // Status 200 is reported as "invalidEmailAddress", 500 as "updateFailed" and
                    // 201 (profile stored) as "Finished". Any other status sends nothing.
                    switch (status) {
                        case 201:
                            Intent updated = new Intent("userProfileNotification");
                            updated.putExtra("localNotificationStatus", "Finished");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(updated);
                            break;
                        case 200:
                            Intent emailInvalid = new Intent("userProfileNotification");
                            emailInvalid.putExtra("localNotificationStatus", "invalidEmailAddress");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(emailInvalid);
                            break;
                        case 500:
                            Intent updateFailed = new Intent("userProfileNotification");
                            updateFailed.putExtra("localNotificationStatus", "updateFailed");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(updateFailed);
                            break;
                    }

                } catch (JSONException e) {
                    Intent profileNotification = new Intent("userProfileNotification");
                    profileNotification.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(profileNotification);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                // Any error the request reports is sent as "Network Error".
                Intent profileNotification = new Intent("userProfileNotification");
                profileNotification.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(profileNotification);
            }
        };

        JsonObjectRequest updateUserProfileRequest = connect.updateUserProfile(theNewProfile, theUpdateUrl, callback);
        // Queued with addToRequestQueue, not the addToRequestQueueAndWait call the job services
        // use, under its own request tag.
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueue(updateUserProfileRequest, "userProfileNetRequest");
    }
}
