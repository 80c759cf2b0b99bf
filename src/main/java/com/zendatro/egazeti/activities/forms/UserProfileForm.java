/*
 * Shows a one-section profile form, fills it from the stored profile, checks the required fields
 * when the custom submit button is pressed, and saves the result to the local "user_profile_tb"
 * table. initForm must run before registerUser, because it sets the shared formController and the
 * database adapter that registerUser reads. After saving, registerUser registers
 * userProfileTracker for "userProfileNotification" broadcasts and starts UserProfileService with
 * the profile. The receiver then shows a status message, closes the activity on final outcomes,
 * and unregisters itself.
 */
package com.zendatro.egazeti.activities.forms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.UserProfile;
import com.zendatro.egazeti.services.UserProfileService;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.FormWithAppCompatActivity;
import com.github.dkharrat.nexusdialog.controllers.DatePickerController;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.SelectionController;

import java.util.Arrays;
import java.util.UUID;

public class UserProfileForm extends FormWithAppCompatActivity {

    // Keys for Form Controllers
    private static final String FIRST_NAME = "jina_la_kwanza";
    private static final String LAST_NAME = "jina_la_ukoo";
    private static final String EMAIL_YA_MTUMIAJI = "email_ya_mtumiaji";
    private static final String TAR_KUZALIWA = "tar_kuzaliwa";
    private static final String MKOA_WA_KUZALIWA = "mkoa_wa_kuzaliwa";
    private static final String WILAYA_KUZALIWA = "wilaya_kuzaliwa";
    private static String GENDER = "gender";

    private static final String CUSTOM_ELEM = "customElem";

    /**
     * Static, so all instances of this activity share it and the latest initForm call replaces it.
     * registerUser reads every field value through it.
     */
    private static FormController formController;

    /**
     * Created in initForm. registerUser also uses it for the phone lookup and the save, so a
     * submit before initForm has no adapter.
     */
    MUNDatabaseAdapter munDatabaseAdapter;

