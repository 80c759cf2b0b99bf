/*
 * Lists document files found on external storage in a ListView, backed by a local database table
 * named device_stored_files_tb. Once storage permission is granted, rows already in the table are
 * shown; if there are none, a background task walks the storage tree for .pdf files, inserts each
 * new file keyed by an MD5 hash of its path, then reloads the list. Toolbar action views are
 * rebuilt in onPrepareOptionsMenu and routed to onClick. They open a format picker, either to
 * filter stored rows by one format or to rescan for several, reload preferred readings, or open
 * search. The picker fills selectedFormats and sets filterType, which the scan button and the
 * background task read later.
 */
package com.zendatro.egazeti.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.DTDeviceFilesAdapter;
import com.zendatro.egazeti.models.DeviceFileItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.Constants;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

//Activity which does the read/load operation of files from device on real time,
//and populates data into database, for later use.
public class LoadFilesFromDevice extends AppCompatActivity implements View.OnClickListener {
    ListView listView;
    /**
     * Rows currently behind the list. Each database query replaces it with a new list, except the
     * multi-format path of onPostExecute, which clears and refills it in place.
     */
    ArrayList<DeviceFileItem> dataFiles ;
    DTDeviceFilesAdapter dtDeviceFilesAdapter;
    /**
     * Restored in onCreate and saved in onPause; the scan starts from its parent directory, not
     * from the directory itself.
     */
    protected File currentDirectory;
    protected File topDirectory;
    protected SharedPreferences prefs;
    MUNDatabaseAdapter databaseAdapter;

