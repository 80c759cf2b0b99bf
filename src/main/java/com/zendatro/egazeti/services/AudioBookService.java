/*
 * Runs as a background job that reads the stored phone and auth code, posts them to the audio-book
 * endpoint and waits until the reply has been handled. On the main thread, the callback builds an
 * AudioBook from each JSON item and writes it with trackAudioBooks, then broadcasts "Finished",
 * "Data Error" or "Network Error". onHandleWork returns only after that, so the job outlives the
 * exchange. onCreate first starts the service in the foreground, with a silent channel on Android
 * O and later.
 */
package com.zendatro.egazeti.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.models.AudioBook;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background job that fetches the audio books and replaces the rows of "audio_book_tb" with them.
 * The outcome is sent on the "audioBooksNotification" local broadcast.
 */
public class AudioBookService extends JobIntentService {

    /**
     * JobIntentService needs this id to be the same on every enqueue of this class and distinct
     * from other job ids; AdManager uses 1090.
     */
    public static final int AUDIO_BOOKS_JOB_ID = 1060;

    MUNDatabaseAdapter databaseAdapter;
    MUNConnect connect;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AudioBookService.class, AUDIO_BOOKS_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Both fields are set per run, before the request, because the reply callback reads them
        // later.
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        connect = new MUNConnect();
        loadAudioBooksFromServer("https://books-portal.example/api/v3/get_audio_books.json");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SDK_INT above N_MR1 means API 26 (O) or later, where the foreground notification must
        // belong to a channel; older versions get an empty Notification.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = AudioBookService.class.getName();
        String channelName = AudioBookService.class.getName();
        // IMPORTANCE_NONE, with no badge and no sound, keeps the required foreground notification
        // silent. Its id and name are the class name, so a later onCreate reuses the same channel.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Uses the same notification id as the other services, so they all post under one shared
        // id.
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    /**
     * audio_book_tb has no publication date, so no date goes with the request. Old rows are
     * cleared only when the server sent at least one item.
     */
    private void loadAudioBooksFromServer(String url) {
        // Read from user_info on each run; body() drops either value that is null.
        String phoneNumber = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String authCode = databaseAdapter.getStoredUserInfo("code", "user_info");
        JsonObjectRequest request = connect.getContents(phoneNumber, authCode, "", url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A reply without a "result" array throws here and ends as "Data Error", with
                    // no rows deleted.
                    JSONArray audioBooks = result.getJSONArray("result");
                    if (audioBooks.length() > 0) {
                        databaseAdapter.deleteOldData("audio_book_tb");
                    }
                    for (int i = 0; i < audioBooks.length(); i++) {
                        JSONObject audioObject = audioBooks.getJSONObject(i);
                        AudioBook audioBook = new AudioBook();
                        // The three ids and the price use getInt, so a missing or non-numeric
                        // value throws and stops the loop. Old rows are already gone by then and
                        // earlier books stay written; for example, if the second book lacks a
                        // price, only the first is kept and "Data Error" is sent.
                        audioBook.setAudioId(audioObject.getInt("audio_book_id"));
                        audioBook.setPublicationId(audioObject.getInt("corresponding_publication_id"));
                        audioBook.setProviderId(audioObject.getInt("provider_id"));
                        audioBook.setPrice(audioObject.getInt("price"));
                        // The optional fields default instead of failing: optInt gives 0 and
                        // optString gives "" when a key is absent, so a book without an audio URL
                        // is still stored.
                        audioBook.setNumberOfDownloads(audioObject.optInt("number_of_downloads"));
                        audioBook.setFileName(audioObject.optString("audio_file_name"));
                        audioBook.setCoverUrl(audioObject.optString("front_cover_url"));
                        audioBook.setAudioUrl(audioObject.optString("actual_audio_url"));
                        audioBook.setRequestUuid(audioObject.optString("request_uuid"));
                        // Each book is written as soon as it is parsed, not in one batch, so a
                        // later bad item does not undo the earlier writes.
                        databaseAdapter.trackAudioBooks(audioBook, "audio_book_tb");
                    }
                    sendStatus("Finished");
                } catch (JSONException e) {
                    sendStatus("Data Error");
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                sendStatus("Network Error");
            }
        });
        // Each attempt waits 50000 ms, with up to 5 retries, and the default multiplier of 1
        // doubles the timeout on each retry: 50, 100, 200, 400, 800 and 1600 s, about 52 minutes
        // at worst.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Blocks the job's worker thread until the callback on the main thread has finished, so
        // the job cannot end mid-write.
        MunSharedNetwork.getSharedNetwork(getBaseContext()).addToRequestQueueAndWait(request, "audio_books_request_tag");
    }

    /**
     * Delivered only inside this process, to receivers registered for the action with
     * LocalBroadcastManager.
     */
    private void sendStatus(String status) {
        Intent broadcastIntent = new Intent("audioBooksNotification");
        broadcastIntent.putExtra("localNotificationStatus", status);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
    }
}