    // Tracker on the local notification when user inputs form to track its status Success or Fail
    private BroadcastReceiver userProfileTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "Finished", "Data Error" and "Network Error" show a message and close the form; an
            // invalid email or a failed update is shown and leaves the form open for a correction.
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
            // A status other than the five below shows nothing and keeps the form open, but the
            // receiver is still unregistered after the switch.
            switch (localNotificationStatus) {
                case "Finished":
                    MUNMessage.message(context, "Hongera, imefanikiwa");
                    finish();
                    break;
                case "Data Error":
                    MUNMessage.message(context, "Data error 100x1");
                    finish();
                    break;
                case "Network Error":
                    MUNMessage.message(context, "Ahsante kwa kujaza kuweka profaili yako");
                    finish();
                    break;
                case "invalidEmailAddress":
                    MUNMessage.message(context, "Email uliyoweka si sahihi");
                    break;
                case "updateFailed":
                    MUNMessage.message(context, "Imeshindikana kuhifadhi profaili yako");
                    break;
            }
            // The receiver removes itself after its first broadcast (or in onDestroy), so
            // registerUser registers it again on every submit.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(userProfileTracker);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A form left before the service answers lets its receiver go.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(userProfileTracker);
    }

    /**
     * The form base class calls this with its controller. The views are built by setupForm before
     * the model is filled, so the prefilled values land in fields that already exist.
     */
    @Override
    public void initForm(FormController formController) {

        //We keep a reference of the formController to be able validate and save the form later on
        this.formController = formController;
        // DATABASE ACCESS
        munDatabaseAdapter = new MUNDatabaseAdapter(this);

        // Create and add the section to form
        setupForm(formController);

        // prefill the form with the stored user profile
        UserProfile userProfileModel = munDatabaseAdapter.getUserProfileDetails("user_profile_tb");
        // Null means no profile is stored yet, and the form starts empty. Date of birth is never
        // prefilled, so the user picks it again on every visit before registerUser accepts a
        // submit.
        if (userProfileModel != null) {
            getModel().setValue(FIRST_NAME, userProfileModel.getFirstName());
            getModel().setValue(LAST_NAME, userProfileModel.getLastName());
            getModel().setValue(MKOA_WA_KUZALIWA, userProfileModel.getRegionOfLiving());
            getModel().setValue(WILAYA_KUZALIWA, userProfileModel.getDistrictOfLiving());
            getModel().setValue(EMAIL_YA_MTUMIAJI, userProfileModel.getEmail());
            getModel().setValue(GENDER, userProfileModel.getGender());
        }
    }

    /**
     * Builds a single section with seven input elements and a submit element. It adds the section
     * to the controller, then renders it into form_elements_container.
     */
    protected void setupForm(FormController formController) {

        FormSectionController userProfile = new FormSectionController(this, "Taarifa binafsi");

        // setup fields
        userProfile.addElement(new EditTextController(this, FIRST_NAME, "Jina kwanza*"));
        userProfile.addElement(new EditTextController(this, LAST_NAME, "Jina mwisho*"));
        userProfile.addElement(new EditTextController(this, EMAIL_YA_MTUMIAJI, "Email"));
        userProfile.addElement(new DatePickerController(this, TAR_KUZALIWA, "Tarehe ya kuzaliwa *"));
        // The item strings are also the values the model holds, so initForm can prefill a stored
        // region name as it is and registerUser saves the visible name.
        userProfile.addElement(new SelectionController(this, MKOA_WA_KUZALIWA, "Mkoa unapoishi*", true, "Chagua", Arrays.asList("Arusha", "Dar es Salaam", "Dodoma", "Geita", "Iringa", "Kagera", "Katavi", "Kigoma", "Kilimanjaro", "Lindi", "Manyara", "Mara", "Mbeya", "Morogoro", "Mtwara", "Mwanza", "Njombe", "Pemba North", "Pemba South", "Pwani", "Rukwa", "Ruvuma", "Shinyanga", "Simiyu", "Singida", "Tabora", "Tanga", "Zanzibar North", "Zanzibar South and Central", "Zanzibar West"), true));
        userProfile.addElement(new EditTextController(this, WILAYA_KUZALIWA, "Wilaya unapoishi*"));
        userProfile.addElement(new SelectionController(this, GENDER, "Jinsia yako*", true, "Chagua", Arrays.asList("Mwanaume", "Mwanamke"), true));

        // Add custom field which is in fact a button to submit the form
        CustomElement customElem = new CustomElement(this, CUSTOM_ELEM, "");
        // This click is the only path into registerUser.
        customElem.getSubmitButton().setOnClickListener((View v) -> registerUser());
        userProfile.addElement(customElem);

        try {
            // Add sections to the form
            formController.addSection(userProfile);

            // ViewGroup container where the form elements will be loaded
            ViewGroup formContainer = findViewById(R.id.form_elements_container);
            formController.recreateViews(formContainer);
        } catch (NullPointerException e) {
            // A NullPointerException while adding or rendering the section is printed and
            // swallowed, so the activity stays open without its form views.
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure: that field shakes and a
     * toast names it. It then builds a UserProfile, inserts or updates the local row, registers
     * the status receiver and starts the service.
     */
    public void registerUser() {

        Object firstNameObject = formController.getModel().getValue(FIRST_NAME);
        Object lastNameObject = formController.getModel().getValue(LAST_NAME);
        Object userEmailObject = formController.getModel().getValue(EMAIL_YA_MTUMIAJI);
        Object dateOfBirthObject = formController.getModel().getValue(TAR_KUZALIWA);
        Object userRegionObject = formController.getModel().getValue(MKOA_WA_KUZALIWA);
        Object userDistrictObject = formController.getModel().getValue(WILAYA_KUZALIWA);
        // A 36-character UUID becomes 32 hex characters once the hyphens are removed. The first 8
        // are kept, so "3f2a9c1b-…" gives "3f2a9c1b". This tags the submit and is both stored in
        // the row and sent to the service.
        String requestUUID = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        Object genderObject = formController.getModel().getValue(GENDER);

        // CHECK error messages
        if (firstNameObject == null || firstNameObject.toString().isEmpty()) {
            // Runs a 500 ms shake on the offending field and repeats it once. The same pattern is
            // used for every required field below.
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(formController.getElement(FIRST_NAME).getView());
            Toast.makeText(getBaseContext(), "Weka jina la kwanza", Toast.LENGTH_SHORT).show();
            return;
        }
        String firstName = firstNameObject.toString();

        if (lastNameObject == null || lastNameObject.toString().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(formController.getElement(LAST_NAME).getView());
            Toast.makeText(getBaseContext(), "Weka jina la mwisho", Toast.LENGTH_SHORT).show();
            return;
        }
        String lastName = lastNameObject.toString();

        // Email is optional and becomes "" when unset. An empty email is then skipped in the
        // update branch, so a stored email is kept.
        String email = "";
        if (userEmailObject != null) {
            email = userEmailObject.toString();
        }

        if (dateOfBirthObject == null) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(formController.getElement(TAR_KUZALIWA).getView());
            Toast.makeText(getBaseContext(), "Weka tarehe ya kuzaliwa", Toast.LENGTH_SHORT).show();
            return;
        }
        // The date is stored as whatever text the picker value's toString gives.
        String dateOfBirth = dateOfBirthObject.toString();

        if (userRegionObject == null) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(formController.getElement(MKOA_WA_KUZALIWA).getView());
            Toast.makeText(getBaseContext(), "Tafadhali chagua mkoa unapoishi", Toast.LENGTH_SHORT).show();
            return;
        }
        String region = userRegionObject.toString();


        if (userDistrictObject == null || userDistrictObject.toString().isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(formController.getElement(WILAYA_KUZALIWA).getView());
            Toast.makeText(getBaseContext(), "Tafadhali Jaza wilaya unapoishi", Toast.LENGTH_SHORT).show();
            return;
        }
        String district = userDistrictObject.toString();

        if (genderObject == null) {
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(formController.getElement(GENDER).getView());
            Toast.makeText(getBaseContext(), "Tafadhali chagua jinsia", Toast.LENGTH_SHORT).show();
            return;
        }
        String gender = genderObject.toString();

        // FETCH STORED PHONE NUMBER FROM DATABASE
        String userPhoneNumber = munDatabaseAdapter.getStoredUserInfo("phone", "user_info");

        // USER PROFILE ENTITY TO STORE TO ADATABASE
        UserProfile userProfile = new UserProfile();
        userProfile.setPhone(userPhoneNumber);
        userProfile.setFirstName(firstName);
        userProfile.setLastName(lastName);
        userProfile.setEmail(email);
        userProfile.setDateOfBirth(dateOfBirth);
        userProfile.setRegionOfLiving(region);
        userProfile.setDistrictOfLiving(district);
        userProfile.setGender(gender);
        userProfile.setRequestUUID(requestUUID);

        // save USER PROFILE entity to database
        if (munDatabaseAdapter.isTableEmpty("user_profile_tb")) { // table empty save new data
            munDatabaseAdapter.saveUserProfileDetails(userProfile, "user_profile_tb");
        } else { // table is not empty: modify element by element should there be changes
            // After the checks above, first name, last name and district are never empty here, and
            // requestUUID always has 8 characters. Those updates therefore always run, while email
            // and any empty converted value are skipped.
            if (!firstName.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("first_name", firstName, "user_profile_tb");
            }
            if (!lastName.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("last_name", lastName, "user_profile_tb");
            }
            if (!email.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("email", email, "user_profile_tb");
            }
            if (!dateOfBirth.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("date_of_birth", dateOfBirth, "user_profile_tb");
            }
            if (!region.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("region", region, "user_profile_tb");
            }
            if (!district.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("district", district, "user_profile_tb");
            }
            if (!gender.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("gender", gender, "user_profile_tb");
            }
            if (!requestUUID.isEmpty()) {
                munDatabaseAdapter.updateValueStringOnDB("request_uuid", requestUUID, "user_profile_tb");
            }
        }

        // LOCAL BROADCAST RECEIVER
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(userProfileTracker, new IntentFilter("userProfileNotification"));

        // START USER PROFILE SERVICE WITH THE PROFILE DETAILS
        Intent userProfileStartServiceIntent = new Intent(UserProfileForm.this, UserProfileService.class);
        // Passing the profile as an intent extra compiles only because UserProfile is Serializable
        // or Parcelable.
        userProfileStartServiceIntent.putExtra("userProfileData", userProfile);
        startService(userProfileStartServiceIntent);
        // Shown right away. The outcome arrives later through userProfileTracker.
        MUNMessage.message(UserProfileForm.this, "Tafadhali subiri...");
    }
}