    ImageView actionButtonSavedDocuments, actionButtonXrayScan,actionButtonUserPrefferrences,actionButtonSearch;
    AlertDialog scanMenuTypeDialog, waitingDialog;
    ProgressBar waitingProgressBar;
    TextView scanTitleView, waitingTitle;
    ImageView waitingImageView;
    /**
     * Static, so the last picker mode survives across instances of this activity within the
     * process. It is set by showScanTypeMenu and read when the scan button is clicked.
     */
    private static String filterType="";
    /**
     * Formats ticked in the picker. The list is created lazily and cleared each time the picker
     * opens. It is then read by onClick and by DTBackgroundOp, both in its background step and in
     * its UI-thread steps.
     */
    ArrayList<String> selectedFormats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_files);
        Toolbar toolbar = findViewById(R.id.app_bar_id);
        listView = findViewById(R.id.devListView);
        // getPreferences returns a preferences file private to this activity, so the saved
        // directory is not shared with other screens.
        prefs = getPreferences(MODE_PRIVATE);
        databaseAdapter = new MUNDatabaseAdapter(LoadFilesFromDevice.this);
        topDirectory = Environment.getExternalStorageDirectory();
        // Falls back to the external storage root when no directory has been saved yet.
        currentDirectory = new File(prefs.getString("currentDirectory",topDirectory.getAbsolutePath()));

        Objects.requireNonNull(getSupportActionBar()).setTitle("X-ray mode");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.mipmap.ic_launcher);
        // Nothing is loaded into the list until the permission callback fires, so the list stays
        // empty while access is pending.
        readStoragePermission(LoadFilesFromDevice.this);
    }

    private PermissionListener storageAccessPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            //get the data from the local database
            dataFiles = databaseAdapter.getInternalStoredFiles("userCurentPreferedReadings",
                    "userCurrentReadings","device_stored_files_tb");
            if(dataFiles.size()>0){
                //data exists in database, populate the same
                dtDeviceFilesAdapter = new DTDeviceFilesAdapter(getBaseContext(),dataFiles);
                listView.setAdapter(dtDeviceFilesAdapter);
                dtDeviceFilesAdapter.notifyDataSetChanged();
                // waitingDialog stays null unless a scan has already created it, hence the check.
                if(waitingDialog!=null){
                    waitingDialog.dismiss();
                }
            }else{
                //data does not exist in database, start the scan, and display it.
                new DTBackgroundOp(LoadFilesFromDevice.this)
                        .execute("scanByDefaultFormat");
            }
        }
        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // Asks again on denial, so the user is prompted repeatedly until access is granted.
            readStoragePermission(LoadFilesFromDevice.this);
        }
    };

    /**
     * Both branches request the same two storage permissions through the same listener.
     * MUNUtilites.iSwahiliLanguage only picks which denied-message text the library shows.
     */
    public void readStoragePermission(Context context) {
        if(MUNUtilites.iSwahiliLanguage(context)){
            TedPermission.create()
                    .setPermissionListener(storageAccessPermissionListener)
                    .setDeniedMessage("Tafadhali iruhusu app, ili kuonyesha Files zizopo katika simu yako"+"\n"+
                            "Please turn ON permissions\nAt [Setting] > [Permission]"+"\n"+
                            "(Tafadhali ruhusu app iweze kuonyesha files zilizopo katika simu)")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        }else{
            TedPermission.create()
                    .setPermissionListener(storageAccessPermissionListener)
                    .setDeniedMessage("Allow eGazeti"+"\n"+
                            "Please turn ON permissions\nAt [Setting] > [Permission]"+"\n"+
                            "(Allow the app to access local PDF files)")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        }
    }
    //remember the current directory for the next start
    @Override
    public void onPause() {
        super.onPause();
        // apply writes asynchronously, so onPause does not block on disk.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("currentDirectory", currentDirectory.getAbsolutePath());
        ed.apply();
    }
    /**
     * Builds a fresh picker dialog on each call. The selection string sets filterType, which later
     * decides what the scan button does; any string other than filterDocumentType falls back to
     * scan mode.
     */
    private void showScanTypeMenu(String selection, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadFilesFromDevice.this, R.style.CustomDialogTheme);
        final LayoutInflater inflater = getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.scan_selection_dialog, null);
        Button specificScanButton = convertView.findViewById(R.id.scan_button);
        scanTitleView = convertView.findViewById(R.id.scannTittle);
        specificScanButton.setOnClickListener(LoadFilesFromDevice.this);
        builder.setView(convertView);
        builder.setTitle("");
        switch (selection){
            case "filterDocumentType":
                filterType = "filterDocumentType";
                break;
            case "scanForFilesOnDevice":
                filterType = "scanForFilesOnDevice";
                break;
            default:
                filterType = "scanForFilesOnDevice";
                break;
        }
        // Reset so that ticks from an earlier opening of the picker do not carry over. The null
        // checked-items array below shows every box unticked, which keeps the list and the boxes
        // in step.
        if(selectedFormats==null){ selectedFormats = new ArrayList<>();
        }else{ selectedFormats.clear();}

        // which is the tapped index into SUPPORTED_FILE_FORMATS; unticking removes the entry only
        // if it is present.
        builder.setMultiChoiceItems(Constants.SUPPORTED_FILE_FORMATS, null, (dialog, which, isChecked) ->  {
                    if(isChecked){
                        selectedFormats.add(Constants.SUPPORTED_FILE_FORMATS[which]);
                    }else if(selectedFormats.contains(Constants.SUPPORTED_FILE_FORMATS[which])){
                        selectedFormats.remove(Constants.SUPPORTED_FILE_FORMATS[which]);
                    }
        });

        scanTitleView.setText(title);
        scanMenuTypeDialog = builder.create(); scanMenuTypeDialog.show();
        // Cancelable, so back or an outside tap closes the picker without choosing.
        scanMenuTypeDialog.setCancelable(true);
    }
    /**
     * The waiting dialog is not cancelable, so the user cannot close it during a scan;
     * onPostExecute dismisses it. waitingTitle is kept so progress updates can rewrite its text.
     */
    private void showWaitingDialog(Context context, String info){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.waiting_view, null);
        waitingTitle = convertView.findViewById(R.id.titleTextView);
        waitingImageView = convertView.findViewById(R.id.waitingImageView);
        waitingProgressBar = convertView.findViewById(R.id.infoProgressBar);
        builder.setView(convertView); builder.setTitle("");
        waitingTitle.setText(info);
        waitingDialog = builder.create(); waitingDialog.show();
        waitingDialog.setCancelable(false);
        waitingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    // Handles both the toolbar action views, wired in allowToolBarButtonsTohandleClicks, and the
    // scan button inside the picker, wired in showScanTypeMenu.
    switch (v.getId()){
        case R.id.action_rescan:
            showScanTypeMenu("scanForFilesOnDevice", "Chagua aina, kusoma file zilopo katika simu");
            break;
        case R.id.scan_button:
            // filterType was set when the picker opened, so the same scan button either filters
            // stored rows or starts a new scan.
            switch (filterType){
                case "filterDocumentType":
                    // Filter mode needs exactly one format: zero, or two or more, shows the same
                    // message and leaves the picker open. With one format, for example only .pdf
                    // ticked, the loop runs once and the list shows stored rows of that format; no
                    // scan happens.
                    if(!(selectedFormats.isEmpty())){
                        if(selectedFormats.size()<=1){
                            if(selectedFormats.size()==1){
                                if(scanMenuTypeDialog!=null){
                                    scanMenuTypeDialog.dismiss();
                                }
                                Iterator<String> iterator = selectedFormats.iterator();
                                while(iterator.hasNext()){
                                    dataFiles = databaseAdapter.getInternalStoredFiles("userSelectedFormat",
                                            iterator.next(),"device_stored_files_tb");
                                    dtDeviceFilesAdapter = new DTDeviceFilesAdapter(getBaseContext(),dataFiles);
                                    listView.setAdapter(dtDeviceFilesAdapter);
                                    dtDeviceFilesAdapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            MUNMessage.message(LoadFilesFromDevice.this,"Tafadhali chagua aina moja");
                        }
                    }else{
                        MUNMessage.message(LoadFilesFromDevice.this,"Tafadhali chagua aina moja");
                    }
                  break;
                default:
                    // Scan mode accepts one or more formats. The task walks storage for each
                    // format, and onPostExecute merges their rows into one list.
                    if(!(selectedFormats.isEmpty())){
                        new DTBackgroundOp(LoadFilesFromDevice.this)
                                .execute("userSelectionScanFormats");
                        if(scanMenuTypeDialog!=null){
                            scanMenuTypeDialog.dismiss();
                        }
                    }else{
                        MUNMessage.message(LoadFilesFromDevice.this,"Tafadhali chagua aina ya document ku-scan");
                    }
                    break;
            }
            break;
        case R.id.action_search:
            Intent fileOnDeviceSearchIntent  = new Intent(LoadFilesFromDevice.this, DeviceFileSearch.class);
            startActivity(fileOnDeviceSearchIntent);
            break;
        case R.id.action_preferences:
            // Reloads the same preferred-readings query used when permission is granted, without
            // scanning.
            dataFiles = databaseAdapter.getInternalStoredFiles("userCurentPreferedReadings",
                    "userCurrentReadings","device_stored_files_tb");
            dtDeviceFilesAdapter = new DTDeviceFilesAdapter(getBaseContext(),dataFiles);
            listView.setAdapter(dtDeviceFilesAdapter);
            dtDeviceFilesAdapter.notifyDataSetChanged();
            break;
        case R.id.action_all_saved:
            showScanTypeMenu("filterDocumentType", "Kuona, chagua aina ya document");
            break;
        }
    }

    /**
     * Runs the storage walk off the UI thread, with onPreExecute and onPostExecute opening and
     * closing the waiting dialog around it. The string argument picks either the default .pdf scan
     * or a scan of selectedFormats.
     */
    private class DTBackgroundOp extends AsyncTask<String, Integer, Void> {
        private Context context;
        Intent intent;
        public DTBackgroundOp(Context context){this.context = context;}

        @Override
        protected void onPreExecute() {
            runOnUiThread(()-> showWaitingDialog(context, "Subiri, Simgazeti ina scan vitabu..."));
        }

        @Override
        protected Void doInBackground(String... strings) {
            String input = strings[0];
            // The walk starts one level above the saved directory rather than at it.
            File scanRoot = LoadFilesFromDevice.this.currentDirectory.getParentFile();
            //the default scan looks for pdf files, any other input scans the user selected formats
            switch (input){
                case "scanByDefaultFormat":
                    walkdir(scanRoot,".pdf");
                    // Every entry's parent is the Downloads directory itself, so the loop walks
                    // Downloads once per entry. The hash check in walkdir keeps the repeated walks
                    // from adding duplicate rows.
                    File[] fileList = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).listFiles();
                    if(fileList!=null && fileList.length>0){
                        for(File file:fileList){
                            File dirCurrentFirst = file.getParentFile();
                            if(dirCurrentFirst!=null){
                                walkdir(dirCurrentFirst, ".pdf");
                            }
                        }
                    }
                    break;

                default:
                    // The whole tree is walked once per format, so two ticked formats mean two
                    // full walks.
                    for(String format:LoadFilesFromDevice.this.selectedFormats){
                        walkdir(scanRoot, format);
                    }
                    // As in the default case, each Downloads entry leads back to Downloads, so it
                    // is walked once for each entry and format pair; only new hashes are inserted.
                    for(String format:LoadFilesFromDevice.this.selectedFormats){
                        File[] fileList1 = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).listFiles();
                        if(fileList1!=null){
                            for(File file:fileList1){
                                File dirCurrentFile = file.getParentFile();
                                walkdir(dirCurrentFile,format);
                            }
                        }
                    }
                    break;
            }

            return null;
        }
        /**
         * Depth-first walk: subdirectories recurse, and files whose names end with format are
         * inserted unless a row with the same path hash already exists. A directory that cannot be
         * listed yields null and is skipped. The match is a plain, case-sensitive suffix test.
         */
        public void walkdir(File dir, String format) {
            File listFile[] = dir.listFiles();
            if (listFile != null) {
                int fileCounter=0;
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        walkdir(listFile[i],format);
                    } else {
                        if (listFile[i].getName().endsWith(format))
                        {   DeviceFileItem deviceFile = new DeviceFileItem();
                            String filePathName = listFile[i].getPath();
                            String name = listFile[i].getName();
                            // Drops the text after the last dot, so report.v2.pdf gives report.v2.
                            String fileName = name.substring(0,name.lastIndexOf("."));
                            // The hash is taken over the full path, so the same file at two paths
                            // makes two rows, and a moved file counts as new.
                            String hashFile = MUNUtilites.MD5_Hash(filePathName);
                            if(!databaseAdapter.checkIfItemExistsInTable("device_stored_files_tb",
                                    "file_hash",hashFile)){
                                //prepare data to SQLite Database
                                deviceFile.setPreference(false);
                                deviceFile.setFileName(fileName);
                                deviceFile.setDocumentType(format);
                                deviceFile.setFilePathName(filePathName);
                                deviceFile.setHash(hashFile);
                                //write data(file found) to database
                                databaseAdapter.populateInternalFiles(deviceFile, "device_stored_files_tb");
                            }
                        }
                    }
                    // The counter is local to each call and counts every entry, matched or not.
                    // The number shown therefore restarts at 1 in each directory; for example, the
                    // third entry of a subfolder shows 3.
                    publishProgress(++fileCounter);
                } } }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // This runs on the UI thread; waitingTitle is null if no waiting dialog has been
            // built.
            if(waitingTitle!=null){
                waitingTitle.setText(String.format("Tafadhali subiri,inatafuta: %d", values[0]));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            String defaultFormats = "allFormats";
            // selectedFormats is null or empty when the default scan was started from the
            // permission callback without the picker, so all stored formats are listed. Otherwise,
            // rows for each ticked format are appended into one list.
            if( (selectedFormats==null) || (selectedFormats.isEmpty())){
                dataFiles = databaseAdapter.getInternalStoredFiles("allBooksOnDevice",
                         defaultFormats,"device_stored_files_tb");
                listView = findViewById(R.id.devListView);
                dtDeviceFilesAdapter = new DTDeviceFilesAdapter(getBaseContext(),dataFiles);
                listView.setAdapter(dtDeviceFilesAdapter);
                dtDeviceFilesAdapter.notifyDataSetChanged();
            }else{
                if(selectedFormats.size()>0){
                    if(dataFiles.size()>0){
                        dataFiles.clear();
                    }
                    Iterator<String> iterator = selectedFormats.iterator();
                    while(iterator.hasNext()){
                      // Each query returns only rows of one format, so appending them in order
                      // groups the list by format, in tick order.
                      ArrayList<DeviceFileItem> dataFilters =  databaseAdapter.getInternalStoredFiles("userSelectedFormat",
                              iterator.next(),"device_stored_files_tb");
                 //despite of the selected format Arry length, and number of formats selected(one/more), same
                 //data input method will take place, under single variable data files
                        dataFiles.addAll(dataFilters);
                    }
                    listView = findViewById(R.id.devListView);
                    dtDeviceFilesAdapter = new DTDeviceFilesAdapter(getBaseContext(),dataFiles);
                    listView.setAdapter(dtDeviceFilesAdapter);
                    dtDeviceFilesAdapter.notifyDataSetChanged();
                 }
            }
        /*Dismiss waiting dialog when done with the background files scan operation.*/
            if(waitingDialog!=null){
                // Made cancelable again before dismissing, undoing the lock set in
                // showWaitingDialog.
                waitingDialog.setCancelable(true);
                waitingDialog.dismiss();
            }
        }
    }

    /**
     * Reads the first-view flag, defaulting to true, and sets it to false after its first read, so
     * later calls see false.
     */
    private void showUserTips() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoadFilesFromDevice.this);
        boolean isFirstUserView = sharedPreferences.getBoolean("firstTimeInXrayModeView", true);
        if (isFirstUserView) {
            sharedPreferences.edit().putBoolean("firstTimeInXrayModeView", false).apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reading_menu, menu);
        return true;
    }
    /*Rebuild the toolbar action buttons each time the menu is prepared*/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    // Clearing first stops items from piling up, since onCreateOptionsMenu already inflated the
    // same menu.
    menu.clear();
    getMenuInflater().inflate(R.menu.reading_menu, menu);
        // The indices assume reading_menu holds at least four items, in the order search,
        // preferences, saved, scan, each with an ImageView action view; otherwise the lookups or
        // casts fail.
        MenuItem xrayManualScan = menu.getItem(3) ;
        MenuItem savedItems = menu.getItem(2);
        MenuItem userPreferedItems = menu.getItem(1);
        MenuItem searchItems = menu.getItem(0);
        actionButtonXrayScan =  (ImageView) xrayManualScan.getActionView();
        actionButtonSearch = (ImageView) searchItems.getActionView();
        actionButtonSavedDocuments = (ImageView) savedItems.getActionView();
        actionButtonUserPrefferrences = (ImageView) userPreferedItems.getActionView();
        // Converts 8 dp to pixels; for example, density 2.0 gives 16 px of horizontal padding.
        int padding = (int)(8 * getResources().getDisplayMetrics().density);
        actionButtonSearch.setPadding(padding, 0, padding, 0);
        actionButtonSearch.setImageResource(android.R.drawable.ic_menu_search);
        actionButtonXrayScan.setPadding(padding, 0, padding, 0);
        actionButtonXrayScan.setImageResource(R.drawable.ic_doc_scanner_24);
        actionButtonSavedDocuments.setPadding(padding, 0, padding, 0);
        actionButtonSavedDocuments.setImageResource(R.drawable.ic_all_saved_24);
        actionButtonUserPrefferrences.setPadding(padding, 0, padding, 0);
        actionButtonUserPrefferrences.setImageResource(R.drawable.ic_preference_reading_24);
        // Listeners must be attached again because the action views are new after each inflate.
        allowToolBarButtonsTohandleClicks();
    return super.onPrepareOptionsMenu(menu);
    }

    //method connects with onClickListeners.
    private void allowToolBarButtonsTohandleClicks() {
        actionButtonSavedDocuments.setOnClickListener(LoadFilesFromDevice.this);
        actionButtonUserPrefferrences.setOnClickListener(LoadFilesFromDevice.this);
        actionButtonXrayScan.setOnClickListener(LoadFilesFromDevice.this);
        actionButtonSearch.setOnClickListener(LoadFilesFromDevice.this);
    }
}
