/*
 * Lists stored device files. Tapping a name or its metadata opens the file in DauPdfReader, and a
 * checkbox marks the file as a preference. checkBoxState keeps one checked flag per row, sized
 * from the list when the adapter is built. Each checkbox change updates that flag and the file
 * object, then writes 1 or 0 to the file's row in "device_stored_files_tb".
 */
package com.zendatro.egazeti.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.DauPdfReader;
import com.zendatro.egazeti.models.DeviceFileItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.io.File;
import java.util.ArrayList;

public class DTDeviceFilesAdapter extends BaseAdapter {

    /**
     * Static, so every new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    Context context;
    private ArrayList<DeviceFileItem> files;

    private MUNDatabaseAdapter munDatabaseAdapter;

    boolean[] checkBoxState;

    /* ********** CONSTRUCTOR ********** */
    public DTDeviceFilesAdapter(Context context, ArrayList<DeviceFileItem> files) {
        this.context = context;
        this.files = files;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        munDatabaseAdapter = new MUNDatabaseAdapter(context);

        checkBoxState = new boolean[files.size()];
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the DeviceFileItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh holder on each call, used only to group this call's view lookups.
        Holder holder = new Holder();
        final DeviceFileItem file = files.get(i);
        View row = view;

        if (row == null) {
            row = inflater.inflate(R.layout.publication_list_row, null);
        }

        holder.fileName = row.findViewById(R.id.name_of_the_file);
        holder.fileMetaDataInfo = row.findViewById(R.id.meta_data);
        holder.checkBox = row.findViewById(R.id.checkBox);

        holder.fileName.setText(file.getFileName());

        holder.fileName.setOnClickListener(clickedView -> {
            openClickedDocument(context, file); // Open document
        });
        holder.fileMetaDataInfo.setOnClickListener(clickedView -> {
            openClickedDocument(context, file); // Open document
        });

        // checkBox
        holder.checkBox.setChecked(checkBoxState[i]);

        // If list has only 1 item
        if (checkBoxState.length == 1) {
            holder.checkBox.setChecked(true);
            // Update status of selected pref to 1 if selected
            munDatabaseAdapter.updateSelectedDocumentPreferenceOnRow(file.getPreferenceId(), 1, "device_stored_files_tb");
        }

        // show the preference if file has one
        if (file.isPreference()) {
            holder.checkBox.setChecked(true);
        }

        holder.checkBox.setOnClickListener(v -> {

            // The click listener runs after the box toggles, so isChecked is the new state the
            // user chose.
            if (((CheckBox) v).isChecked()) {
                checkBoxState[i] = true;
                MUNMessage.message(context, "Umependelea file:\n" + file.getFileName());

                // Update status of selected pref to 1 if selected
                file.setPreference(true);

                munDatabaseAdapter.updateSelectedDocumentPreferenceOnRow(file.getPreferenceId(), 1, "device_stored_files_tb");
            } else {
                checkBoxState[i] = false;

                file.setPreference(false);

                munDatabaseAdapter.updateSelectedDocumentPreferenceOnRow(file.getPreferenceId(), 0, "device_stored_files_tb");
            }
        });

        return row;
    }

    public class Holder {
        TextView fileName;
        TextView fileMetaDataInfo;
        CheckBox checkBox;
    }

    // Open document function
    private void openClickedDocument(Context context, DeviceFileItem file) {
        // Get the file and put it into a URI
        Uri uri = Uri.fromFile(new File(file.getFilePathName()));

        MUNUtilites.configurePublicationLanguage(context, "english");

        MUNUtilites.setPublicationCategory(context, "xrayModeCategory"); // used for toolbar title

        // Start the pdf Reader activity
        Intent intent = new Intent(context, DauPdfReader.class);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may not be an Activity. CLEAR_TOP reuses an existing
        // reader instance on the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sourceAvtivityName", "fromXrayMode");
        intent.setData(uri);
        context.startActivity(intent);
    }
}
