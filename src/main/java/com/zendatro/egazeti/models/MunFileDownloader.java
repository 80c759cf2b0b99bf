/*
 * Downloads a publication file over HTTPS on a background thread into a
 * dau_reader_purchases/newspapers folder, broadcasts its progress locally, and on success records
 * the purchase in the database. Callers get an instance from getSharedFileDownloader and run it
 * with two URL strings: the second is downloaded and the first is only passed through to
 * onPostExecute. Listeners receive "downloadProgressDialogNotification" intents whose status moves
 * from showDownloadProgress through downloadIsOnProgress to Finished, or to cancelled. The cancel
 * path, the failure path and the CorruptedFileInterface callback all delete the file named after
 * the item.
 */
package com.zendatro.egazeti.models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.artifex.mupdf.interfaces.CorruptedFileInterface;
import com.zendatro.egazeti.activities.DauPdfReader;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tasks performed:
 *  -Download the publication file into the app's storage.
 *  -Report the download progress through local broadcasts.
 *  -When the download finishes, save the file information in the db.
 */

public class MunFileDownloader extends AsyncTask<String, Integer, String> implements CorruptedFileInterface {

    private CategoryItem categoryItem;
    private MUNDatabaseAdapter databaseAdapter;
    /**
     * Replaced on every getSharedFileDownloader call, so it points only at the latest instance.
     */
    private static MunFileDownloader sharedFileDownloader;
    /**
     * Public, and never set to true in this class; writeFileToDirectory clears it whenever the
     * download fails.
     */
    public boolean sampleDownloadFlag = false;
    /**
     * Set on the background thread by writeFileToDirectory and read in onPostExecute to choose
     * between cleanup and saving.
     */
    private boolean downloadFailed = false;
    private String tableName;
    Context context;


    private MunFileDownloader(Context context, CategoryItem item, String tableName) {
        this.context = context;
        this.categoryItem = item;
        this.tableName = tableName;
        databaseAdapter = new MUNDatabaseAdapter(context);
    }

    /**
     * Builds a new task on each call. An AsyncTask can be executed only once, so each download
     * needs its own instance.
     */
    public static MunFileDownloader getSharedFileDownloader(Context context, CategoryItem item, String tableName){
        sharedFileDownloader = new MunFileDownloader(context, item, tableName);
        return sharedFileDownloader;
    }


    /**
     * Streams sUrl[0] into dau_reader_purchases/<publicationType>/<publication name>. IO errors
     * are logged, clear sampleDownloadFlag and set downloadFailed instead of propagating.
     */
    private void writeFileToDirectory(String publicationType, String... sUrl) {
            HttpsURLConnection connection;
            OutputStream output = null;
            InputStream input;
            String publicationName = categoryItem.getPublicationName();

        try {

            //Create an URL Object from the url  and open the connection
            URL url = new URL(sUrl[0]);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            // getContentLength returns -1 when the server sends no length, and in that case no
            // percentage updates are published below.
            int fileSize = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream(), 8192);

            //Create the directory
            File filesLocationToSave = getFileLocationToBeSaved(context, publicationType);

            //If the directory does not exist then create one
            if (!filesLocationToSave.exists()) {
                // mkdirs also creates missing parent folders. Its result is not checked, so a
                // failure only shows up as an exception when the file is opened for writing.
                filesLocationToSave.mkdirs();
            }

            //Create the file and the document as well. The file will be saved to newspaper directory
            File fileToWrite = new File(filesLocationToSave, publicationName);

            //If document oes not exist create one
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }

