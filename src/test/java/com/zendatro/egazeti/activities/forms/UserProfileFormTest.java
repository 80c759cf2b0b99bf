/*
 * Checks the profile form from prefill to backend. setUp signs PHONE in on the backend object from
 * AppRun.backend() and stores the same credentials through MUNDatabaseAdapter, so the form and the
 * service it starts have a user. The helpers reach a field by key through the form controller and
 * take child 1 of the element's view as the input, so type, text and the Spinner casts all rest on
 * that layout. submit taps the button and then calls AppRun.runBackgroundWork, so the service's
 * work has run before the test reads toasts, the stored profile and what the backend holds for the
 * phone.
 */
package com.zendatro.egazeti.activities.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.UserProfileActivity;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.UserItem;
import com.zendatro.egazeti.models.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * J9: the profile form, prefilled from user_profile_tb, checked, stored and sent through
 * UserProfileService to the backend stand-in; a stored profile closes the form, an invalid email or
 * a failed update is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFormTest {

    private static final String PHONE = "255712345678";

    private BackendStandIn backend;
    private MUNDatabaseAdapter db;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        // The backend has to know this phone for an update to succeed; the second test resets it
        // to make the update fail.
        backend.signIn(PHONE, "4321");
        db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        UserItem user = new UserItem();
        user.setPhoneOrEmail(PHONE);
        user.setAuthCodeOrPassword("4321");
        db.storeUserInfo(user);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void storedProfileIsEditedSavedAndSent() throws Exception {
        UserProfile stored = new UserProfile();
        stored.setPhone(PHONE);
        stored.setFirstName("Asha");
        stored.setLastName("Juma");
        stored.setEmail("asha@example.com");
        stored.setRegionOfLiving("Mwanza");
        stored.setDistrictOfLiving("Ilemela");
        stored.setGender("Mwanamke");
        // Saved before UserProfileActivity is built, so the form opened from it starts prefilled
        // with these values.
        db.saveUserProfileDetails(stored, "user_profile_tb");

        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        account.findViewById(R.id.editProfileButton).performClick();
        // The edit button starts the form, and the activity AppRun.next() returns is cast to
        // UserProfileForm.
        UserProfileForm form = (UserProfileForm) AppRun.next();
        assertEquals("Asha", text(form, "jina_la_kwanza"));
        assertEquals("asha@example.com", text(form, "email_ya_mtumiaji"));
        assertEquals("Mwanza", ((Spinner) field(form, "mkoa_wa_kuzaliwa")).getSelectedItem());

        type(form, "email_ya_mtumiaji", "asha.juma@example.com");
        // The birth date is picked through the dialog, not typed; year 1990, month index 4, day 1
        // is stored as 1990-05-01.
        pickBirthDate(form);
        submit(form);

        assertTrue(AppRun.waitFor(form::isFinishing, 10000));
        assertEquals("Hongera, imefanikiwa", ShadowToast.getTextOfLatestToast());
        UserProfile saved = db.getUserProfileDetails("user_profile_tb");
        assertEquals("asha.juma@example.com", saved.getEmail());
        assertEquals("1990-05-01", saved.getDateOfBirth());
        Map<String, Object> sent = backend.profile(PHONE);
        assertEquals("Asha", sent.get("first_name"));
        assertEquals("asha.juma@example.com", sent.get("email"));
        assertEquals("Mwanza", sent.get("region"));
        // The request UUID kept with the saved profile must equal the one the backend received,
        // linking the local row to the request.
        assertEquals(saved.getRequestUUID(), sent.get("request_uuid"));
    }

    @Test
    public void missingFieldInvalidEmailAndFailedUpdateAreShown() throws Exception {
        UserProfileForm form = open();
        type(form, "jina_la_ukoo", "Juma");
        submit(form);
        // An empty first name stops the submit with this toast and no service is started, so this
        // check runs before any work is handed to the service.
        assertEquals("Weka jina la kwanza", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Every other field is filled from here, so in the next submit the email is the only wrong
        // value.
        type(form, "jina_la_kwanza", "Asha");
        type(form, "email_ya_mtumiaji", "asha-at-example");
        pickBirthDate(form);
        ((Spinner) field(form, "mkoa_wa_kuzaliwa")).setSelection(3);
        type(form, "wilaya_kuzaliwa", "Dodoma Mjini");
        ((Spinner) field(form, "gender")).setSelection(1);
        submit(form);
        assertTrue(AppRun.waitFor(() -> "Email uliyoweka si sahihi".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(form.isFinishing());
        // Nothing reached the backend for the phone, so the email check stops the submit before
        // any update is sent.
        assertNull(backend.profile(PHONE));

        // the phone is not known to the server: the update fails
        backend.reset();
        type(form, "email_ya_mtumiaji", "asha@example.com");
        submit(form);
        assertTrue(AppRun.waitFor(() -> "Imeshindikana kuhifadhi profaili yako".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed update, like an invalid email, leaves the form open.
        assertFalse(form.isFinishing());
    }

    private static UserProfileForm open() {
        return Robolectric.buildActivity(UserProfileForm.class).setup().get();
    }

    private static View field(UserProfileForm form, String key) {
        // Takes the input as the child at index 1 of the element's ViewGroup; if the element
        // layout changes, every helper below breaks with it.
        return ((ViewGroup) form.getFormController().getElement(key).getView()).getChildAt(1);
    }

    private static String text(UserProfileForm form, String key) {
        return ((EditText) field(form, key)).getText().toString();
    }

    private static void type(UserProfileForm form, String key, String text) {
        ((EditText) field(form, key)).setText(text);
    }

    private static void pickBirthDate(UserProfileForm form) {
        field(form, "tar_kuzaliwa").performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 4 is May, because DatePickerDialog months count from 0.
        dialog.updateDate(1990, 4, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true, 0);
    }

    /** Taps the form's submit button and runs the service it starts. */
    private static void submit(UserProfileForm form) throws Exception {
        form.findViewById(R.id.submit_button).performClick();
        // Without this call the service's work, which stores and sends the profile, would not have
        // run when the test reads the results.
        AppRun.runBackgroundWork();
    }
}
