/*
 * Exercises DauTechFirebase by starting it with an Intent whose title, message and image extras
 * carry the message data. The first test starts it through the application, runs background work,
 * then renders the posted notification's RemoteViews into a FrameLayout to read its two texts and
 * its decoded cover. The second test first unticks the notifications row through SettingsTest.tap
 * on SettingsEN, then builds the service directly so it can check that the service stops itself
 * without posting.
 */
package com.zendatro.egazeti.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.fragments.SettingsEN;
import com.zendatro.egazeti.fragments.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: a push data message becomes a breaking-news notification with its texts and image. */
@RunWith(RobolectricTestRunner.class)
public class DauTechFirebaseTest {

    @Test
    public void dataMessageIsPostedWithItsTextsAndImage() throws Exception {
        // The image is a file the backend object serves, addressed from its baseUrl.
        String image = AppRun.backend().baseUrl() + "/files/mwananchi_1001.png";
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // The push stand-in delivers a message by starting the declared service with its data.
        app.startService(new Intent(app, DauTechFirebase.class)
                .putExtra("title", "Habari mpya")
                .putExtra("message", "Mwananchi ya leo imetoka")
                .putExtra("image", image));
        AppRun.runBackgroundWork();
        // Exactly one notification must appear within the wait; it is then read under id 1.
        assertTrue(AppRun.waitFor(() -> shadowOf(manager).size() == 1, 10000));

        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.dt_breaking_news_channel_id), posted.getChannelId());
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.dt_breaking_news_channel_id)));
        // apply inflates the notification's custom content view under a throwaway parent so its
        // views can be found by id.
        View shown = posted.contentView.apply(app, new FrameLayout(app));
        assertEquals("Habari mpya", ((TextView) shown.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Mwananchi ya leo imetoka", ((TextView) shown.findViewById(R.id.row_details)).getText().toString());
        // The cover the backend serves is 60x80.
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) shown.findViewById(R.id.row_cover_photo)).getDrawable();
        assertEquals(60, cover.getBitmap().getWidth());
        assertEquals(80, cover.getBitmap().getHeight());
    }

    @Test
    public void noNotificationWhileTheSettingIsUnticked() {
        Application app = RuntimeEnvironment.getApplication();
        // The check box starts ticked, as SettingsTest shows, so one tap unticks it before the
        // message arrives.
        SettingsTest.tap(Robolectric.buildActivity(SettingsEN.class).setup().get(), "Allow notifications");

        DauTechFirebase service = Robolectric.buildService(DauTechFirebase.class, new Intent(app, DauTechFirebase.class)
                .putExtra("title", "Habari mpya")
                .putExtra("message", "Mwananchi ya leo imetoka")
                .putExtra("image", AppRun.backend().baseUrl() + "/files/mwananchi_1001.png")).create().startCommand(0, 1).get();
        // the service stops once the message is handled
        assertTrue(AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
        // Nothing was posted even though the service handled the message and stopped, so the
        // setting is read before posting.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
