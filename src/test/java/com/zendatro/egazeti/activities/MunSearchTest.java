/*
 * Checks quick search end to end under Robolectric. Two titles are written under search_contents,
 * one tagged by_publication and one by_provider. A typed fragment must narrow the title list to
 * one entry, and tapping it opens a results grid. The search helper drives the title list. The
 * test then checks that a publication result starts PublicationDetails with the indexed id, and
 * that the provider grid fills with two results. Providers are installed before each test and the
 * process is ended after it.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.SearchItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J11 quick search: a typed title is found among search_contents, its results come from the
 * backend stand-in (by publication or by provider), and a result opens the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MunSearchTest {

    @Before
    public void setUp() throws Exception {
        AppRun.installProviders();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /**
     * The same id is set as both the publication id and the provider type, so one number
     * identifies the item whichever screen tag it is indexed under.
     */
    private static void index(MUNDatabaseAdapter db, int id, String title, String metaData, String screen) {
        SearchItem item = new SearchItem();
        item.setPublicationId(id);
        item.setProviderType(id);
        item.setTitle(title);
        item.setMetaData(metaData);
        db.insertSearchItemIntoDB(item, screen, "search_contents");
    }

    /** Types the text and taps the only title left in the list; returns the results screen. */
    private static GridView search(String text, String expectedTitle) {
        MunSearch search = Robolectric.buildActivity(MunSearch.class).setup().get();
        ListView titles = search.findViewById(R.id.list_view);
        ((EditText) search.findViewById(R.id.inputSearch)).setText(text);
        // The list may filter after setText returns, so this waits up to 5000 ms for exactly one
        // row. With none or several rows the test fails instead of tapping the wrong title.
        assertTrue(AppRun.waitFor(() -> titles.getAdapter().getCount() == 1, 5000));
        assertEquals(expectedTitle, titles.getAdapter().getItem(0));
        // The row view comes from the adapter itself, so performItemClick gets a real view for
        // position 0.
        titles.performItemClick(titles.getAdapter().getView(0, null, titles), 0, 0);
        return AppRun.next().findViewById(R.id.gridView);
    }

    @Test
    public void typedTitleOpensItsResultsAndAResultItsDetails() {
        AppRun.backend();
        Context context = RuntimeEnvironment.getApplication();
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(context);
        index(db, 1302, "Special Report: Tourism", "content_id", "by_publication");
        index(db, 1521, "Mwanaspoti", "user_id", "by_provider");

        // "touri" in lower case matches "Tourism", and "SPOTI" below matches "Mwanaspoti", so the
        // title filter ignores case.
        GridView byPublication = search("touri", "Special Report: Tourism");
        assertTrue(AppRun.waitFor(() -> byPublication.getAdapter().getCount() == 1, 10000));
        // Only the position is needed to choose the result, so no view is passed.
        byPublication.performItemClick(null, 0, 0);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublicationDetails.class.getName(), details.getComponent().getClassName());
        // The started screen carries the tapped result as a CategoryItem, and its id must be 1302,
        // the id indexed for the by_publication title.
        assertEquals(1302, ((CategoryItem) details.getSerializableExtra("publicationData")).getItemId());

        GridView byProvider = search("SPOTI", "Mwanaspoti");
        // The provider grid must reach two results within 10000 ms, although only one row was
        // indexed for it.
        assertTrue(AppRun.waitFor(() -> byProvider.getAdapter().getCount() == 2, 10000));
    }
}
