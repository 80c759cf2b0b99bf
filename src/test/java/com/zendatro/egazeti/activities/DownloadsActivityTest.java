/*
 * Each test seeds the app database through MUNDatabaseAdapter, builds DownloadsActivity under
 * Robolectric, and checks its list and the intents it starts. setUp installs the manifest's
 * content providers and opens the adapter before each test, and tearDown resets the statics so
 * each test opens its own database file. Rows are driven through the list's listeners and through
 * row views taken from the adapter.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * J13 downloads list: a downloaded publication opens in the reader and is deleted after the
 * confirmation (file and row); the special-reports list opens the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    private Context context;
    private MUNDatabaseAdapter db;

    @Before
    public void setUp() throws Exception {
        AppRun.installProviders();
        context = RuntimeEnvironment.getApplication();
        db = new MUNDatabaseAdapter(context);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /**
     * Builds a free publication with a fixed date, category and language; only the id, provider id
     * and file name vary.
     */
    private static CategoryItem publication(int id, int provider, String file) {
        CategoryItem item = new CategoryItem();
        item.setItemId(id);
        item.setProviderId(provider);
        item.setTitle("Publication " + id);
        item.setPublicationName(file);
        item.setPublicationDate("2026-01-05T06:00:00.000Z");
        item.setPublicationCategory("Magazeti");
        item.setLanguage("swahili");
        item.setPrice("0");
        return item;
    }

    /** Long-presses the row to show its menu and taps the menu button of that title. */
    private static void swipeAction(ListView list, String title) {
        // Position 0 is pressed with no view; the row is then rebuilt through getView to find the
        // button, and only its direct TextView children are searched.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView && title.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                row.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void downloadOpensInTheReaderAndIsDeletedAfterConfirmation() throws Exception {
        // The folder made below mirrors the newspapers category, so the file sits where the screen
        // looks for it.
        db.savePurchaseIntoDb(publication(1003, 1519, "mwananchi_1003.pdf"), "newspapers", "downloads");
        File folder = new File(context.getExternalFilesDir(null), "dau_reader_purchases/newspapers");
        // mkdirs returns false when the folder already exists, so this also checks the test starts
        // without it.
        assertTrue(folder.mkdirs());
        File pdf = new File(folder, "mwananchi_1003.pdf");
        // Four header bytes are enough, as the reader is only checked as an intent and never
        // built.
        Files.write(pdf.toPath(), new byte[]{'%', 'P', 'D', 'F'});

        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        ListView list = downloads.findViewById(R.id.user_downloads_list_view);
        assertEquals(1, list.getAdapter().getCount());

        swipeAction(list, "Open");
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DauPdfReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), reader.getData());
        // A second started activity here would mean the open action fired twice.
        assertNull("the reader opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        swipeAction(list, "Delete");
        // Nothing is removed until the dialog's positive button is pressed.
        assertTrue(pdf.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted before the file and row are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(pdf.exists());
        assertTrue(db.getUserDownloads("downloads").isEmpty());
        assertTrue(downloads.isFinishing());
        // After deleting, the screen finishes and starts itself again; AppRun.next builds that new
        // instance, whose list is empty.
        assertEquals(0, AppRun.next().<ListView>findViewById(R.id.user_downloads_list_view).getAdapter().getCount());
    }

    @Test
    public void aDownloadWithoutItsPublicationDateIsListed() {
        CategoryItem item = publication(1004, 1519, "mwananchi_1004.pdf");
        // With an empty date the row is still listed, and its date line is empty.
        item.setPublicationDate("");
        db.savePurchaseIntoDb(item, "newspapers", "downloads");

        ListView list = Robolectric.buildActivity(DownloadsActivity.class).setup().get().findViewById(R.id.user_downloads_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Publication 1004", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.row_publication_date)).getText().toString());
    }

    @Test
    public void specialReportOpensItsDetails() {
        // Special reports are read from the special_report table, not from the downloads rows.
        db.inserContentToDB("special_report", publication(1302, 2733, "special_1302.pdf"), "special_report");

        // This extra switches the screen from downloads to the special-reports list.
        Intent intent = new Intent(context, DownloadsActivity.class).putExtra("fromWhichScreen", "specialReportMainScreen");
        DownloadsActivity reports = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        ListView list = reports.findViewById(R.id.user_downloads_list_view);
        list.performItemClick(null, 0, 0);

        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublicationDetails.class.getName(), details.getComponent().getClassName());
        // The tapped item reaches the details screen whole, serialized under publicationData.
        assertEquals(1302, ((CategoryItem) details.getSerializableExtra("publicationData")).getItemId());
    }
}
