/*
 * Robolectric tests that drive the LoadFilesFromDevice screen from storage to reader: PDF-headed
 * files are written under external storage, the activity is built, and assertions read back its
 * ListView, the device_stored_files_tb table and the intents it starts. The file helper creates
 * documents, the shown helper reads the name in each adapter row, and the toolbar helper taps an
 * action and can tick formats in the dialog that action opens. Around each test, setUp installs
 * providers through AppRun and tearDown calls AppRun.endProcess.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.DeviceFileItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.Constants;
import com.zendatro.egazeti.utilities.MUNUtilites;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J17 x-ray mode: the scan of the device for documents of the chosen types, the list, a preferred
 * document, the toolbar's rescan and type filter, the search and the reader; a denied storage
 * permission is asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadFilesFromDeviceTest {

    /**
     * Both storage permissions travel together: the first test grants them and the second refuses
     * them, and their order matches the two results passed to onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        AppRun.installProviders();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    private static File file(File folder, String name) throws Exception {
        File file = new File(folder, name);
        // Every file gets the same four bytes, %PDF, so contents alone cannot tell files apart,
        // and Map.epub starts this way too; only the extension separates the formats.
        Files.write(file.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        return file;
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated anew with getView(i, null, list), so the text read is what the
            // adapter binds now rather than what a recycled child holds.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name_of_the_file)).getText().toString());
        }
        return names;
    }

    /** Taps a toolbar action; with formats, ticks them in the dialog it opens and taps its button. */
    private static void toolbar(Activity activity, int action, String... formats) {
        activity.findViewById(action).performClick();
        if (formats.length > 0) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            for (String format : formats) {
                // The dialog's rows follow Constants.SUPPORTED_FILE_FORMATS, so a format's index
                // there is the row clicked; a format absent from that array gives -1.
                int index = Arrays.asList(Constants.SUPPORTED_FILE_FORMATS).indexOf(format);
                dialog.getListView().performItemClick(null, index, index);
            }
            // With no formats this button is never pressed, which is how the preferences and
            // search actions are tapped.
            dialog.findViewById(R.id.scan_button).performClick();
        }
    }

    @Test
    public void scannedDocumentsAreListedPreferredSearchedAndOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        // mkdirs returns false when the folder already exists, so this assertion also proves
        // storage starts empty.
        assertTrue(folder.mkdirs());
        File report = file(folder, "Annual Report.pdf");
        file(folder, "Budget.pdf");
        file(folder, "Map.epub");

        LoadFilesFromDevice xray = Robolectric.buildActivity(LoadFilesFromDevice.class).setup().get();
        AppRun.next();
        ListView list = xray.findViewById(R.id.devListView);
        // The first scan must list only the two .pdf files; Map.epub stays out until .epub is
        // ticked in the rescan below.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        assertEquals(Arrays.asList("Annual Report", "Budget"), shown(list));
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(xray);
        DeviceFileItem stored = db.getFileTitlesFromTable("device_stored_files_tb").get(0);
        // The stored hash must equal the MD5 of the stored path, computed by the same utility.
        assertEquals(MUNUtilites.MD5_Hash(stored.getFilePathName()), stored.getHash());

        // Ticking row 1 (Budget) marks it preferred, so the preferences action then narrows the
        // list to that one document.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox).performClick();
        toolbar(xray, R.id.action_preferences);
        assertEquals(Arrays.asList("Budget"), shown(list));

        // Rescanning with .pdf and .epub ticked adds Map.epub, so both the list and the table
        // reach three.
        toolbar(xray, R.id.action_rescan, ".pdf", ".epub");
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
        assertEquals(3, db.getFileTitlesFromTable("device_stored_files_tb").size());
        // The all-saved filter with only .pdf ticked brings back the two PDFs in the first scan's
        // order.
        toolbar(xray, R.id.action_all_saved, ".pdf");
        assertEquals(Arrays.asList("Annual Report", "Budget"), shown(list));

        // Clicking the name in row 0 must open Annual Report in DauPdfReader, with the file's Uri
        // and an extra naming this screen as the source.
        list.getAdapter().getView(0, null, list).findViewById(R.id.name_of_the_file).performClick();
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DauPdfReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(Uri.fromFile(report), reader.getData());
        assertEquals("fromXrayMode", reader.getStringExtra("sourceAvtivityName"));

        toolbar(xray, R.id.action_search);
        Activity search = AppRun.next();
        ((EditText) search.findViewById(R.id.inputSearch)).setText("annual");
        ListView found = search.findViewById(R.id.list_view);
        // The lower-case query "annual" must match "Annual Report" and nothing else, and picking
        // it opens the same file Uri.
        assertTrue(AppRun.waitFor(() -> found.getAdapter().getCount() == 1, 5000));
        found.performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(report), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void deniedPermissionIsAskedAgain() {
        LoadFilesFromDevice xray = Robolectric.buildActivity(LoadFilesFromDevice.class).setup().get();
        TedPermissionActivity ask = (TedPermissionActivity) AppRun.next();
        // Both results are -1, PERMISSION_DENIED, and the negative button of the dialog that
        // follows is pressed.
        ask.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST, STORAGE, new int[]{-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The refusal leads to a fresh TedPermissionActivity start, and no scan runs, so the list
        // never gets an adapter.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), again.getComponent().getClassName());
        assertNull(((ListView) xray.findViewById(R.id.devListView)).getAdapter());
    }
}
