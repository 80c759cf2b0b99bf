/*
 * Robolectric tests that the settings, delete-all and help actions on MainActivity reach their
 * effects. setUp signs a user in, reports external storage as mounted and builds the main screen,
 * then clears the started activities so each test sees only what its own taps start. Each test
 * then checks one result: the screen titles after a language change, the purchases folder on disk,
 * or the ACTION_CALL intent.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.fragments.SettingsEN;
import com.zendatro.egazeti.fragments.SettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The main screen's starts of J14-J16: the settings item, the delete-all menu item and action, the help action. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    /**
     * The controller is kept, not just the activity, so the language test can pause and resume
     * this same screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppRun.backend();
        AppRun.signedIn("255711000001", "1234");
        // Storage is reported mounted before the screen is built; the delete test writes under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void titlesFollowTheLanguageChosenInSettings() {
        // The screen text starts with the English titles.
        assertTrue(AppRun.screen(main.get()).contains("Today's newspapers | Featured books | More books"));
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        Activity settings = AppRun.next();
        assertEquals(SettingsEN.class, settings.getClass());
        // Tapping the language entry by its title switches the language, and the main screen's
        // titles change after it resumes.
        SettingsTest.tap(settings, "Language | Lugha");
        settings.finish();

        // Pausing and resuming the same activity is enough; it is not recreated.
        main.pause().resume().postResume();
        assertTrue(AppRun.screen(main.get()).contains("Magazeti ya leo | Vitabu maarufu | Vitabu mchanganyiko"));
    }

    @Test
    public void menuCancelKeepsToolbarDeleteRemoves() throws Exception {
        File dir = new File(main.get().getExternalFilesDir(null), "dau_reader_purchases");
        File pdf = new File(dir, "newspapers/mwananchi_1001.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), new byte[]{1});

        shadowOf(main.get()).clickMenuItem(R.id.action_delete);
        // Cancelling the confirmation must leave the stored PDF in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> true, 0);
        assertTrue(pdf.exists());

        // The toolbar view reaches the same delete; confirming shows the toast and removes the
        // whole dau_reader_purchases folder, not only the file.
        main.get().findViewById(R.id.action_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "Machapisho, yamefutwa".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(dir.exists());
    }

    @Test
    public void helpActionCallsTheChosenNumber() throws Exception {
        AppRun.installProviders();
        // Both phone permissions are granted before the tap, so the call intent can start once the
        // number is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        main.get().findViewById(R.id.action_help).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        ListView list = numbers.findViewById(R.id.userGuideListView);
        // The help dialog lists two numbers, and clicking row 0 must start ACTION_CALL with that
        // row's tel: number.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.next();
        AppRun.waitFor(() -> true, 0);

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+255700000001", call.getDataString());
    }
}
