/*
 * Lists publications for one of three screens, chosen by the "fromWhichScreen" extra: special
 * reports, instascoop, or by default the user's downloads, which alone get swipe menu options.
 * Tapping a row stores its language, provider and category through MUNUtilites. Special reports
 * then open PublicationDetails, while other rows open the matching PDF in
 * dau_reader_purchases/newspapers/ under the app's external files directory. Swipe option 0 opens
 * a download. Option 1 asks for confirmation, deletes the file and then its database row, and
 * restarts the activity to reload the list.
 */
package com.zendatro.egazeti.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.PublicationPurchaseOrSpecialReportAdapter;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNTableSwipeOptions;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class DownloadsActivity extends AppCompatActivity {

    AdView mAdView;
    MUNDatabaseAdapter databaseAdapter;

    Toolbar toolbar;

    PublicationPurchaseOrSpecialReportAdapter publicationDetailsAdapter;
    List<CategoryItem> data = null;
    /**
     * Starts as an empty string, so with no extras the switch falls to the downloads case.
     */
    String fromWhichScreen = "";
     SwipeMenuListView listView;
    private static final String USER_DOWNLOADS_TABLE_NAME = "downloads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_saved_news);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.drawable.egazeti_logo_2);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        databaseAdapter = new MUNDatabaseAdapter(this);
        listView = findViewById(R.id.user_downloads_list_view);


        if (null != bundle) {
            fromWhichScreen = bundle.getString("fromWhichScreen");
        }

        // Picks the data source once per creation; the restart after a delete re-runs this with
        // the same intent and extras.
        switch (fromWhichScreen){
            case "specialReportMainScreen":
                // Each named screen reads its own table through getListOfPublications with the
                // fixed arguments shown, and no swipe menu is set for it.
                data = databaseAdapter.getListOfPublications("special_report", "2733","dt_other_screens");
                break;
            case "instascoopMainScreen":
                data = databaseAdapter.getListOfPublications("instascoop_tb", "26648","dt_other_screens");
                break;
            // Only the downloads list gets a menu creator, so the swipe options handled in
            // handleUserSwipes exist only here.
            default:
                data = databaseAdapter.getUserDownloads(USER_DOWNLOADS_TABLE_NAME);
                // create a MenuCreator
                SwipeMenuCreator creator = MUNTableSwipeOptions.createMenuOptions(this);
                // set creator
                listView.setMenuCreator(creator);
        }


        // The adapter and the click listeners share the same data list, so the row indexes used in
        // the listeners refer to it.
        publicationDetailsAdapter = new PublicationPurchaseOrSpecialReportAdapter(getBaseContext(), data);
        publicationDetailsAdapter.notifyDataSetChanged();
        listView.setAdapter(publicationDetailsAdapter);

        handleUserSwipes(listView);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Indexes data with the row id rather than the position, so the adapter's ids must
            // match list positions.
            CategoryItem categoryItem = data.get((int) id);
            try {
                MUNUtilites.configurePublicationLanguage(this, categoryItem.getLanguage());

                MUNUtilites.configureClickedPublication(this, categoryItem.getProviderId());

                MUNUtilites.setPublicationCategory(this, categoryItem.getPublicationCategory());
            } catch (NullPointerException npe){
                npe.printStackTrace();
            }
            // Special-report rows pass the whole item to PublicationDetails; every other screen
            // goes straight to opening the downloaded file.
            if ("specialReportMainScreen".equals(fromWhichScreen)) {
                Intent intent = new Intent(this, PublicationDetails.class);
                intent.putExtra("publicationData", categoryItem);
                startActivity(intent);
            } else {
                processSelections(categoryItem);
            }
        });

    }

    /**
     * Opens a file named pdf_file_title inside the external files directory at
     * dau_reader_purchases/ plus filePath. For example, filePath "newspapers/" looks in
     * .../dau_reader_purchases/newspapers/. If the folder or file is missing, nothing happens and
     * no message is shown.
     */
    private void showClickedItem(String pdf_file_title, String filePath) {
        File myDir = new File(getExternalFilesDir(null) + "/dau_reader_purchases/" + filePath);
        if (myDir.exists()) {
            File files = new File(myDir, pdf_file_title);
            if (files.exists()) {

                Uri path = Uri.fromFile(new File(files.getAbsolutePath()));

                Intent intent = new Intent(this, DauPdfReader.class);
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the reader is started from the application context
                // below, not from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("sourceAvtivityName", "dtFromOtherActivities");
                intent.setData(path);

                try {
                    this.getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if(MUNUtilites.iSwahiliLanguage(this)){
                        MUNMessage.message(this,"Kuna tatizo hili file halifunguki");
                    } else {
                        MUNMessage.message(this, "This document can't be opened, Delete it and retry!");
                    }
                }
            }
        }
    }

    /**
     * Every non-special-report selection is looked up under newspapers/ by the publication name,
     * which serves as the file name.
     */
    private void processSelections(CategoryItem categoryItem) {
        showClickedItem(categoryItem.getPublicationName(), "newspapers/");
    }

    /**
     * Handles swipe menu taps by index: 0 opens the row's file, 1 confirms and deletes it; other
     * indexes do nothing.
     */
    private void handleUserSwipes(SwipeMenuListView listView) {


        listView.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                case 0:
                    CategoryItem item = data.get(position);
                    String publicationName = item.getPublicationName();
                    // Reads the stored meta_data for the row whose pdf_content_file_name equals
                    // the publication name and sets it on the item before opening.
                    String metaData = databaseAdapter.munFindItemInTable(USER_DOWNLOADS_TABLE_NAME, "pdf_content_file_name", publicationName, "meta_data");
                    item.setPublicationName(publicationName);
                    item.setMetaData(metaData);
                    processSelections(item);
                    break;

                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String alertDialogMessage;
                    String alertDialogPositive;
                    String alertDialogNegative;
                    if(MUNUtilites.iSwahiliLanguage(this)) {
                        alertDialogMessage = "Je unataka kufuta?";
                        alertDialogPositive = "Futa";
                        alertDialogNegative = "Acha";
                    } else {
                        alertDialogPositive = "Delete";
                        alertDialogMessage = "Delete this item?";
                        alertDialogNegative = "Cancel";
                        }
                    builder.setTitle(alertDialogMessage);
                    // setCancelable(false) means the dialog can be closed only by its two buttons,
                    // so a back press cannot dismiss it halfway.
                    builder.setCancelable(false)
                            .setPositiveButton(alertDialogPositive, (dialog, id) -> {
                                // Reads the name again when Delete is pressed and uses it to look
                                // up the item_id and category_type stored in the downloads table.
                                String itemName = data.get(position).getPublicationName();
                                String itemId = databaseAdapter.munFindItemInTable(USER_DOWNLOADS_TABLE_NAME, "pdf_content_file_name", itemName,
                                        "item_id");
                                String itemType = databaseAdapter.munFindItemInTable(USER_DOWNLOADS_TABLE_NAME, "pdf_content_file_name", itemName,
                                        "category_type");
                                deleteItem(itemName, itemType, itemId);
                                // Finishing and restarting with the same intent rebuilds the list
                                // from the database, so the deleted row no longer shows.
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            })
                            .setNegativeButton(alertDialogNegative, (dialog, id) -> dialog.cancel());

                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                    break;

            }
            return false;
        });
    }

    /**
     * Returns true only when the file was removed from disk. A null name or type deletes nothing.
     * The database row is removed only after the file is deleted, so a file that fails to delete
     * keeps its row.
     */
    private boolean deleteItem(String pdfFilePath, String itemType, String itemId) {
        boolean isDeleted = false;
        if (pdfFilePath != null && itemType != null) {
            isDeleted = deleteFromLocalDirectory(pdfFilePath, "newspapers/");
            if (isDeleted) {
                deleteFileFromDB(pdfFilePath, itemId);
            }
        }
        return isDeleted;
    }

    /**
     * Uses the same folder layout as showClickedItem; returns false when the folder or file is
     * missing or File.delete fails.
     */
    private boolean deleteFromLocalDirectory(String pdfFilePath, String filePath) {
        File myDir = new File(getExternalFilesDir(null) + "/dau_reader_purchases/" + filePath);
        if (myDir.exists()) {
            File files = new File(myDir, pdfFilePath);
            if (files.exists()) {
                if (files.delete()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes the file name together with the item_id looked up from the downloads table to
     * deletePurchasedItem.
     */
    private void deleteFileFromDB(String pdfFilePath, String itemId) {
        databaseAdapter.deletePurchasedItem(pdfFilePath, itemId);
    }
}
