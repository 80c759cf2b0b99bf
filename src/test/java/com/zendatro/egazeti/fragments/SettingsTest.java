/*
 * Checks the English and Swahili settings screens through the text they show. tap finds a row
 * under settingsContainer by searching each row's view tree for a TextView with exactly the given
 * text and clicks it; other test classes use it to reach rows, and a missing row fails with the
 * screen text from AppRun.screen. The tests cover the language switch and its effect on later
 * dialogs, the notifications check box kept across activity instances in the settings library's
 * shared preferences, the screen each row starts, and the licence dialog behind two rows.
 */
package com.zendatro.egazeti.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.About;
import com.zendatro.egazeti.activities.DownloadsActivity;
import com.zendatro.egazeti.activities.PromoCodeActivity;
import com.zendatro.egazeti.activities.UserProfileActivity;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.valrevio.or_dvir.easysettings.pojos.EasySettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15: the settings screens, their switch and check box, and the job of each row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /** Taps the settings row that shows the text, as a user would. */
    public static void tap(Activity settings, String text) {
        ViewGroup rows = settings.findViewById(R.id.settingsContainer);
        // Only direct children of the container count as rows, and the first one that shows the
        // text is clicked, so a duplicated text always resolves to the earliest row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                rows.getChildAt(i).performClick();
                AppRun.waitFor(() -> true, 0);
                return;
            }
        }
        // The message carries the whole screen text, so a failed lookup shows what was there.
        throw new AssertionError("no row " + text + " in " + AppRun.screen(settings));
    }

    /**
     * Depth-first search that is true when the view, or any view below it, is a TextView whose
     * text equals the string exactly; a partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void languageSwitchTurnsTheAppToSwahili() {
        Activity english = Robolectric.buildActivity(SettingsEN.class).setup().get();
        String screen = AppRun.screen(english);
        for (String row : new String[]{"Personal details", "Promo Code", "ENGLISH", "Allow notifications", "History",
                "Delete cached publications", "For help", "Privacy policy", "Terms and conditions", "About eGazeti"}) {
            assertTrue(screen, screen.contains(row));
        }
        // A first visit leaves the app in English.
        assertFalse(MUNUtilites.iSwahiliLanguage(english));

        tap(english, "Language | Lugha");
        // One tap on the English screen switches the stored language to Swahili.
        assertTrue(MUNUtilites.iSwahiliLanguage(english));
        // The app's texts follow: the delete-all question is asked in Swahili now.
        tap(english, "Delete cached publications");
        assertEquals("Futa machapisho yote, uliyopakua?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The Swahili screen shows KISWAHILI, and the same row switches the language back to
        // English.
        Activity swahili = Robolectric.buildActivity(SettingsSW.class).setup().get();
        assertTrue(AppRun.screen(swahili).contains("KISWAHILI"));
        tap(swahili, "Language | Lugha");
        assertFalse(MUNUtilites.iSwahiliLanguage(swahili));
    }

    @Test
    public void notificationsCheckBoxKeepsItsValue() {
        ActivityController<SettingsEN> first = Robolectric.buildActivity(SettingsEN.class).setup();
        // The screen text holds the row's title, summary and value joined by " | "; the box starts
        // at yes.
        assertTrue(AppRun.screen(first.get()).contains("Allow notifications | Allow notifications to get important updates | yes"));
        tap(first.get(), "Allow notifications");
        // The first activity is taken through to destroy, so the value the next instance shows has
        // to come from storage.
        first.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(SettingsEN.class).setup().get();
        assertTrue(AppRun.screen(again).contains("Allow notifications to get important updates | no"));
        // Because the default passed to getBoolean is true, a false result can only come from a
        // stored value.
        assertFalse(EasySettings.retrieveSettingsSharedPrefs(again).getBoolean("SETTINGS_KEY_CHECKBOX", true));
    }

    @Test
    public void rowsOpenTheirScreens() {
        Activity settings = Robolectric.buildActivity(SettingsSW.class).setup().get();
        String[][] rows = {{"Taarifa binafsi", UserProfileActivity.class.getName()},
                {"Historia", DownloadsActivity.class.getName()},
                {"Promo code", PromoCodeActivity.class.getName()},
                {"Kuhusu eGazeti", About.class.getName()}};
        for (String[] row : rows) {
            tap(settings, row[0]);
            // peek leaves the intent queued, so the About intent stays available to AppRun.next()
            // and the other intents are taken off in the else branch.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(row[0], row[1], started.getComponent().getClassName());
            if (row[1].equals(DownloadsActivity.class.getName())) {
                // The history row tells DownloadsActivity which screen it came from through this
                // extra.
                assertEquals("dt_other_screens", started.getStringExtra("fromWhichScreen"));
            }
            if (row[1].equals(About.class.getName())) {
                Activity about = AppRun.next();
                assertTrue(AppRun.screen(about), AppRun.screen(about).contains("Version: 1.0"));
                assertEquals(View.VISIBLE, about.findViewById(R.id.adView).getVisibility());
            } else {
                // Removes the peeked intent so the next row's peek sees its own intent.
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }

    @Test
    public void privacyAndTermsShowTheLicence() {
        Activity settings = Robolectric.buildActivity(SettingsEN.class).setup().get();
        for (String row : new String[]{"Privacy policy", "Terms and conditions"}) {
            // Cleared first so a dialog left from the previous row cannot satisfy the wait below.
            ShadowAlertDialog.reset();
            tap(settings, row);
            AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(row, dialog);
            assertEquals("License & Agreement", shadowOf(dialog).getTitle().toString());
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("eGazeti - Terms of Use and Privacy\n"));
            dialog.dismiss();
        }
    }
}
