/*
 * Robolectric tests that three routes to sign-out each empty the user_info and
 * user_purchased_publication_tracker_tb tables and start the expected next screen. setUp signs the
 * same phone in on the backend object and in the app, then records one purchase, so each test
 * begins with both tables filled. The routes are the main menu's logout, the account screen's
 * phone change, and the dialog a subscription check shows after a second sign-in. assertLoggedOut
 * checks the two tables, and startedBy returns the next intent an activity started, failing when
 * there is none.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.paymentplans.models.SubscriptionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18: logging out (or changing the phone number) removes the user and the purchase records, from
 * the main menu (which also drops the subscription flag), the account screen and the
 * multiple-devices dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * One number is shared by the backend sign-in and the app's stored user, so both refer to the
     * same account.
     */
    private static final String PHONE = "255712345678";

    private BackendStandIn backend;
    private MUNDatabaseAdapter db;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        backend.signIn(PHONE, "4321");
        // Both sides start with the same PIN; the third test later signs in on the backend with
        // another one.
        AppRun.signedIn(PHONE, "4321");
        db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        // A single bought item in the purchase tracker gives assertLoggedOut a row that has to be
        // removed.
        CategoryItem bought = new CategoryItem();
        bought.setItemId(5001);
        bought.setProviderId(3100);
        bought.setPrice("3000");
        db.trackPurchase(bought, "user_purchased_publication_tracker_tb");
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void mainMenuLogoutClearsRecordsAndSubscriptionFlag() {
        // The flag is set beforehand and then checked with contains, so the test proves the key is
        // removed rather than merely set to false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("userSubscriptionStatus", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activities started during launch are cleared, so startedBy sees the one the logout
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(main).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true, 0);

        assertLoggedOut();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("userSubscriptionStatus"));
        assertEquals(WelcomeActivity.class.getName(), startedBy(main).getComponent().getClassName());
    }

    @Test
    public void changePhoneOnAccountScreenLogsOut() {
        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        account.findViewById(R.id.editPhoneButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true, 0);

        assertLoggedOut();
        // Besides opening WelcomeActivity, the account screen must finish itself.
        assertTrue(account.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), startedBy(account).getComponent().getClassName());
    }

    @Test
    public void loginOnAnotherDeviceLogsOut() throws Exception {
        // A new sign-in with another PIN for the same phone is how a login on another device is
        // made here.
        backend.signIn(PHONE, "9999");
        // as PublicationDetails opens it for a subscription check
        SubscriptionItem item = new SubscriptionItem();
        item.setProviderName("Mwananchi");
        Intent check = new Intent(RuntimeEnvironment.getApplication(), PreAmbleCheckerActivity.class)
                .putExtra("forWhichActionTracker", "checkSubscriptionStatusRequest")
                .putExtra("subscriptionPackageData", item);
        PreAmbleCheckerActivity checker = Robolectric.buildActivity(PreAmbleCheckerActivity.class, check).setup().get();
        // Background work lets the check reach the backend; the multiple-devices dialog must
        // appear within 10 seconds.
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));

        // The login button clears both tables at once, with no further wait, and starts sign-up.
        ShadowDialog.getLatestDialog().findViewById(R.id.loginButton).performClick();

        assertLoggedOut();
        Intent signUp = startedBy(checker);
        assertEquals("com.zendatro.dt_sms_lib.ui.SignUpActivity", signUp.getComponent().getClassName());
        // Sign-up is opened by class name and is given the chosen language, english here.
        assertEquals("english", signUp.getStringExtra("userSelectedLanguage"));
    }

    private void assertLoggedOut() {
        assertTrue(db.isTableEmpty("user_info"));
        assertTrue(db.isTableEmpty("user_purchased_publication_tracker_tb"));
    }

    private static Intent startedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
