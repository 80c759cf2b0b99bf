/*
 * Each public method gathers its arguments into a JSON body with body(), nesting a subscription or
 * book object where needed. It then passes that body to post(), which connects Volley's two
 * listeners to the VolleyCallback. Building a request sends nothing; it goes out only when it is
 * queued. isOnline is a separate check on the device's active network.
 */
package com.zendatro.egazeti.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.ArchieveSearchItem;
import com.zendatro.egazeti.models.BookItem;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.PromoCode;
import com.zendatro.egazeti.models.UserProfile;
import com.zendatro.paymentplans.models.SubscriptionItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app's requests to its server. Each one is a POST whose JSON body carries the values
 * the caller passes; the JSON reply goes to callback.onSuccess and any error to
 * callback.onFailure. The caller queues the request through MunSharedNetwork.
 */
public class MUNConnect {

    /**
     * These two endpoints are fixed here, so incrementDownload and sendTokenToServer take no url
     * argument; every other method posts to the url its caller passes.
     */
    private static final String INCREMENT_DOWNLOAD_URL = "https://store.example/api/v1/increment_download.json";
    private static final String REGISTER_TOKEN_URL = "https://news-portal.example/api/v1/register_device_token.json";

    public MUNConnect() {
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or the active network
     * is not connected. It checks only the device's link, not whether the server can be reached.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * lastPublicationDate goes in as given; the background services pass "" rather than null, so
     * the key is still sent, with an empty value.
     */
    public JsonObjectRequest getContents(String phone, String code, String lastPublicationDate, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "code", code, "last_publication_date", lastPublicationDate), callback);
    }

    /**
     * Same as the form above, plus a tag key; a null tag drops only that key.
     */
    public JsonObjectRequest getContents(String phone, String code, String lastPublicationDate, String tag, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "code", code, "last_publication_date", lastPublicationDate, "tag", tag), callback);
    }

    public JsonObjectRequest loadUwaridiBooks(String msisdn, String code, String url, VolleyCallback callback) {
        return post(url, body("phone", msisdn, "code", code), callback);
    }

    /**
     * item is nested through subscription(); a null item leaves the whole subscription key out.
     */
    public JsonObjectRequest chekUserSubscription(String msisdn, String code, String subscriptionId, SubscriptionItem item, String url, VolleyCallback callback) {
        return post(url, body("phone", msisdn, "code", code, "subscription_id", subscriptionId, "subscription", subscription(item)), callback);
    }

    public JsonObjectRequest purchaseAbookRequest(String phone, String code, String transactionId, BookItem book, String url, VolleyCallback callback) {
        // A null book gives a null bookObject, which body() drops, so the request then carries no
        // book key at all.
        JSONObject bookObject = book == null ? null : body("id", book.getId(), "title", book.getTitle(), "price", book.getPrice(), "provider_id", book.getProviderId());
        return post(url, body("phone", phone, "code", code, "transaction_id", transactionId, "book", bookObject), callback);
    }

    /**
     * Unlike most calls here, sends no auth code; the requestor and MNO values go beside the
     * nested subscription.
     */
    public JsonObjectRequest makeEgazetiPayment(String userPhone, SubscriptionItem item, String requestorId, String requestorApp, String userMNO, String url, Context context, VolleyCallback callback) {
        return post(url, body("phone", userPhone, "requestor_id", requestorId, "requestor_app", requestorApp, "mno", userMNO, "subscription", subscription(item)), callback);
    }

    public JsonObjectRequest verifyPurchase(String userPhone, String transactionToken, String transactionId, String url, VolleyCallback callback) {
        return post(url, body("phone", userPhone, "transaction_token", transactionToken, "transaction_id", transactionId), callback);
    }

    public JsonObjectRequest checkUserAccount(String userPhone, String url, VolleyCallback callback) {
        return post(url, body("phone", userPhone), callback);
    }

    public JsonObjectRequest getSubscriptionTypesOrAuthKey(String phone, String code, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "code", code), callback);
    }

    /**
     * promoCode must not be null, because its client phone and code are read straight away to fill
     * the body.
     */
    public JsonObjectRequest promocodeRequest(PromoCode promoCode, String url, VolleyCallback callback) {
        return post(url, body("phone", promoCode.getClientPhone(), "code", promoCode.getCode()), callback);
    }

    /**
     * item must be non-null; only its item id is sent, under the key publication_id.
     */
    public JsonObjectRequest sendRatingRequest(CategoryItem item, String ratingField, String phone, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "publication_id", item.getItemId(), "rating_field", ratingField), callback);
    }

    /**
     * profile must be non-null. Each field maps to one snake_case key, and a null field is left
     * out, so a partly filled profile sends only the keys that have values.
     */
    public JsonObjectRequest updateUserProfile(UserProfile profile, String url, VolleyCallback callback) {
        return post(url, body("phone", profile.getPhone(), "first_name", profile.getFirstName(),
                "last_name", profile.getLastName(), "email", profile.getEmail(),
                "date_of_birth", profile.getDateOfBirth(), "region", profile.getRegionOfLiving(),
                "district", profile.getDistrictOfLiving(), "gender", profile.getGender(),
                "request_uuid", profile.getRequestUUID(), "avatar_data", profile.getAvatarData()), callback);
    }

    public JsonObjectRequest searchByPublicationId(String phone, String itemId, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "item_id", itemId), callback);
    }

    /**
     * item must be non-null; its provider id and date range are sent exactly as its getters return
     * them.
     */
    public JsonObjectRequest searchArchiveBy(String phone, ArchieveSearchItem item, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "provider_id", item.getProviderId(),
                "start_date", item.getStartDate(), "end_date", item.getEndDate()), callback);
    }

    /**
     * platform is fixed to "android" on every call.
     */
    public JsonObjectRequest checkIfThereIsAnAppUpdate(String phone, String versionName, String url, VolleyCallback callback) {
        return post(url, body("phone", phone, "version_name", versionName, "platform", "android"), callback);
    }

    public JsonObjectRequest incrementDownload(String phone, String code, String itemId, String downloadMode, VolleyCallback callback) {
        return post(INCREMENT_DOWNLOAD_URL, body("phone", phone, "code", code, "item_id", itemId, "download_mode", downloadMode), callback);
    }

    /**
     * deviceId is sent under the key du_id, beside the token and phone number.
     */
    public JsonObjectRequest sendTokenToServer(String tokenKey, String deviceId, String phoneNumber, VolleyCallback callback) {
        return post(REGISTER_TOKEN_URL, body("token", tokenKey, "du_id", deviceId, "phone", phoneNumber), callback);
    }

    /**
     * Returns null for a null item, so the calling body() drops the subscription key instead of
     * sending an empty object.
     */
    private static JSONObject subscription(SubscriptionItem item) {
        if (item == null) {
            return null;
        }
        return body("id", item.getId(), "name", item.getName(), "price", item.getPrice(),
                "meta_data_info", item.getMetaDataInfo(), "vendor_name", item.getVendorName(),
                "provider_name", item.getProviderName(), "publication_url", item.getPublicationURL(),
                "payment_for_which_vendor", item.getPaymentForWhichVendor(),
                "publication_id", item.getPublicationId());
    }

    /**
     * Key/value pairs to a JSON object; a null value leaves its key out.
     */
    private static JSONObject body(Object... keysAndValues) {
        // Reads pairs as a key at an even index and its value at the next index; for example,
        // body("a", 1, "b", null) gives {"a":1}. Callers must pass an even count and String keys.
        // An odd count reads past the end and throws ArrayIndexOutOfBoundsException, which the
        // catch below does not handle.
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // JSONObject.put removes the key when the value is null. It throws JSONException
                // for a NaN or infinite number, which ends the loop and keeps the pairs put so
                // far, so a partial body is returned.
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Volley delivers both listeners on the main thread, so the callback's methods always run
     * there.
     */
    private static JsonObjectRequest post(String url, JSONObject body, final VolleyCallback callback) {
        return new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // callback must be non-null; a finished request reaches onSuccess or
                        // onFailure, never both.
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure(error);
                    }
                });
    }
}
