package com.zendatro.egazeti.networking;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the outcome of a MUNConnect request: the JSON reply, or the Volley error.
 */
public interface VolleyCallback {

    void onSuccess(JSONObject result);

    void onFailure(VolleyError error);
}
