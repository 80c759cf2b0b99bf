/*
 * Shows the user's profile and subscription state, and lets them change their avatar, edit their
 * profile, subscribe, pay or sign out. Name, email and avatar come from the local user_profile_tb
 * table. The subscription rows are filled in by a local broadcast from
 * DTUserSubscriptionDetailsService, which onResume starts after registering the receiver. A
 * gallery pick is decoded, stored through ImageHandler, and its file name is saved in the profile
 * row. Signing out clears the stored user data and returns to WelcomeActivity. The subscribe and
 * payment buttons open either the plans screen or the operator selector.
 */
package com.zendatro.egazeti.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.forms.UserProfileForm;
import com.zendatro.egazeti.images.MunImageEncoder;
import com.zendatro.egazeti.models.ImageHandler;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.SubscriptionStatusItem;
import com.zendatro.egazeti.models.UserProfile;
import com.zendatro.egazeti.services.DTUserSubscriptionDetailsService;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.zendatro.paymentplans.ui.SubscriptionPlansActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    TextView subTitleView;
    TextView phoneView;
    ProgressBar progressBar;
    TextView subStatusView;
    Button profileNameButton;
    Button editProfileButton;
    Button changePhoneNumberButton;
    TextView profileEmailView;
    CircleImageView profileImageView;
    LinearLayout phoneLayout;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    LinearLayout bundleTypeLayout;
    TextView startDateView;
    TextView endDateView;
    TextView bundleTypeView;
    Button subscribeButton;
    Toolbar toolbar;
    TextView emailPlaceHolder;

    //Image handling models
    private ImageHandler imageHandler;
    private MunImageEncoder fileEncoder;

    /**
     * Single adapter used for every table read and write on this screen (profile, user info,
     * purchases and subscription types), all on the main thread.
     */
    MUNDatabaseAdapter databaseAdapter;

    /**
     * Request code passed to the gallery picker and matched again in onActivityResult, so
     * unrelated results are ignored.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Created first because the avatar lookup further down in onCreate already reads the
        // profile table.
        databaseAdapter = new MUNDatabaseAdapter(this);

        fileEncoder = new MunImageEncoder();

        imageHandler = new ImageHandler(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the action bar, so requireNonNull only
        // guards against a layout without one.
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.drawable.egazeti_logo_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);

        //Layout Views Init
        profileNameButton = findViewById(R.id.profileUserNameButton);
        editProfileButton = findViewById(R.id.editProfileButton);
        changePhoneNumberButton = findViewById(R.id.editPhoneButton);
        profileEmailView = findViewById(R.id.profileEmailTextView);
        profileImageView = findViewById(R.id.profileImageView);

        //Show the stored avatar, if any
        UserProfile userProfileDetails = databaseAdapter.getUserProfileDetails(
                "user_profile_tb"
        );

        // A null profile means the table has no row yet. An empty avatar name means no avatar was
        // ever stored. A null bitmap (file gone) keeps the layout's default image.
        if (userProfileDetails != null) {
            String fileName = userProfileDetails.getAvatarData();
            if (!fileName.isEmpty()) {
                Bitmap myBitmap = imageHandler.getStoredImage(fileName);
                if (myBitmap != null) {
                    profileImageView.setImageBitmap(myBitmap);
                }
            }
        }

        emailPlaceHolder = findViewById(R.id.emailPlaceholder);

        profileNameButton.setOnClickListener(this);
        editProfileButton.setOnClickListener(this);
        changePhoneNumberButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);

        //Init subscription views
        progressBar = findViewById(R.id.sub_details_progressbar);

        phoneLayout = findViewById(R.id.phone_layout);
        startDateLayout = findViewById(R.id.start_date_layout);
        endDateLayout = findViewById(R.id.end_date_layout);
        bundleTypeLayout = findViewById(R.id.bundle_type_layout);

        subTitleView = findViewById(R.id.sub_title_view);
        phoneView = findViewById(R.id.phone_number_text_view);
        startDateView = findViewById(R.id.subscription_start_view);
        endDateView = findViewById(R.id.subscription_end_view);
        bundleTypeView = findViewById(R.id.subscription_type_view);

        subscribeButton = findViewById(R.id.subscribe_button);
        // Hidden until the receiver decides the state; only the not-subscribed and expired cases
        // show it again.
        subscribeButton.setVisibility(View.GONE);

        subTitleView.setText("Tafadhali subiri...");
        subStatusView = findViewById(R.id.status_text_view);
        subStatusView.setVisibility(View.GONE);

        // All detail rows start hidden while the progress bar is shown; the receiver makes them
        // visible once the service answers.
        phoneLayout.setVisibility(View.GONE);
        startDateLayout.setVisibility(View.GONE);
        endDateLayout.setVisibility(View.GONE);
        bundleTypeLayout.setVisibility(View.GONE);

        //Check if Swahili or English Language
        if (!MUNUtilites.iSwahiliLanguage(this)) {
            editProfileButton.setText(R.string.change_profile_en);
            changePhoneNumberButton.setText(R.string.change_phone_en);
        }

    }

    @Override
    protected void onResume() {
        // The name and email are read on every resume, not in onCreate, so changes saved in
        // UserProfileForm appear when the user comes back.
        super.onResume();

        //Set the user profile name
        UserProfile userProfileDetails = databaseAdapter.getUserProfileDetails(
                "user_profile_tb"
        );

        if (userProfileDetails != null) {
            String userFullName;

            // The name button keeps its previous text unless both first and last name are present.
            if ((userProfileDetails.getFirstName() != null) && (userProfileDetails.getLastName() != null)) {
                userFullName = userProfileDetails.getFirstName() + " " + userProfileDetails.getLastName();
                profileNameButton.setText(userFullName);

            }

            if (userProfileDetails.getEmail() != null) {
                profileEmailView.setText(userProfileDetails.getEmail());
            } else {
                profileEmailView.setText("Weka email yako");
            }
        }

        // Registered before the service is started so that an answer sent right away is not
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                userSubscriptionDetailsTracker, new IntentFilter("userSubscriptionDetailsNotification"));

        // Started on every resume, so every return to this screen triggers a new subscription
        // lookup.
        Intent intent = new Intent(this, DTUserSubscriptionDetailsService.class);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An answer that has not come yet is left to the next onResume, which registers the
        // receiver again and starts the service again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userSubscriptionDetailsTracker);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.profileImageView:
                Intent intentLoadImage = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                );

                // The result comes back through onActivityResult with this request code.
                startActivityForResult(intentLoadImage, RESULT_LOAD_IMAGE);

                break;

            case R.id.editProfileButton:
                Intent intent = new Intent(this, UserProfileForm.class);
                startActivity(intent);

                break;

            // The phone number button does not edit the number in place; it offers sign-out, after
            // which the number must be entered again.
            case R.id.editPhoneButton:
                prepareforSignOut();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a different request code or a missing result intent leaves the avatar
        // untouched.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && data != null) {

            Uri imageUri = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Asks the media provider for the picked image's file path, used only to derive a file
            // name for storage.
            Cursor cursor = getContentResolver().query(imageUri,
                    filePathColumn, null, null, null);
            // A provider without the column (or a path) leaves the name the URI ends with.
            String filePath = imageUri.getLastPathSegment();
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // The path is taken only when there is a row, the column exists and its value is
                // non-null; otherwise the fallback from the URI stays.
                if (cursor.moveToFirst() && columnIndex != -1 && cursor.getString(columnIndex) != null) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            //Store the file name as well as file on a folder
            Bitmap myBitmap = null;
            // A failed decode is only logged. myBitmap stays null, and setImageBitmap(null) below
            // then clears the shown avatar.
            try {
                myBitmap = getBitmapFromUri(imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            profileImageView.setImageBitmap(myBitmap);

            // Nothing is stored when decoding failed, so the table never points at an image that
            // was not written.
            if (myBitmap != null) {
                // Only the picked file's name: its full path would name folders that do not exist.
                String fileName = imageHandler.storeImageInFolderAndPathInTable(myBitmap, new File(filePath).getName(),
                        "dir_egazeti_avatar", "user_profile_tb"
                );

                //Save the avatar reference in the profile table
                if (databaseAdapter.isTableEmpty("user_profile_tb")) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.setAvatarData(fileName);
                    databaseAdapter.saveUserProfileDetails(userProfile, "user_profile_tb");

                } else {
                    databaseAdapter.updateValueStringOnDB("avatar_data", fileName,
                            "user_profile_tb"
                    );

                }
            }
        }
    }

    //Decode the picked image into a bitmap
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // Opened read-only and closed right after decoding; the bitmap is decoded at full size,
        // with no sampling.
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    private void prepareforSignOut() {
        // The Swahili texts are set first. When the language is not Swahili, the second block
        // calls the same setters and overwrites them with English.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Je unataka kutoka?");
        // Not cancelable, so the back key or an outside tap cannot dismiss it; the user must pick
        // one of the two buttons.
        builder.setMessage("Ukitoka, utahitajika kuingiza namba ya simu tena kuendelea na huduma!")
                .setCancelable(false)
                .setPositiveButton("Toka", (dialog, id) -> signOut())
                .setNegativeButton("Acha", (dialog, id) -> dialog.cancel());

        //Convert to English if the language is not Swahili
        if (!MUNUtilites.iSwahiliLanguage(this)) {
            builder.setTitle("Logout ?");
            builder.setMessage("Phone number is needed after logout")
                    .setCancelable(false)
                    .setPositiveButton("Logout", (dialog, id) -> signOut())
                    .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        }

        AlertDialog exitAlertDialog = builder.create();
        exitAlertDialog.show();
    }

    /**
     * Runs only from the dialog's positive button. The stored user info and the purchase tracker
     * table are deleted before navigating away.
     */
    private void signOut() {

        //Delete stored user info and purchased publication data
        databaseAdapter.deleteOldUserInfo();
        databaseAdapter.deleteOldOperatorData("user_purchased_publication_tracker_tb");

        //Send the user back to Welcome Activity
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        // finish removes this screen, so back from WelcomeActivity does not return to a profile
        // whose data is gone.
        finish();

    }

    /**
     * Handles one broadcast per registration. It unregisters itself at the end of onReceive, or in
     * onPause, and onResume registers it again and restarts the service, so each return to this
     * screen runs a fresh lookup.
     */
    private BroadcastReceiver userSubscriptionDetailsTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Status sent by the service; the switch below chooses the view layout from it.
            String reason = intent.getStringExtra("localNotificationStatus");
            SubscriptionStatusItem subscriptionStatusItem;
            String userPhoneNumber = databaseAdapter.getStoredUserInfo("phone",
                    "user_info"
            );

            // Detail rows are shown by default; the not-subscribed case hides them again.
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
            bundleTypeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            subTitleView.setText("Akaunti yangu:");
            phoneLayout.setVisibility(View.VISIBLE);
            phoneView.setText(userPhoneNumber);

            //Check if user already paid according to shared preferences
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to false when the key has never been written, so a fresh install is treated
            // as unpaid.
            Boolean isUserPaid = sharedPreferences.getBoolean("userSubscriptionStatus", false);

            // "Finished" without details (an empty result) is shown as not subscribed.
            if ("Finished".equals(reason) && intent.getSerializableExtra("userSubscriptionDetailsData") == null) {
                reason = "userNotSubscribed";
            }

            // A status not listed here leaves the status text hidden and the detail rows visible,
            // and the receiver is still unregistered below.
            switch (reason) {
                case "userNotFound":
                    subStatusView.setVisibility(View.VISIBLE);

                    subStatusView.setText("Jisajili upya tafadhali");
                    break;

                case "invalidUserPhoneNumber":
                    subStatusView.setVisibility(View.VISIBLE);

                    subStatusView.setText("Namba ya simu imekosewa");
                    break;

                case "userNotSubscribed":
                    subStatusView.setVisibility(View.VISIBLE);

                    subStatusView.setText("Bado Haujajiunga");

                    //Hide start and End date details
                    startDateLayout.setVisibility(View.GONE);
                    endDateLayout.setVisibility(View.GONE);
                    bundleTypeLayout.setVisibility(View.GONE);

                    //Show option to subscribe
                    if (!isUserPaid) {
                        subscribeButton.setVisibility(View.VISIBLE);
                        subscribeButton.setOnClickListener(view -> subscribeNow(context));
                    }

                    break;

                // Reached only with a details object, because an empty "Finished" was turned into
                // userNotSubscribed above.
                case "Finished":
                    subscriptionStatusItem = (SubscriptionStatusItem)
                            intent.getSerializableExtra("userSubscriptionDetailsData");

                    //Show the subscription details
                    if (!(subscriptionStatusItem.getStartDate().isEmpty())) {
                        startDateView.setText(MUNUtilites.formatDateToNormal(subscriptionStatusItem.getStartDate()));
                    }

                    //Show when bundle is Ending
                    if (!(subscriptionStatusItem.getEndDate().isEmpty())) {
                        endDateView.setText(MUNUtilites.formatDateToNormal(subscriptionStatusItem.getEndDate()));
                    }

                    //Show the Bundle type
                    bundleTypeView.setText(subscriptionStatusItem.getSubscriptionType());

                    //Get current Time and check if subscription is already Ended
                    LocalDateTime currentTime = new LocalDateTime();
                    String endDateString = subscriptionStatusItem.getEndDate();

                    // The pattern needs the milliseconds and a trailing Z, the server's UTC, so the
                    // time is read in UTC. An empty end date gives no end time.
                    DateTime dateTime = endDateString.isEmpty() ? null : DateTimeFormat
                            .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC()
                            .parseDateTime(endDateString);

                    // The payment button appears only once the end time has passed. For a running
                    // subscription, or one without an end date, it stays hidden, as set in onCreate.
                    if (dateTime != null && currentTime.toDateTime().isAfter(dateTime)) {
                        // The label changes only for an inactive subscription; an active one past
                        // its end keeps the layout's label.
                        if (!subscriptionStatusItem.isStatus()) {
                            //User subscription not Active
                            subscribeButton.setText("Tafadhali fanya malipo");

                        }
                        //Offer payment only when the user has not paid yet
                        if (isUserPaid) {
                            subscribeButton.setVisibility(View.GONE);

                        } else {
                            subscribeButton.setVisibility(View.VISIBLE);
                            // Payment goes through makePayment with the current plan type, and
                            // this screen closes once the operator selector is started.
                            subscribeButton.setOnClickListener(view -> {
                                //Move to payment UI setup
                                makePayment(context, subscriptionStatusItem);
                                //Close this Activity
                                finish();
                            });
                        }
                    }
                    break;
            }
            //Unregister broadcastreceiver
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(userSubscriptionDetailsTracker);
        }
    };

    /**
     * Turns the displayed plan name into its key, e.g. "Monthly bundle" becomes "monthly_bundle".
     * A type not in the list leaves the item's name unset. The item is then handed to MNOSelector.
     */
    private void makePayment(Context context, SubscriptionStatusItem subscriptionStatusItem) {
        SubscriptionItem subscriptionItem = new SubscriptionItem();
        String subscriptionBundleType = subscriptionStatusItem.getSubscriptionType();
        switch (subscriptionBundleType) {
            case "Daily single":
                subscriptionItem.setName("daily_single");
                break;

            case "Daily bundle":
                subscriptionItem.setName("daily_bundle");
                break;

            case "Weekly single":
                subscriptionItem.setName("weekly_single");
                break;

            case "Weekly bundle":
                subscriptionItem.setName("weekly_bundle");
                break;

            case "Monthly single":
                subscriptionItem.setName("monthly_single");
                break;

            case "Monthly bundle":
                subscriptionItem.setName("monthly_bundle");
                break;

            case "Quarterly single":
                subscriptionItem.setName("quarterly_single");
                break;

            case "Quarterly bundle":
                subscriptionItem.setName("quarterly_bundle");
                break;

            case "Yearly single":
                subscriptionItem.setName("yearly_single");
                break;

            case "Yearly bundle":
                subscriptionItem.setName("yearly_bundle");
                break;
        }

        //Then the operator choice, which sets the vendor and goes on to the payment request
        Intent mnoSelector = new Intent(context, MNOSelector.class);
        mnoSelector.putExtra("subscriptionPackageData", subscriptionItem);
        startActivity(mnoSelector);

    }

    /**
     * Loads the plan list stored in sub_type_tb and opens the plans screen with it, plus a
     * language flag the plans screen reads as "swahili" or "english".
     */
    private void subscribeNow(Context context) {
        //Get the subscription Type
        ArrayList<SubscriptionItem> subscriptionItems = databaseAdapter.getSubscriptionTypes(
                "sub_type_tb"
        );

        Intent intent = new Intent(context, SubscriptionPlansActivity.class);
        intent.putExtra("subscriptionTypesData", subscriptionItems);

        //Detect Swahili and English Language.
        if (MUNUtilites.iSwahiliLanguage(context)) {
            intent.putExtra("userLanguageSelected", "swahili");

        } else {
            intent.putExtra("userLanguageSelected", "english");
        }
        startActivity(intent);
    }
}
