/*
 * Helpers around a stored Context for dialing USSD codes and checking telephony support, plus a
 * call that registers a notification token with the server when the device is online. The token
 * request is built through MUNConnect and queued on the shared Volley queue, so its callbacks run
 * later, after the method has returned.
 */
package com.zendatro.egazeti.ussd;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UssdMenu {

    Context context;

    public UssdMenu(Context context) {
        this.context = context;
    }
    /**
     * Turns a code such as *123# into tel:*123%23. It prepends tel: unless the code already has it
     * and percent-encodes each #, because Uri.parse would otherwise read a raw # as the start of a
     * fragment.
     */
    public Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        for(char c : ussd.toCharArray()) {

            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    public boolean checkGMSPhoneSupport(){
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        // True for any radio type other than none, so GSM, CDMA and SIP devices all pass.
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public boolean checkCDMAPhoneSupport(){
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        return telephonyManager.getLine1Number() !=null;

    }

    public void registTokenToServer(String tokenKey, String duId, String phoneNumber) {
        MUNConnect connect = new MUNConnect();
        // A one-element array lets the anonymous callback assign a value captured from this
        // method's scope.
        final String[] strResult = {""};
        // When offline, nothing is built or sent and no callback ever runs.
        if (connect.isOnline(context)) {
            JsonObjectRequest jsonObjectRequest = connect.sendTokenToServer(tokenKey, duId,
                    phoneNumber, new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                Map<String, String> result = new HashMap<>();
                                MUNUtilites.parse(jsonObject, result);
                                String message = result.get("message");
                                strResult[0] = message;
                            } catch (JSONException e) {
                                strResult[0] = "Request failed";
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {

                        }
                    });
            MunSharedNetwork.getSharedNetwork(context).addToRequestQueue(jsonObjectRequest,
                    "notification_token_tag");
        }
    }
}
