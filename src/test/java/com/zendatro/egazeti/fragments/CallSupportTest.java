/*
 * Opens the Swahili settings screen, taps the help row and checks that the dialog lists two
 * support numbers. Both phone permissions are granted on the application before the second number
 * is clicked, so the permission step returned by AppRun.next() finds them granted and the call
 * intent can then be read as the next started activity.
 */
package com.zendatro.egazeti.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J16: call support from the settings row. */
@RunWith(RobolectricTestRunner.class)
public class CallSupportTest {

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void chosenNumberIsCalledAfterThePhonePermissions() throws Exception {
        // The system creates the manifest's providers at start; the permission library's keeps its context.
        AppRun.installProviders();
        Activity settings = Robolectric.buildActivity(SettingsSW.class).setup().get();
        SettingsTest.tap(settings, "Msaada zaidi");
        Dialog numbers = ShadowDialog.getLatestDialog();
        ListView list = numbers.findViewById(R.id.userGuideListView);
        // The adapter must hold exactly two numbers, in this order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("+255 700 000 001", list.getAdapter().getItem(0).toString());
        assertEquals("+255 700 000 002", list.getAdapter().getItem(1).toString());

        // Granting both before the click matters, because the click goes through a permission
        // screen before any call is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        // Position 1 is the second number; the tel URI checked below is that number with its
        // spaces removed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The permission screen finds both granted and answers at once.
        AppRun.next();
        AppRun.waitFor(() -> true, 0);

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+255700000002", call.getDataString());
    }
}
