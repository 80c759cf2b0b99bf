/*
 * Opens or checks purchased files kept under the app's external files directory at
 * dau_reader_purchases/<category>/<fileName>. Both methods build the same path, so a file the
 * check finds is the one the loader opens.
 */
package com.zendatro.egazeti.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zendatro.egazeti.activities.DauPdfReader;

import java.io.File;

public class MunLoader {
    Activity activity;

    public MunLoader(Activity activity){
        this.activity = activity;
    }

    public void loadPurchasedItem(String fileName,String itemCategory){
        File file;
        // When the directory or the file is missing, the method returns without doing anything or
        // telling the user.
        File purchasesDir = new File (activity.getExternalFilesDir(null) + "/dau_reader_purchases/" + itemCategory);
        if (!purchasesDir.exists()) {
        }
        else {

            file = new File(purchasesDir,fileName);
            if (!file.exists()) {
            } else {
                Uri intentUri = Uri.fromFile(new File(file.getAbsolutePath()));
                Intent intent = new Intent(activity, DauPdfReader.class);
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the start below uses the application context, not an
                // Activity. CLEAR_TOP closes any activities above an existing reader in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("sourceAvtivityName","dtFromOtherActivities");
                intent.setData(intentUri);
                try {
                    activity.getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "NO Pdf Viewer", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean checkIfItemExistsInPurchasedItemsDirectory(String fileName,String itemCategory) {
        boolean exists=false;

        File file;

        File purchasesDir = new File(activity.getExternalFilesDir(null) + "/dau_reader_purchases/" + itemCategory);

        if (purchasesDir.exists()){
            try {
                file = new File(purchasesDir,fileName);
                // True only when both the category directory and the file exist.
                if (file.exists()) {
                   exists = true;

                }
            }catch (NullPointerException ignored){

            }
        }
        return exists;

    }
}
