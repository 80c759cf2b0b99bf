/*
 * Receives Firebase Cloud Messaging pushes and turns data messages that carry an image link into a
 * custom-layout notification. onMessageReceived reads the user's setting from EasySettings
 * preferences and checks that title and message are present. It then downloads the image through
 * getBitmapfromUrl and hands it to createNotification. createNotification fills a RemoteViews
 * layout, registers the breaking-news channel on Android 8 and later, and posts under a fixed id.
 * showNotificationWithImage and showNotificationOnDevice build plainer notifications posted under
 * random ids from getRandomNumber.
 */
package com.zendatro.egazeti.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valrevio.or_dvir.easysettings.pojos.EasySettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class DauTechFirebase extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // If the data has no "title" or "message" key, getString throws and the catch below drops
        // the message, printing the error, without posting anything.
        try {
            SharedPreferences preferences = EasySettings.retrieveSettingsSharedPrefs(getBaseContext());
            // When the key is absent it defaults to true, so notifications stay on until the user
            // unticks the setting.
            boolean notificationsAllowed = preferences.getBoolean("SETTINGS_KEY_CHECKBOX", true);

            Map<String, String> params = remoteMessage.getData();
            JSONObject data = new JSONObject(params);

            // Title and message are read here only to make sure both exist; createNotification
            // reads them again from the raw data map.
            String title = data.getString("title");
            String message = data.getString("message");

            // Only data with an "image" key leads to a notification, and only while the "Allow
            // notifications" setting is ticked. The bitmap passed on is null if the download or
            // decode failed.
            if (notificationsAllowed && remoteMessage.getData().get("image") != null) {
                final Bitmap bitmap = getBitmapfromUrl(remoteMessage.getData().get("image"));

                createNotification(remoteMessage, bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks while downloading, so it must not run on the main thread. It returns null on a
     * malformed URL, a network error or any other exception, and BitmapFactory also returns null
     * when the bytes cannot be decoded. The stream is closed by try-with-resources before finally
     * disconnects.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Tapping opens MainActivity. The second setLargeIcon replaces the launcher icon set just
     * before it with the downloaded bitmap, which also fills the expanded big-picture view.
     */
    private void showNotificationWithImage(String title, String message, Bitmap bitmap) {
        Intent intent = new Intent(DauTechFirebase.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes any
        // activities above it. FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pi = PendingIntent.getActivity(DauTechFirebase.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Uri soundToPlay = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(DauTechFirebase.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))

                .setContentTitle(title)
                .setVibrate(new long[]{500, 1000})
                .setSound(soundToPlay)

                .setContentText(message)
                .setContentIntent(pi);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(getRandomNumber(), builder.build());
    }

    /**
     * The title and message come straight from the data map. The bitmap from onMessageReceived
     * fills the cover view of the custom layout, which is used for both the collapsed and the
     * expanded state.
     */
    private void createNotification(RemoteMessage remoteMessage, Bitmap bitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DauTechFirebase.this, getResources().getString(R.string.dt_breaking_news_channel_id));

        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.dt_notification_layout);
        remoteViews.setTextViewText(R.id.titleView, remoteMessage.getData().get("title"));

        remoteViews.setTextViewText(R.id.row_details, remoteMessage.getData().get("message"));
        remoteViews.setImageViewBitmap(R.id.row_cover_photo, bitmap);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android 8 (API 26). Creating the same channel id on every push
        // is allowed, and the system keeps any changes the user made to that channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getResources().getString(R.string.dt_breaking_news_channel_id),
                    getResources().getString(R.string.dt_breaking_news_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300});

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // On Android 8 and later the channel's settings govern sound and vibration, so setSound
        // here only takes effect on earlier versions.
        Uri soundToPlay = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setSound(soundToPlay)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews).setAutoCancel(true);

        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null) {
            // This is a second, separate blocking download, done only when the message also
            // carries a notification payload with an image URL. bigLargeIcon(null) hides the large
            // icon while the notification is expanded.
            Bitmap remotePicture = getBitmapfromUrl(remoteMessage.getNotification().getImageUrl().toString());

            NotificationCompat.BigPictureStyle bigPic = new NotificationCompat.BigPictureStyle()
                    .bigPicture(remotePicture).bigLargeIcon(null);
            builder.setStyle(bigPic).setLargeIcon(remotePicture);
        }

        // With a fixed id of 1, each new push replaces the previous notification instead of
        // stacking beside it.
        int notificationId = 1;
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Builds four variants and posts one of them according to the sound_switch_prefs preferences,
     * each of which defaults to true when missing. Sound and vibration both on selects the full
     * builder; otherwise sound only, then vibration only, then the bare one. With all three off,
     * nothing is posted.
     */
    private void showNotificationOnDevice(String title, String message) {
        //Allows the app to be opened
        Intent intent = new Intent(DauTechFirebase.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(DauTechFirebase.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        //Decode the icon
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        //Vibration pattern
        long[] vibratePattern = new long[]{500, 1000};

        //Sound
        Uri soundToPlay = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(DauTechFirebase.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setVibrate(vibratePattern)
                .setSound(soundToPlay)

                .setContentText(message)
                .setContentIntent(pi);

        NotificationCompat.Builder bareBuilder = new NotificationCompat.Builder(DauTechFirebase.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pi);

        NotificationCompat.Builder vibrationBuilder = new NotificationCompat.Builder(DauTechFirebase.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setVibrate(vibratePattern)
                .setContentIntent(pi);

        NotificationCompat.Builder soundBuilder = new NotificationCompat.Builder(DauTechFirebase.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundToPlay)
                .setContentIntent(pi);


        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences sharedPreferences = getSharedPreferences("sound_switch_prefs", Context.MODE_PRIVATE);

        boolean selectedSoundMode = sharedPreferences.getBoolean("selected_sound_mode", true);
        boolean selectedVibrationMode = sharedPreferences.getBoolean("selected_vibration_mode", true);
        boolean bareBones = sharedPreferences.getBoolean("bare_notification_mode", true);

        // For example, with sound off and vibration on, the first two tests fail and
        // vibrationBuilder is posted. bare_notification_mode matters only when sound and vibration
        // are both off.
        if (selectedSoundMode && selectedVibrationMode) {
            manager.notify(getRandomNumber(), builder.build());
        } else if (selectedSoundMode) {
            manager.notify(getRandomNumber(), soundBuilder.build());
        } else if (selectedVibrationMode) {
            manager.notify(getRandomNumber(), vibrationBuilder.build());
        } else if (bareBones) {
            manager.notify(getRandomNumber(), bareBuilder.build());
        }
    }

    /**
     * Returns a value from 2 to 29: nextInt(28) yields 0 to 27, and 2 is added. A repeated id
     * replaces the older notification. Id 1, used by createNotification, is never returned.
     */
    private int getRandomNumber() {
        final Random numberGen = new Random();
        return numberGen.nextInt(28) + 2;
    }

    /**
     * These three overrides only call through to FirebaseMessagingService and add no behaviour of
     * their own.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
    }

    @Override
    public void onSendError(String messageId, Exception e) {
        super.onSendError(messageId, e);
    }

}
