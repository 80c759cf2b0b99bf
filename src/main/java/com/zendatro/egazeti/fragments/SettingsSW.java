/*
 * Shows a settings screen built with the EasySettings library and turns taps on its items into
 * actions. onCreate builds the list of headers, basic items, a switch and a checkbox, inflates it
 * into the settings container and initializes it. A local broadcast named "dtSettingsNotification"
 * carries an int action type, which the receiver maps to opening another screen, a
 * delete-confirmation dialog, a license dialog or a support-number dialog. Deleting files and
 * reading the license run in AsyncTasks, and their results are shown from onPostExecute on the
 * main thread. A support call goes through a runtime permission check, and the chosen number
 * reaches the permission listener through a static field.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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

public class SettingsSW extends AppCompatActivity {

    private ArrayList<SettingsObject> mySettingsList;
    /**
     * Evaluated once, when the activity object is created, so later mounting or unmounting of
     * external storage is not seen by the delete task.
     */
    Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    private MUNDatabaseAdapter databaseAdapter;
    private File dir;
    /**
     * Static, so it outlives any single activity instance; the support dialog writes it and the
     * permission listener reads it when building the dial URI.
     */
    static String selectedSupportNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_settings_activity);
        databaseAdapter = new MUNDatabaseAdapter(this);

        // The keys identify each item, and the switch and checkbox are given true as their default
        // state.
        mySettingsList = EasySettings.createSettingsArray(


                new HeaderSettingsObject.Builder("Akaunti")
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_user_account",
                        "Taarifa binafsi")
                        .setSummary("Badilia au weka taarifa zako")
                        .setIcon(R.drawable.ic_user_account_24)
                        .addDivider()
                        .build(),



                new HeaderSettingsObject.Builder("Promosheni")
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_promo_code",
                        "Promo code")
                        .setSummary("Ingiza promo code")
                        .setIcon(R.drawable.ic_chat_bubble_outline_black_24dp)
                        .addDivider()
                        .build(),


                new HeaderSettingsObject.Builder("Lugha | Language")
                        .build(),

                new SwitchSettingsObject.Builder(
                        "settings_language_key",
                        "Language | Lugha",
                        true)
                        .setSummary("KISWAHILI")
                        .addDivider()
                        .build(),

                new HeaderSettingsObject.Builder("Taarifa | Notification")
                        .build(),

                new CheckBoxSettingsObject.Builder(
                        "SETTINGS_KEY_CHECKBOX",
                        "Pata taarifa",
                        true)
                        .setOffText("hapana")
                        .setOnText("ndiyo")
                        .setSummary("Ruhusu ili uweze kupata taarifa mbalimbali")
                        .setIcon(R.drawable.ic_notifications_black_24dp)
                        .addDivider()
                        .build(),


                new HeaderSettingsObject.Builder("Manunuzi")
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_key_purchase_history",
                        "Historia")
                        .setSummary("Angalia historia ya manunuzi")
                        .setIcon(R.drawable.ic_cart_24)
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_key_delete_old_publications",
                        "Futa machapisho")
                        .setSummary("Futa machapisho yaliyopo kwenye simu yako")
                        .setIcon(R.drawable.ic_delete_24)
                        .addDivider()
                        .build(),

                new HeaderSettingsObject.Builder("Msaada na mawasailiano")
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_key_help",
                        "Msaada zaidi")
                        .setSummary("Wasiliana nasi")
                        .setIcon(R.drawable.ic_help_24_filled)
                        .addDivider()
                        .build(),

                new HeaderSettingsObject.Builder("Faragha | Privacy")
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_key_privacy",
                        "Faragha")
                        .setSummary("Faragha zako")
                        .setIcon(R.drawable.ic_privacy_24)
                        .build(),



                new BasicSettingsObject.Builder(
                        "settings_key_terms_and_conditions",
                        "Vigezo na masharti")
                        .setSummary("Vigezo na masharti ya eGazeti")
                        .setIcon(R.drawable.ic_terms_24)
                        .addDivider()
                        .build(),


                new HeaderSettingsObject.Builder("Kuhusu")
                        .build(),

                new BasicSettingsObject.Builder(
                        "settings_key_about",
                        "Kuhusu eGazeti")
                        .setSummary("Kuhusu sisi")
                        .setIcon(R.drawable.ic_about_us_24)
                        .addDivider()
                        .build(),


                new BasicSettingsObject.Builder(
                        "SETTINGS_KEY_BASIC",
                        " ")
                        .setSummary(" ")
                        .addDivider()
                        .build()

        );

        //find the layout where we're inflating the items, and inflate them:
        final LinearLayout parentContainer = findViewById(R.id.settingsContainer);
        // The same list object is inflated first and then initialized, so both calls work on
        // identical items.
        EasySettings.inflateSettingsLayout(this, parentContainer, mySettingsList);

        //initialize the settings according to the given list:
        EasySettings.initializeSettings(this, mySettingsList);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listening starts at each resume; unregistering happens in onDestroy, and the receiver
        // also detaches and reattaches itself around every action it handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsActionTracker, new IntentFilter("dtSettingsNotification"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(settingsActionTracker);

    }



    /**
     * Handles one action per broadcast; an action type that matches no case only triggers the
     * detach and reattach.
     */
    private BroadcastReceiver settingsActionTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra yields 0.
            int notificationSettingsAction = intent.getIntExtra("dtSettingsActionType", 0);
            // Detached while the action runs, so broadcasts sent during handling are not delivered
            // to it.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(settingsActionTracker);


            switch (notificationSettingsAction){

                case MSConstants.USER_ACCOUNT_VIEW:
                    startActivity(new Intent(context, UserProfileActivity.class));
                    break;

                case MSConstants.PURCHASE_HISTORY_VIEW:
                    Intent gotoDownloadScreen = new Intent(context, DownloadsActivity.class);
                    gotoDownloadScreen.putExtra("fromWhichScreen", "dt_other_screens" );
                    startActivity(gotoDownloadScreen);
                    break;

                case MSConstants.DELETE_OLD_CONTENTS_VIEW:
                    deleteAllContents();
                    break;

                case MSConstants.HELP_AND_SUPPORT_VIEW:
                    showUserGuideDialog();
                    break;


                // The privacy and terms cases both show the same bundled agreement text.
                case MSConstants.PRIVACY_POLICY_VIEW:
                    new LoadLicense().execute();
                    break;

                case MSConstants.TERMS_AND_CONDITION:
                    new LoadLicense().execute();
                    break;

                case MSConstants.PROMO_CODE_VIEW:
                    startActivity(new Intent(context, PromoCodeActivity.class));
                    break;

                case MSConstants.ABOUT_US_VIEW:
                    startActivity(new Intent(context, About.class));
                    break;
            }

            // Reattaching here keeps the receiver listening for later taps after each handled
            // action.
            LocalBroadcastManager.getInstance(context).registerReceiver(settingsActionTracker, new IntentFilter("dtSettingsNotification"));

        }
    };




    /**
     * Asks for confirmation in Swahili or English, depending on the app's language check, before
     * starting the background deletion.
     */
    private void deleteAllContents(){
        String dialogTitle, noButton, yesButton;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (MUNUtilites.iSwahiliLanguage(this)){
            dialogTitle = "Futa machapisho yote, uliyopakua?";
            noButton = "Acha";
            yesButton = "Futa";
        }else {
            dialogTitle = "Are you sure, you want to DELETE ALL CACHED PUBLICATIONS?";
            noButton = "Cancel";
            yesButton = "Delete";
        }


        builder.setTitle(dialogTitle);
        // Non-cancelable, so the user must pick a button; only the positive button starts
        // DeleteAllItemsAsync, and the negative one just closes the dialog.
        builder.setCancelable(false).setPositiveButton(yesButton, (dialog, which) -> {
            new DeleteAllItemsAsync().execute();

        }).setNegativeButton(noButton, (dialog, which) -> dialog.cancel());
        builder.create().show();

    }


    /**
     * Deletes a directory tree depth-first: files are deleted directly, subdirectories
     * recursively, and then the path itself. For a folder holding one file and one subfolder with
     * one file, the inner file goes first, then the subfolder, then the outer file's turn comes in
     * loop order, and finally the folder.
     */
    public static boolean deleteAllPurchaseDirectories(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            // listFiles returns null for a path that is not a directory or cannot be listed; such
            // a path returns true here without being deleted.
            if (files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteAllPurchaseDirectories(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        // Only this final delete decides the result; a directory that still has entries cannot be
        // deleted, so false here means some nested delete did not succeed. A path that does not
        // exist also gives false.
        return(path.delete());
    }

    /**
     * Removes the downloaded purchase files and their database records off the main thread, then
     * confirms on the main thread.
     */
    private class DeleteAllItemsAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Both the files and the database records are removed only when external storage was
            // mounted; otherwise nothing is deleted.
            if (isSDPresent) {
                // The purchases live in a folder under the app-specific external files directory;
                // the path is also stored in the dir field.
                dir = new File(getExternalFilesDir(null) + "/dau_reader_purchases/");
                deleteAllPurchaseDirectories(dir);

                databaseAdapter.deleteAllPurchases();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Only when doInBackground deleted them.
            if (isSDPresent) {
                MUNMessage.message(getBaseContext(), "Machapisho, yamefutwa");
            }

        }
    }


    /**
     * Reads the bundled agreement on a background thread and shows it in a dialog once reading
     * finishes.
     */
    private class LoadLicense extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            return readLicenseFile();
        }


        @Override
        protected void onPostExecute(String license) {


            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsSW.this);
            builder.setTitle("License & Agreement");
            builder.setMessage(license);
            // An empty TextView is placed below the message as the dialog's custom view.
            builder.setView(new TextView(SettingsSW.this));
            // The listener does nothing itself; the dialog closes because a button was pressed.
            builder.setPositiveButton("Ok",
                    (dialog, which) -> {
                    });


            builder.show();

        }
    }




    /**
     * Reads the whole agreement asset into one string, adding a newline after every line.
     */
    private String readLicenseFile(){
        String response = "";
        try (InputStream is = getAssets().open("dau_agreement_eng.txt")) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // For an asset with lines "a" and "b", the loop yields "a\nb\n".
            while ((line = reader.readLine()) != null) {
                response += line + "\n";
            }



        } catch (IOException e) {
            // On a read error the text gathered so far is returned, which is empty if opening the
            // asset failed.
            e.printStackTrace();
        }


        return response;
    }



    /**
     * Dials the selected support number once the call permissions are granted, or shows a Swahili
     * hint if they are denied.
     */
    private PermissionListener permissionlistener = new PermissionListener() {
        @Override public void onPermissionGranted() {

            Intent call = new Intent(Intent.ACTION_CALL);
            // The stored digits get a leading plus, so a stored value of "X" becomes "tel:+X".
            call.setData(Uri.parse("tel:+" + selectedSupportNumber));
            startActivity(call);

        }

        @Override public void onPermissionDenied(List<String> deniedPermissions) {
            MUNMessage.message(SettingsSW.this,
                    "Iruhusu app ili uweze kupiga simu direct hapa");
        }


    };


    /**
     * Shows a dialog listing the support numbers from the resource array; tapping a row stores the
     * matching number and starts the permission check for calling it.
     */
    private void showUserGuideDialog(){

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.support_number_array, android.R.layout.simple_list_item_1);



        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                this);

        LayoutInflater inflater = getLayoutInflater();

        final View view = inflater.inflate(R.layout.user_guide_dialog, null);
        builder.setView(view);
        final ListView listView = view
                .findViewById(R.id.userGuideListView);
        TextView userguideTitle = view.findViewById(R.id.userguideTitle);
        userguideTitle.setText("Kwa msaada zaidi piga");

        listView.setAdapter(adapter);



        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Only rows 0 and 1 set a number; any other row keeps whatever value the static field
            // already holds, which starts as an empty string.
            switch (position){
                case 0:
                    selectedSupportNumber = "255700000001";
                    break;

                case 1:
                    selectedSupportNumber = "255700000002";
                    break;
            }

            // The dialog stays open while the permission request and the call proceed.
            SettingsSW.this.makePhoneCall(SettingsSW.this);


        });








        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();



    }




    /**
     *  make phone call
     * **/

    public void makePhoneCall(Context mContext) {

        // TedPermission asks for both phone permissions and reports the outcome to
        // permissionlistener; when they are denied, the denied message explains how to enable them
        // in Settings.
        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(
                        "Tafadhali iruhusu app, ili uweze kupiga simu bila kukopi namba ya simu" + "\n" +
                                "Please turn ON permissions\n" +
                                "At [Setting] > [Permission]\n" +
                                "(Tafadhali ruhusu app iweze kupiga simu)")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                .check();

    }



}
