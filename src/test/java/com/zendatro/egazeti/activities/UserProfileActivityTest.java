/*
 * Tests the account screen, UserProfileActivity, against the backend's subscription details
 * answers and a local image provider. Each test first signs a phone in on both the backend and the
 * local database through signIn. It then opens the screen from the settings row or through open.
 * answered waits until the phone row is visible and the subtitle is filled before anything is
 * read. Some cases skip the network and send the userSubscriptionDetailsNotification broadcast
 * straight to a new screen. The nested Gallery provider serves the picked avatar, so the stored
 * path and the reloaded drawable can be checked.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.fragments.SettingsEN;
import com.zendatro.egazeti.fragments.SettingsTest;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.SubscriptionStatusItem;
import com.zendatro.egazeti.models.UserItem;
import com.zendatro.egazeti.models.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * J8: the account screen shows the stored profile and each answer of the subscription details
 * service (through the backend stand-in), offers subscribing (paying for an ended plan: PaymentTest), and keeps
 * the avatar picked.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private static final String PHONE = "255712345678";

    private BackendStandIn backend;
    /**
     * Shared by signIn and the tests to store the user and profile the screen reads.
     */
    private MUNDatabaseAdapter db;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void subscribedUserSeesProfileAndSubscription() throws Exception {
        signIn(PHONE);
        // A paid plan for the signed-in phone. The screen then shows dates running from today to
        // 30 days on.
        backend.markSubscriptionPaid(PHONE, 8, null);
        UserProfile profile = new UserProfile();
        profile.setFirstName("Asha");
        profile.setLastName("Juma");
        profile.setEmail("asha@example.com");
        db.saveUserProfileDetails(profile, "user_profile_tb");

        Activity settings = Robolectric.buildActivity(SettingsEN.class).setup().get();
        SettingsTest.tap(settings, "Personal details");
        UserProfileActivity activity = answered((UserProfileActivity) AppRun.next());

        // Weekday, day, month and year, formatted in UTC to match how the screen shows the plan's
        // dates.
        SimpleDateFormat shown = new SimpleDateFormat("EEE, dd MMM yyyy");
        shown.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("Asha Juma", text(activity, R.id.profileUserNameButton));
        assertEquals("asha@example.com", text(activity, R.id.profileEmailTextView));
        assertEquals(PHONE, text(activity, R.id.phone_number_text_view));
        assertEquals(shown.format(new Date()), text(activity, R.id.subscription_start_view));
        // 30 × 86400000 ms is 2592000000 ms, which is above the int maximum of 2147483647, so the
        // L suffix is needed to avoid overflow.
        assertEquals(shown.format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                text(activity, R.id.subscription_end_view));
        assertEquals("Monthly bundle", text(activity, R.id.subscription_type_view));
        // A current plan leaves nothing to pay, so the subscribe button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.subscribe_button).getVisibility());
    }

    @Test
    public void eachAnswerOfTheServiceIsShown() throws Exception {
        signIn("255700000999");
        // The backend is reset after the sign-in, and the screen must then show the re-register
        // message.
        backend.reset();
        assertEquals("Jisajili upya tafadhali", text(open(), R.id.status_text_view));

        // A phone number in the wrong shape draws the wrong-number message.
        signIn("0712-45");
        assertEquals("Namba ya simu imekosewa", text(open(), R.id.status_text_view));

        signIn(PHONE);
        UserProfileActivity notSubscribed = open();
        assertEquals("Bado Haujajiunga", text(notSubscribed, R.id.status_text_view));
        // Without a plan, the start date row is hidden and only subscribing is offered.
        assertEquals(View.GONE, notSubscribed.findViewById(R.id.start_date_layout).getVisibility());
        notSubscribed.findViewById(R.id.subscribe_button).performClick();
        Intent plans = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compared by class name, since the plans screen is in another package.
        assertEquals("com.zendatro.paymentplans.ui.SubscriptionPlansActivity", plans.getComponent().getClassName());

        // a 200 answer with an empty result reaches the screen as "Finished" without details
        UserProfileActivity emptyResult = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Only the Finished status is sent, with no details extra, as for a 200 answer with an
        // empty result.
        Intent finished = new Intent("userSubscriptionDetailsNotification");
        finished.putExtra("localNotificationStatus", "Finished");
        LocalBroadcastManager.getInstance(emptyResult).sendBroadcast(finished);
        // The result is ignored; the call only lets the broadcast be delivered before the status
        // is read.
        AppRun.waitFor(() -> true, 0);
        assertEquals("Bado Haujajiunga", text(emptyResult, R.id.status_text_view));

        // a plan the server gives without an end date is shown, with nothing to pay
        SubscriptionStatusItem noEnd = new SubscriptionStatusItem();
        // Empty start and end dates stand for a plan given without an end.
        noEnd.setStartDate("");
        noEnd.setEndDate("");
        noEnd.setSubscriptionType("Monthly bundle");
        UserProfileActivity withoutEnd = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // new Intent(finished) copies the action and the Finished status, then adds the item as
        // its details.
        LocalBroadcastManager.getInstance(withoutEnd).sendBroadcast(new Intent(finished).putExtra("userSubscriptionDetailsData", noEnd));
        AppRun.waitFor(() -> true, 0);
        assertEquals("Monthly bundle", text(withoutEnd, R.id.subscription_type_view));
        // With no end date, the plan is shown but the subscribe button stays gone.
        assertEquals(View.GONE, withoutEnd.findViewById(R.id.subscribe_button).getVisibility());
    }

    @Test
    public void pickedAvatarIsStoredAndShownAgain() throws Exception {
        signIn(PHONE);
        UserProfile profile = new UserProfile();
        profile.setFirstName("Asha");
        profile.setLastName("Juma");
        db.saveUserProfileDetails(profile, "user_profile_tb");
        // Registers Gallery under the authority gallery.test, so the content URIs below resolve to
        // it.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");

        UserProfileActivity activity = open();
        activity.findViewById(R.id.profileImageView).performClick();
        // Tapping the avatar starts a pick for a result; its intent is answered below with the
        // chosen picture's URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, UserProfileActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/7")));

        // The stored value must name a file that exists, whatever path the provider's query
        // reported.
        String stored = db.getUserProfileDetails("user_profile_tb").getAvatarData();
        assertTrue(stored, new File(stored).isFile());

        // a picture from a provider that gives no file path is kept too
        activity.findViewById(R.id.profileImageView).performClick();
        // The /shared/ URI makes the query return no cursor, so the picture can only be read
        // through openFile.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, UserProfileActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/shared/8")));
        stored = db.getUserProfileDetails("user_profile_tb").getAvatarData();
        // The stored file name ends with 8, the last segment of the URI picked.
        assertTrue(stored, stored.endsWith("8") && new File(stored).isFile());
        // A new screen must load the stored avatar as a bitmap.
        ImageView avatar = Robolectric.buildActivity(UserProfileActivity.class).setup().get()
                .findViewById(R.id.profileImageView);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    private void signIn(String phone) {
        // The same phone and code go to the backend and to the local user store, so requests from
        // the screen match the backend's account.
        backend.signIn(phone, "4321");
        UserItem user = new UserItem();
        user.setPhoneOrEmail(phone);
        user.setAuthCodeOrPassword("4321");
        db.storeUserInfo(user);
    }

    /** Opens the account screen and waits for the subscription details service's answer. */
    private static UserProfileActivity open() throws Exception {
        return answered(Robolectric.buildActivity(UserProfileActivity.class).setup().get());
    }

    private static UserProfileActivity answered(UserProfileActivity activity) throws Exception {
        AppRun.runBackgroundWork();
        // The phone row becomes visible once the answer is handled, so it is the signal to read
        // the screen.
        assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.phone_layout).getVisibility() == View.VISIBLE, 10000));
        // A filled subtitle confirms the answer was rendered, not just the layout.
        assertFalse(text(activity, R.id.sub_title_view).isEmpty());
        return activity;
    }

    private static String text(UserProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A gallery holding one picture, as the image picker's content URI resolves it; under /shared/ it gives no file path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returning no cursor means no DATA column, as for a provider that gives no file path.
            if (uri.getPath().startsWith("/shared/")) {
                return null;
            }
            // One DATA column with one row: the file path the picker's URI resolves to.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/Camera/asha.png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Each open writes a new 8 by 8 PNG to the cache dir and returns it read-only,
            // whatever URI was asked for.
            File picture = new File(getContext().getCacheDir(), "asha.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // The IOException is wrapped because openFile may only throw
                // FileNotFoundException.
                throw new IllegalStateException(e);
            }
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
