/*
 * Asks the server, through MUNConnect, whether the given version name is still allowed for a
 * phone, and replaces the current screen with AppVersioning when it is not. The request is built
 * by checkIfThereIsAnAppUpdate and added to the shared MunSharedNetwork queue, so the answer
 * arrives later in the callback. The context passed in must be an Activity, because the callback
 * casts it in order to finish it. Parse errors and network failures are only printed; nothing is
 * retried and nothing is returned to the caller.
 */
package com.zendatro.egazeti.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.activities.AppVersioning;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionChecker {

    Context context;
    MUNConnect connect;

    public AppVersionChecker(Context context, MUNConnect connect) {
        this.connect = connect;
        this.context = context;
    }

    /**
     * Returns at once after queueing the request; the check itself happens when the response
     * arrives.
     */
    public void processServerAppVersionname(String phone, String versionName, String url){


        JsonObjectRequest request = connect.checkIfThereIsAnAppUpdate(phone, versionName, url, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            // Any code other than 200 is ignored and the current screen stays. A
                            // missing "code" key throws JSONException, which is only printed.
                            int jsonResultCode = response.getInt("code");

                            if (jsonResultCode == 200){

                                JSONArray resultArray = response.getJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i ++){
                                    JSONObject resultObjects = resultArray.optJSONObject(i);
                                    // optBoolean gives false for a missing status key, so an entry
                                    // without it also sends the user to the update screen; each
                                    // false entry starts the screen.
                                    boolean status = resultObjects.optBoolean("status");
                                    String description = resultObjects.getString("description");

                                    if (!status){
                                        Intent intent = new Intent(context, AppVersioning.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("update_message", description);
                                        // NEW_TASK with CLEAR_TASK makes AppVersioning the only
                                        // activity in a fresh task, so back cannot return to the
                                        // screens behind it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                    }

                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                MunSharedNetwork.getSharedNetwork(context).addToRequestQueue(request, "app_version_status_tag");
    }

}
