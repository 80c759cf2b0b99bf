/*
 * Builds the English settings screen from EasySettings objects and acts on taps that reach it as
 * local broadcasts. onCreate defines each header and item, lists them in display order, then
 * inflates and initializes them. onResume registers settingsActionTracker for
 * "dtSettingsNotification", whose int extra chooses what happens: opening the profile, downloads,
 * promo code or about screen, a delete-all dialog, a support-number dialog, or the license text.
 * Deleting and license loading run in AsyncTasks. A support call first passes a runtime permission
 * check, then sends an ACTION_CALL intent.
 */
package com.zendatro.egazeti.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.About;
import com.zendatro.egazeti.activities.DownloadsActivity;
import com.zendatro.egazeti.activities.PromoCodeActivity;
import com.zendatro.egazeti.activities.UserProfileActivity;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.valrevio.or_dvir.easysettings.pojos.BasicSettingsObject;
import com.valrevio.or_dvir.easysettings.pojos.CheckBoxSettingsObject;
import com.valrevio.or_dvir.easysettings.pojos.EasySettings;
import com.valrevio.or_dvir.easysettings.pojos.HeaderSettingsObject;
import com.valrevio.or_dvir.easysettings.pojos.MSConstants;
import com.valrevio.or_dvir.easysettings.pojos.SettingsObject;
import com.valrevio.or_dvir.easysettings.pojos.SwitchSettingsObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SettingsEN extends AppCompatActivity {



    /**
     * Opened in onCreate. DeleteAllItemsAsync uses it to clear the purchase rows after the files
     * are deleted.
     */
    private MUNDatabaseAdapter databaseAdapter;
    private ArrayList<SettingsObject> mySettingsList;

    /**
     * Set once when the object is constructed, before onCreate. A card mounted or removed later is
     * not seen until the activity is re-created.
     */
    Boolean isSDPresent;
    /**
     * Holds the purchases folder that DeleteAllItemsAsync last deleted.
     */
    private File dir;

    /**
     * Static, so it is shared by every instance and keeps the last chosen number.
     * permissionlistener reads it only when the call is placed.
     */
    static String selectedSupportNumber = "";


    {
        //AT OBJECT LEVEL
        isSDPresent= Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first so that findViewById(R.id.settingsContainer) below finds
        // the container.
        setContentView(R.layout.dt_settings_activity);
        /////////////////////////////////////////////////////
        ///// CREATE SETTINGS OBJECTS
        /////////////////////////////////////////////////////

        databaseAdapter = new MUNDatabaseAdapter(this);

        // The strings are grouped by number, and each group feeds one builder below. The numbers
        // do not follow display order, which is set only by createSettingsArray.
        String header1 = "My account";
        String basicKey1 = "settings_user_account";
        String basicTitle1 = "Personal details";
        String basicSummary1 = "Change/edit your details";

        String header8 = "Promotion";
        String basicKey8 = "settings_promo_code";
        String basicTitle8 = "Promo Code";
        String basicSummary8 = "Enter promo code";


        String header2 = "Lugha | Language";
        String basicKey2 = "settings_language_key";
        String basicTitle2 = "Language | Lugha";
        String basicSummary2 = "ENGLISH";



        String header5 = "Notification";
        String checkboxKey5 = "SETTINGS_KEY_CHECKBOX";
        String checkboxTitle5 = "Allow notifications";
        String checkboxSummary5 = "Allow notifications to get important updates";


        String header6 = "My reading list";
        String basicKey6 = "settings_key_purchase_history";
        String basicTitle6 = "History";
        String basicSummary6 = "View reading list/manage cache";

        String basicKey7 = "settings_key_delete_old_publications";
        String basicTitle7 = "Delete cached publications";
        String basicSummary7 = "Delete my reading list/ cached publications";




        String header3 = "Help and support";
        String basicKey3 = "settings_key_help";
        String basicTitle3 = "For help";
        String basicSummary3 = "Contact us";


        String header4 = "Privacy";
        String basicKey4 = "settings_key_privacy";
        String basicTitle4 = "Privacy policy";
        String basicSummary4 = "Privacy policy info";


        String BasicKey11 = "settings_key_terms_and_conditions";
        String BasicTitle11 = "Terms and conditions";
        String BasicSummary11 = "Terms and conditions for eGAZETI";

        String header9 = "About";
        String basicKey9 = "settings_key_about";
        String basicTitle9 = "About eGazeti";
        String basicSummary9 = "About us";


        // PLACE HOLDER
        String basicKey10 = "SETTINGS_KEY_BASIC";
        String basicTitle10 = " ";
        String basicSummary10 = " ";


        ////////////////////////////////////////
        /////// CREATE SETTINGS ITEMS
        ////////////////////////////////////////

        // header
        HeaderSettingsObject HeaderObj1 = new HeaderSettingsObject.Builder(header1)
                .build();

        // basic settings
        BasicSettingsObject BasicObj1 = new BasicSettingsObject.Builder(basicKey1, basicTitle1)
                .setSummary(basicSummary1)
                .setIcon(R.drawable.ic_user_account_24)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();


        HeaderSettingsObject HeaderObj8 = new HeaderSettingsObject.Builder(header8)
                .build();

        BasicSettingsObject BasicObj8 = new BasicSettingsObject.Builder(basicKey8,basicTitle8)
                .setSummary(basicSummary8)
                .setIcon(R.drawable.ic_chat_bubble_outline_black_24dp)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();



        // basic settings

        HeaderSettingsObject HeaderObj2 = new HeaderSettingsObject.Builder(header2)
                .build();

        // On means Swahili (MUNUtilites.iSwahiliLanguage), so on this English screen the switch
        // defaults to off. Its summary is always "ENGLISH".
        SwitchSettingsObject SWObject2 = new SwitchSettingsObject.Builder(basicKey2, basicTitle2, false)
                .setSummary(basicSummary2)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();



        HeaderSettingsObject HeaderObj5 = new HeaderSettingsObject.Builder(header5)
                .build();

        // checkbox setting
        CheckBoxSettingsObject CBObj5 = new CheckBoxSettingsObject.Builder(checkboxKey5, checkboxTitle5, true)
                .setOffText("no")
                .setOnText("yes")
                .setSummary(checkboxSummary5)
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();


        HeaderSettingsObject HeaderObj6 = new HeaderSettingsObject.Builder(header6)
                .build();

        // basic settings
        BasicSettingsObject BasicObj6 = new BasicSettingsObject.Builder(basicKey6, basicTitle6)
                .setSummary(basicSummary6)
                .setIcon(R.drawable.ic_cart_24)
                .build();

        // BasicObj6 has no divider, so history and delete share one group under header6. The
        // divider comes after this item.
        BasicSettingsObject BasicObj7 = new BasicSettingsObject.Builder(basicKey7, basicTitle7)
                .setSummary(basicSummary7)
                .setIcon(R.drawable.ic_delete_24)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();




        HeaderSettingsObject HeaderObj3 = new HeaderSettingsObject.Builder(header3)
                .build();

        // basic settings
        BasicSettingsObject BasicObj3 = new BasicSettingsObject.Builder(basicKey3, basicTitle3)
                .setSummary(basicSummary3)
                .setIcon(R.drawable.ic_help_24_filled)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();


        HeaderSettingsObject HeaderObj4 = new HeaderSettingsObject.Builder(header4)
                .build();

        BasicSettingsObject BasicObj4 = new BasicSettingsObject.Builder(basicKey4, basicTitle4)
                .setSummary(basicSummary4)
                .setIcon(R.drawable.ic_privacy_24)
                .build();

        // This item is grouped with the privacy policy under header4, and both open the same
        // license dialog.
        BasicSettingsObject BasicObj11 = new BasicSettingsObject.Builder(BasicKey11, BasicTitle11)
                .setSummary(BasicSummary11)
                .setIcon(R.drawable.ic_terms_24)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();


        HeaderSettingsObject HeaderObj9 = new HeaderSettingsObject.Builder(header9)
                .build();

        BasicSettingsObject BasicObj9 = new BasicSettingsObject.Builder(basicKey9, basicTitle9)
                .setSummary(basicSummary9)
                .setIcon(R.drawable.ic_about_us_24)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();


        // One-space title and summary with no icon make this a blank last row below the about
        // entry.
        BasicSettingsObject BasicObj10 = new BasicSettingsObject.Builder(basicKey10, basicTitle10)
                .setSummary(basicSummary10)
                .addDivider() // this will add a divider under the setting, in this case under both header and basic settings
                .build();


        /////////////////////////////////////////////////////
        ///// CREATE A LIST OF SETTINGS
        /////////////////////////////////////////////////////

        // add all the settings objects to an array, in the order that they should be displayed (from top to bottom)
        mySettingsList = EasySettings.createSettingsArray(
                HeaderObj1,
                BasicObj1,

                HeaderObj8,
                BasicObj8,

                HeaderObj2,
                SWObject2,

                HeaderObj5,
                CBObj5,

                HeaderObj6,
                BasicObj6,
                BasicObj7,


                HeaderObj3,
                BasicObj3,

                HeaderObj4,
                BasicObj4,
                BasicObj11,

                HeaderObj9,
                BasicObj9,

                BasicObj10

        );


        ////////////////////////////////////////
        /////// CREATE THE SETTINGS VIEW
        ////////////////////////////////////////
        EasySettings.inflateSettingsLayout(SettingsEN.this, findViewById(R.id.settingsContainer),
                mySettingsList);


        // Called after inflateSettingsLayout with the same list, so both work on the objects built
        // above.
        EasySettings.initializeSettings(this, mySettingsList);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume. Only onDestroy and the receiver itself unregister it.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(settingsActionTracker,
                new IntentFilter("dtSettingsNotification"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(settingsActionTracker);
    }



    private BroadcastReceiver settingsActionTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0, which goes to default unless one of the MSConstants
            // values equals 0.
            int settingsActionType = intent.getIntExtra("dtSettingsActionType", 0);

            // The receiver is off while the chosen action runs and is registered again at the end,
            // so a broadcast sent in between does not reach it.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);


            switch (settingsActionType){
                case MSConstants.USER_ACCOUNT_VIEW:
                    SettingsEN.this.startActivity(new Intent(context, UserProfileActivity.class));
                    break;

                case MSConstants.PURCHASE_HISTORY_VIEW:
                    Intent purchaseHistory = new Intent(context, DownloadsActivity.class);
                    purchaseHistory.putExtra("fromWhichScreen", "dt_other_screens");
                    SettingsEN.this.startActivity(purchaseHistory);
                    break;
                case MSConstants.DELETE_OLD_CONTENTS_VIEW:
                    deleteAllContents();
                    break;
                case MSConstants.HELP_AND_SUPPORT_VIEW:
                    showUserGuideDialog();
                    break;

                case MSConstants.PRIVACY_POLICY_VIEW:
                    // Privacy policy and terms both load and show the same license asset.
                    new LoadLicense().execute();
                    break;
                case MSConstants.TERMS_AND_CONDITION:
                    new LoadLicense().execute();
                    break;
                case MSConstants.PROMO_CODE_VIEW:
                    SettingsEN.this.startActivity(new Intent(context, PromoCodeActivity.class));
                    break;

                case MSConstants.ABOUT_US_VIEW:

                    SettingsEN.this.startActivity(new Intent(context, About.class));

                    break;

                default:
                    break;
            }
            // Re-registers with a new IntentFilter for the same action, so the next tap is
            // handled.
            LocalBroadcastManager.getInstance(context).registerReceiver(settingsActionTracker,
                    new IntentFilter("dtSettingsNotification"));
        }
    };


    /**
     * Asks before deleting every cached publication. Buttons and title are in Swahili or English
     * according to MUNUtilites.iSwahiliLanguage.
     */
    private void deleteAllContents() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String posButton;
        String negButton;
        String dialogTitle;

        if(MUNUtilites.iSwahiliLanguage(this)){
            posButton = "Futa";
            negButton = "Acha";
            dialogTitle = "Futa machapisho yote, uliyopakua?";
        }else {
            posButton = "Delete";
            negButton = "Cancel";
            dialogTitle = "Are you sure, you want to DELETE ALL CACHED PUBLICATIONS?";
        }

        builder.setTitle(dialogTitle);
        // Not cancelable, so the dialog closes only through its buttons. Only the positive button
        // starts the deletion.
        builder.setCancelable(false)
                .setPositiveButton(posButton,
                        (dialog, id) -> {
                            new DeleteAllItemsAsync().execute();
                        })
                .setNegativeButton(negButton,
                        (dialog, id) -> {
                            dialog.cancel();

                        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private class DeleteAllItemsAsync extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            // When external storage was not mounted at construction, nothing is deleted and both
            // the files and the database rows are kept.
            if (isSDPresent) {
                // getExternalFilesDir(null) is the app's own external folder, and purchases are
                // kept in its "dau_reader_purchases" subfolder.
                dir = new File(SettingsEN.this.getExternalFilesDir(null) + "/dau_reader_purchases/");
                deleteAllPurchaseDirectories(dir);
                // Rows are cleared after the files, whatever the folder deletion returned.
                databaseAdapter.deleteAllPurchases();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // This message is shown in Swahili whatever the language, and only if doInBackground
            // deleted the publications.
            if (isSDPresent) {
                MUNMessage.message(SettingsEN.this.getBaseContext(), "Machapisho, yamefutwa");
            }


        }


    }

    /**
     * Deletes dir and everything under it depth first, since File.delete removes only empty
     * folders. It returns only whether dir itself was deleted and ignores failures on its
     * contents. A missing dir gives false from delete. If listFiles returns null on an existing
     * dir, it returns true without deleting anything. Example: for purchases/a/b.pdf and
     * purchases/c.pdf, the recursion removes b.pdf, then a, then c.pdf, then purchases, and
     * returns true.
     */
    public static boolean deleteAllPurchaseDirectories(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteAllPurchaseDirectories(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return (dir.delete());
    }



    ///////////////////////////////////////
    // return text of the text file from asset folder
    ///////////////////////////////////////
    private String readLicenseFile()
    {
        // Reads the asset line by line and appends "\n" after every line, the last one included.
        // On an IOException it prints the trace and returns what was read so far, which may be
        // empty.
        String line = "";
        StringBuilder buf = new StringBuilder();
        InputStream is;
        try {
            is = getAssets().open("dau_agreement_eng.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                buf.append(line + "\n" );
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * Shows a dialog listing the entries of R.array.support_number_array. A tap sets
     * selectedSupportNumber and starts the call flow.
     */
    private void showUserGuideDialog(){





        ArrayAdapter<CharSequence> numbersAdapter = ArrayAdapter.createFromResource(this,
                R.array.support_number_array, android.R.layout.simple_list_item_1);

        View numbersDialogView ;


        androidx.appcompat.app.AlertDialog.Builder userGuideFormDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater userGuideDialogLayoutInflater = getLayoutInflater();

        numbersDialogView = userGuideDialogLayoutInflater.inflate(R.layout.user_guide_dialog, null);

        userGuideFormDialogBuilder.setView(numbersDialogView);

        ListView lstNumbers = numbersDialogView.findViewById(R.id.userGuideListView);
        TextView userguideTitle = numbersDialogView.findViewById(R.id.userguideTitle);

        // The title stays in Swahili on this English screen.
        userguideTitle.setText("Kwa msaada zaidi piga");


        lstNumbers.setAdapter(numbersAdapter);

        // Positions 0 and 1 map to numbers fixed in this switch, not to the array's text. Any
        // other position keeps the number chosen last, which is empty the first time, and
        // makePhoneCall still runs.
        lstNumbers.setOnItemClickListener((parent, view, position, id) -> {

            switch (position){

                case 0:

                    // Call support
                    selectedSupportNumber = "255700000001";


                    break;

                case 1: selectedSupportNumber = "255700000002";

                    break;

                default:

                    break;
            }
            makePhoneCall(this);
        });




        androidx.appcompat.app.AlertDialog guideDialogObject = userGuideFormDialogBuilder.create();
        guideDialogObject.setCancelable(true);
        guideDialogObject.show();

    }

    /**
     * Reads the file in the background, then builds the dialog in onPostExecute on the UI thread.
     */
    private class LoadLicense extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return readLicenseFile();
        }

        @Override
        protected void onPostExecute(String license) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsEN.this);
            builder.setTitle("License & Agreement");
            // The whole license is the dialog message. The empty TextView below is set as the
            // dialog's custom view.
            builder.setMessage(license);

            TextView textView = new TextView(SettingsEN.this);


            builder.setView(textView);
            // The Ok handler is empty, so pressing the button only closes the dialog.
            builder.setPositiveButton("Ok", (dialog, which) -> {

            });
            builder.show();
        }


    }

    /**
     * Asks for READ_PHONE_STATE and CALL_PHONE through TedPermission. The result goes to
     * permissionlistener, which reads selectedSupportNumber only at that point.
     */
    public void makePhoneCall(Context context) {

        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("Tafadhali iruhusu app, ili uweze kupiga simu bila kukopi namba ya simu\n" + "Please turn ON permissions\n" + "At [Setting] > [Permission]\n(Tafadhali ruhusu app iweze kupiga simu)")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                .check();
    }

    private PermissionListener permissionlistener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The stored number holds digits only, so "tel:+" supplies the plus sign in front of
            // it.
            intent.setData(Uri.parse("tel:+" +  selectedSupportNumber));
            // ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE is
            // checked first.
            startActivity(intent);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

            // This message is shown in Swahili whatever the app language.
            MUNMessage.message(SettingsEN.this ,"Iruhusu app ili uweze kupiga simu direct hapa");

        }
    };

}
