/*
 * Searches files recorded in device_stored_files_tb. The titles are loaded once into a filtering
 * adapter whose list stays hidden until the user types, and each text change runs the adapter's
 * filter. Tapping a result updates that row's preference, opens its path in DauPdfReader and hides
 * the keyboard, which is forced open when the screen starts.
 */
package com.zendatro.egazeti.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.DTDeviceFileSearchAdapter;
import com.zendatro.egazeti.models.DeviceFileItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.io.File;
import java.util.ArrayList;

public class DeviceFileSearch extends AppCompatActivity {

    EditText inputSearch;
    private DTDeviceFileSearchAdapter searchableAdapter;
    private ListView lv;
    ArrayList<DeviceFileItem> fileItems;
    Bundle bundle;

    MUNDatabaseAdapter databaseAdapter;
    InputMethodManager imm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar mToolBar = findViewById(R.id.sim_gazeti_search_toolbar); //Toolbar
        setSupportActionBar(mToolBar);
        EditText inputSearchEditText = findViewById(R.id.inputSearch);
        inputSearchEditText.requestFocus();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the focused search field can take input at once; the item
        // click listener below hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        lv = findViewById(R.id.list_view);
        inputSearch = findViewById(R.id.inputSearch);
        databaseAdapter = new MUNDatabaseAdapter(this);
        // Reads every title from the table once; later filtering works on this list in memory, so
        // files added while the screen is open do not appear.
        fileItems = databaseAdapter.getFileTitlesFromTable("device_stored_files_tb");
        //--------- Initialize SearchListAdapter -------------------
        searchableAdapter = new DTDeviceFileSearchAdapter(this, fileItems);
        lv.setAdapter(searchableAdapter);
        // Hidden at start so an empty query shows no results until the user types.
        lv.setVisibility(View.GONE);

        bundle = new Bundle();

        lv.setOnItemClickListener((parent, view, position, id) -> {
            DeviceFileItem mItem = (DeviceFileItem) lv.getItemAtPosition(position);
            if (null != mItem) {
                // Writes 1 as the preference for the chosen row in device_stored_files_tb before
                // the file is opened; a null item skips both steps but still hides the keyboard.
                databaseAdapter.updateSelectedDocumentPreferenceOnRow(mItem.getPreferenceId(), 1, "device_stored_files_tb");
                openSearchedFile(mItem.getFilePathName());
            }
            imm.hideSoftInputFromWindow(inputSearchEditText.getWindowToken(), 0);
        });

        /**
         * Enabling Search Filter
         * */
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                //set visibility of the listview as Visible
                lv.setVisibility(View.VISIBLE);
                // Filtering runs through the adapter's Filter, so results may arrive after this
                // returns; the list is shown first so the results are visible.
                searchableAdapter.getFilter().filter(cs);

            }

            // Each edit hides the list first and onTextChanged shows it again, so it stays visible
            // only while an edit goes through.
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                // bu pia iweke visibility ya listview kuwa sawa na GONE
                lv.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Clearing the field hides the list, so the full unfiltered list is never left on
                // screen.
                if (TextUtils.isEmpty(inputSearch.getText().toString())) {
                    lv.setVisibility(View.GONE);
                }

            }
        });
    }
    /**
     * Opens a local path in DauPdfReader as a file Uri after setting the language to "english" and
     * the category to "xrayModeCategory". NEW_TASK with CLEAR_TOP reuses an open reader and clears
     * the activities above it.
     */
    private void openSearchedFile(String fileToOpen) {

        Uri uri = Uri.fromFile(new File(fileToOpen));
        Intent intent = new Intent(this, DauPdfReader.class);
        MUNUtilites.configurePublicationLanguage(this, "english");
        MUNUtilites.setPublicationCategory(this, "xrayModeCategory");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sourceAvtivityName", "fromXrayMode");
        intent.setData(uri);
        startActivity(intent);
    }

}