            //Write the file to the directory
            try{
                output = new FileOutputStream(fileToWrite);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data) ) != -1) {
                    // Cancellation stops the loop but leaves the bytes already read in the file;
                    // onCancelled then removes that file.
                    if (isCancelled()) {
                        input.close();
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileSize > 0) {
                        // Example: with a 200000-byte file and 50000 bytes read, this publishes
                        // 25. total is a long, so total * 100 does not overflow for large files.
                        publishProgress((int) (total * 100 / fileSize));
                    }
                    output.write(data, 0, count);
                }


                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            }catch(FileNotFoundException e){
                Log.e("Ex==", ""+e.toString());
                sampleDownloadFlag = false;
                downloadFailed = true;
            } finally {
                if (output != null) {
                    output.close();
                }
            }

        } catch (IOException e) {
            Log.e("Ex==", ""+e.toString());
            sampleDownloadFlag = false;
            downloadFailed = true;
        }
    }


    /**
     * Prefers the app's external files folder when storage is mounted. It falls back to internal
     * files storage when storage is not mounted or when getExternalFilesDir returns null. Either
     * way the result is <base>/dau_reader_purchases/<publicationType>.
     */
    private File getFileLocationToBeSaved(Context context, String publicationType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File filesLocationToBeSaved = null;
            filesLocationToBeSaved = context.getExternalFilesDir(null);
            if (filesLocationToBeSaved == null) {
                //resort to using internal storage instead.
                String path = context.getFilesDir().getAbsolutePath();
                return new File(path + "/dau_reader_purchases/" + publicationType);
            }
            String path = filesLocationToBeSaved.getAbsolutePath();
            return new File(path + "/dau_reader_purchases/" + publicationType);
        } else {
            String path = context.getFilesDir().getAbsolutePath();
            return new File(path + "/dau_reader_purchases/" + publicationType);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so listeners show the progress dialog at
        // 0 before any bytes arrive.
        sendDownloadAction("showDownloadProgress", 0);
    }

    //broadcast the download state to the listening activities
    private void sendDownloadAction(String progressMessage, int progressValue){
        // LocalBroadcastManager delivers only to receivers registered in this app process for this
        // action.
        Intent intent = new Intent("downloadProgressDialogNotification");
        intent.putExtra("localNotificationStatus", progressMessage);
        intent.putExtra("downloadProgressValue", progressValue);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected String  doInBackground(String... f_url) {
         // f_url must hold at least two elements. Index 1 is the URL that is downloaded, and index
         // 0 is only returned.
         String url = f_url[0];

        // Initiate the download method
        writeFileToDirectory("newspapers/", f_url[1]);


        return url;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the main thread for each publishProgress call and forwards the percentage to
        // listeners.
        sendDownloadAction("downloadIsOnProgress", progress[0]);
    }

    /**
     * writeFileToDirectory catches its own IO errors, so this runs whenever the task was not
     * cancelled. The Finished broadcast goes out before the database save; it is delivered later,
     * on the main thread. A failed download keeps no row and no partial file, so the receiver
     * finds no file and reports the failure.
     */
    @Override
    protected void onPostExecute(String fileUrl) {
        sendDownloadAction("Finished", 0);
        if (downloadFailed) {
            clearStalledDownload("newspapers/", categoryItem.getPublicationName());
        } else {
            saveDowloadedFileInfoIntoDb(categoryItem, "Newspapers", tableName);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs on the main thread instead of onPostExecute when the task was cancelled.
        MUNMessage.message(context,"Download has been cancelled");
        String directoryWithFiles = "newspapers/";
        String publicationFileName = categoryItem.getPublicationName();
        clearStalledDownload(directoryWithFiles, publicationFileName);
        // downloadStatus with "cancelled" calls deleteStalledDownload, which shows its own message
        // and attempts the same deletion again.
        downloadStatus("cancelled");
        sendDownloadAction("cancelled", 0);
        super.onCancelled();
    }

    private void clearStalledDownload(String directoryWithFiles, String publicationFileName) {
        // Looks only under getExternalFilesDir. A missing folder or a missing file returns
        // quietly, and the outcome of delete is only printed.
        File folderWithFiles = new File(context.getExternalFilesDir(null) + "/dau_reader_purchases/" + directoryWithFiles);
        if (!folderWithFiles.exists()) {
            return;
        }

        File deletableFile = new File(folderWithFiles, publicationFileName);

        if (!deletableFile.exists()) {
            return;
        }

        if (deletableFile.delete()) {
            System.out.println("delete success");
        } else {
            System.out.println("delete failed");
        }
    }


    /**
     * Creates the type folder, including any missing parents, under the external files directory
     * if it is absent.
     */
    public void checkAndCreateDirectory(String type){
        File filesLocationToSave = new File(context.getExternalFilesDir(null) + "/dau_reader_purchases/" + type);

        if (!filesLocationToSave.exists()) {
            filesLocationToSave.mkdirs();
        }
    }

    /**
     * Opens the file named after the item in DauPdfReader. If the folder or the file is absent,
     * nothing happens.
     */
    public void loadContentAfterDownload(String type){
        File filesLocationToSave = new File(context.getExternalFilesDir(null) + "/dau_reader_purchases/" + type);
        if (!filesLocationToSave.exists()) {
            return;
        }

        File newFile = new File(filesLocationToSave, categoryItem.getPublicationName());
        if (!newFile.exists()) {
            return;
        }

        Uri downLoadedPdfUri = getUriForPdfFromStorage(newFile);
        Intent intent = new Intent(context, DauPdfReader.class);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context below,
        // which has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setData(downLoadedPdfUri);
        intent.putExtra("sourceAvtivityName", "dtFromOtherActivities");
        try {
            // ActivityNotFoundException is caught, so a missing viewer shows a toast instead of
            // crashing.
            context.getApplicationContext().startActivity(new Intent(intent));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "NO Pdf Viewer", Toast.LENGTH_SHORT).show();
        }
    }

    private Uri getUriForPdfFromStorage( File pdf){
        return Uri.fromFile(new File(pdf.getAbsolutePath()));
    }

    /**
     * Looks up the meta_data column of the downloads row for this file name. A "sample" value
     * means a sample copy is recorded, so that row is deleted before the full purchase is saved. A
     * null lookup result makes equals throw NullPointerException, which is caught and falls
     * through to a plain save. The purchase is therefore saved in every branch.
     */
    public void saveDowloadedFileInfoIntoDb(CategoryItem item, String type, String tableName){
        String id = String.valueOf(item.getItemId());
        String fileName = item.getPublicationName();
        try {
            String data = databaseAdapter.munFindItemInTable("downloads", "pdf_content_file_name", fileName, "meta_data");
            if (data.equals("sample")){
                databaseAdapter.deletePurchasedItem(item.getPublicationName(), id);
                databaseAdapter.savePurchaseIntoDb(item, type, tableName);
            } else {
                databaseAdapter.savePurchaseIntoDb(item, type, tableName);
            }
        } catch (NullPointerException e){
            databaseAdapter.savePurchaseIntoDb(item, type, tableName);
        }

    }

    /**
     * Sends the stored phone and code with the item id and mode to the server. The reply is parsed
     * into a map that is discarded and failures are only printed, so no local state changes.
     */
    public void incrementDownload(String downloadMode){
        String phone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String userCode = databaseAdapter.getStoredUserInfo("code", "user_info");
        String itemId =  String.valueOf(categoryItem.getItemId());
        MUNConnect connect = new MUNConnect();


        JsonObjectRequest request = connect.incrementDownload(phone, userCode, itemId, downloadMode, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    MUNUtilites.parse(response, new HashMap<>());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                error.printStackTrace();

            }
        });

       MunSharedNetwork.getSharedNetwork(context).addToRequestQueue(request, "increment_download");
    }

    public void downloadStatus(String status){
        if ("cancelled".equals(status)){
            deleteStalledDownload();
        }

    }

    @Override
    public String onFailedToOpenFile(String s) {
        deleteStalledDownload();
        return "";
    }

    /**
     * Shows the failed-to-open message and deletes the item's file from the newspapers folder.
     */
    private void deleteStalledDownload() {
        MUNMessage.message(context,"Failed to open file\nTafadhali pakua upya BURE");
        String directoryWithFiles = "newspapers/";
        String publicationFileName = categoryItem.getPublicationName();
        clearStalledDownload(directoryWithFiles, publicationFileName);
    }
}
