package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.tableview.PricingSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * J6, J21: a publication card on the home screen opens its details; Read asks the server through
 * PreAmbleCheckerActivity, and a paid subscription downloads the PDF from the backend stand-in and
 * opens it in the reader; unpaid, the gate offers the pricing table or asks for the book's payment;
 * a rating reaches the server and its answer is shown. External storage is mounted, where
 * MunFileDownloader, MunLoader and the reader all keep the files.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicationDetailsTest {

    private static final String PHONE = "255712345678";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.installProviders();
        AppRun.signedIn(PHONE, "4321");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /**
     * Starts the home screen, waits for the list's cards and taps them in turn up to the first one
     * that opens its details (a special report's card opens the downloads list instead).
     */
    static PublicationDetails tapFirstCard(int listId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.runBackgroundWork();
        RecyclerView list = main.findViewById(listId);
        assertTrue(AppRun.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 30000));
        for (int position = 0; ; position++) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Activity next = AppRun.next();
            if (next instanceof PublicationDetails) {
                return (PublicationDetails) next;
            }
        }
    }

    private static File downloaded(CategoryItem item) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "dau_reader_purchases/newspapers/" + item.getPublicationName());
    }

    @Test
    public void aPaidSubscriptionDownloadsThePublicationAndOpensItInTheReader() throws Exception {
        backend.markSubscriptionPaid(PHONE, 8, null);
        PublicationDetails details = tapFirstCard(R.id.currentNewspapersRecyclerView);
        CategoryItem item = details.categoryItem;
        assertTrue(AppRun.screen(details).contains(item.getTitle()));
        // the related publications' covers download together; each is kept under its own publication
        RecyclerView related = details.findViewById(R.id.details_related_list);
        List<CategoryItem> others = new MUNDatabaseAdapter(details).getListOfPublications("main_screen_publications", "", "dt_other_screens");
        others.removeIf(other -> other.getItemId() == item.getItemId());
        assertTrue(AppRun.waitFor(() -> others.subList(0, related.getChildCount()).stream().allMatch(MainActivityTest::coverSaved), 20000));

        details.findViewById(R.id.details_read_button).performClick();
        Activity check = AppRun.next();
        assertTrue(check instanceof PreAmbleCheckerActivity);
        AppRun.runBackgroundWork();
        Activity[] reader = new Activity[1];
        assertTrue(AppRun.waitFor(() -> (reader[0] = AppRun.next()) != null, 20000));

        assertTrue(check.isFinishing());
        assertTrue(reader[0] instanceof DauPdfReader);
        assertNull(AppRun.next());
        assertEquals(downloaded(item).getPath(), reader[0].getIntent().getData().getPath());
        assertTrue(AppRun.screen(reader[0]), AppRun.screen(reader[0]).contains("Page 1 of 1"));
        assertEquals(1, new MUNDatabaseAdapter(details).getUserDownloads("downloads").size());
        assertTrue(AppRun.waitFor(() -> backend.downloads(item.getItemId()) > 0, 10000));

        // Read again: the kept copy opens in one reader
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        details.findViewById(R.id.details_read_button).performClick();
        assertTrue(AppRun.next() instanceof DauPdfReader);
        assertNull(AppRun.next());
    }

    @Test
    public void aDownloadThatFailsIsNotKeptAsDownloaded() throws Exception {
        backend.markSubscriptionPaid(PHONE, 8, null);
        PublicationDetails details = tapFirstCard(R.id.currentNewspapersRecyclerView);
        // a file the server does not have
        details.categoryItem.setPdfContentURL(details.categoryItem.getPdfContentURL().replace(".pdf", "_gone.pdf"));

        details.findViewById(R.id.details_read_button).performClick();
        AppRun.next();
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> "Download failed, please retry".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(AppRun.next());
        assertTrue(new MUNDatabaseAdapter(details).getUserDownloads("downloads").isEmpty());
    }

    @Test
    public void unpaidTheGateOffersThePlansOrAsksForTheBooksPayment() throws Exception {
        PublicationDetails newspaper = tapFirstCard(R.id.currentNewspapersRecyclerView);
        newspaper.findViewById(R.id.details_read_button).performClick();
        Activity check = AppRun.next();
        AppRun.runBackgroundWork();
        Activity[] plans = new Activity[1];
        assertTrue(AppRun.waitFor(() -> (plans[0] = AppRun.next()) != null, 20000));
        assertTrue(plans[0] instanceof PricingSelectionActivity);
        assertTrue(check.isFinishing());
        assertFalse(downloaded(newspaper.categoryItem).exists());

        PublicationDetails book = tapFirstCard(R.id.topBooksRecyclerView);
        book.findViewById(R.id.details_read_button).performClick();
        Activity purchase = AppRun.next();
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> AppRun.screen(purchase).contains("Malizia kufanya malipo"), 20000));
        assertFalse(purchase.isFinishing());
        assertFalse(downloaded(book.categoryItem).exists());
    }

    @Test
    public void aRatingReachesTheServerAndItsAnswerIsShown() throws Exception {
        PublicationDetails details = tapFirstCard(R.id.currentNewspapersRecyclerView);
        RatingBar stars = details.findViewById(R.id.details_rating);
        // what a tap on the fourth star calls
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> "Thanks for rating".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }
}
