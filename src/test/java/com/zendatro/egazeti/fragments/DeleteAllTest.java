/*
 * Creates one cached publication in two places, as a PDF under the app's external files folder and
 * as a downloads row written by savePurchaseIntoDb, then taps the delete row on SettingsEN twice.
 * The first confirmation is cancelled, and both copies must remain with no toast; the second is
 * accepted, and the whole purchases folder and every downloads row must be gone.
 */
package com.zendatro.egazeti.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J14: delete all cached publications from the settings row. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAllTest {

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void deleteRemovesFilesAndRowsCancelKeepsThem() throws Exception {
        // Marks external storage as mounted so the external files folder is available to write
        // into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = Robolectric.buildActivity(SettingsEN.class).setup().get();
        File pdf = new File(settings.getExternalFilesDir(null), "dau_reader_purchases/newspapers/mwananchi_1001.pdf");
        pdf.getParentFile().mkdirs();
        // One byte is enough, since only the file's existence is checked.
        Files.write(pdf.toPath(), new byte[]{1});
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(settings);
        CategoryItem item = new CategoryItem();
        item.setItemId(1001);
        item.setTitle("Mwananchi");
        item.setPublicationName("mwananchi_1001.pdf");
        // The second argument is stored as the row's meta_data and the third names the table, as
        // the adapter test shows through munFindItemInTable.
        db.savePurchaseIntoDb(item, "newspapers", "downloads");

        SettingsTest.tap(settings, "Delete cached publications");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so neither the file nor the row may change.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> true, 0);
        assertTrue(pdf.exists());
        assertEquals(1, db.getUserDownloads("downloads").size());
        assertNull(ShadowToast.getTextOfLatestToast());

        SettingsTest.tap(settings, "Delete cached publications");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "Machapisho, yamefutwa".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The check is on the top folder, so the delete must remove the whole dau_reader_purchases
        // tree, not just the file.
        assertFalse(new File(settings.getExternalFilesDir(null), "dau_reader_purchases").exists());
        assertTrue(db.getUserDownloads("downloads").isEmpty());
    }
}
