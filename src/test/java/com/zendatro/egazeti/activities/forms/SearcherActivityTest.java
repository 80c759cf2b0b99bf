/*
 * Drives SearcherActivity under Robolectric the way a user would: form() opens the publication
 * dialog and clicks the matching row, pickDate() confirms a date in the picker a view opens, and
 * search() taps the search button and returns the toast it raised. Each test calls
 * AppRun.backend() before building the form and reads the grid of the activity AppRun.next()
 * returns after a search. setUp installs providers before any activity is built, and tearDown
 * calls AppRun.endProcess after each test.
 */
package com.zendatro.egazeti.activities.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * J12 archive search: a publication and two dates picked on the form, the request to the backend
 * stand-in, the results grid; a future date and an empty answer keep the form open with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class SearcherActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.installProviders();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /**
     * Builds and sets up the activity, clicks the source field to open the publication list, then
     * clicks each row whose item equals the given string; with no match nothing is clicked and the
     * form comes back with no publication chosen.
     */
    private static SearcherActivity form(String publication) {
        SearcherActivity form = Robolectric.buildActivity(SearcherActivity.class).setup().get();
        form.findViewById(R.id.sourceEditText).performClick();
        // The list is read from the latest dialog shown, so the click above has to be what opened
        // it.
        ListView publications = ShadowDialog.getLatestDialog().findViewById(R.id.userGuideListView);
        for (int i = 0; i < publications.getCount(); i++) {
            if (publication.equals(publications.getItemAtPosition(i))) {
                publications.performItemClick(null, i, i);
            }
        }
        return form;
    }

    private static void pickDate(SearcherActivity form, int view, LocalDate date) {
        form.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0 while getMonthValue counts from 1, so a date in May
        // gives 5 - 1 = 4.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper so that whatever the confirm click posted has
        // run before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static String search(SearcherActivity form) {
        // Clearing toasts first means the returned text comes only from this search, or is null if
        // the search raised none.
        ShadowToast.reset();
        form.findViewById(R.id.searchForPublicationButton).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickedPublicationAndDatesShowTheArchiveInTheGrid() {
        AppRun.backend();
        SearcherActivity form = form("MWANANCHI");
        pickDate(form, R.id.startDateImageView, LocalDate.now().minusDays(5));
        pickDate(form, R.id.endDateEditTextView, LocalDate.now());
        search(form);

        GridView results = AppRun.next().findViewById(R.id.gridView);
        // The grid of the started screen must reach three results for a five-day range ending
        // today, and the form must then finish; each check is asserted true through AppRun.waitFor
        // with the given wait in milliseconds.
        assertTrue(AppRun.waitFor(() -> results.getAdapter().getCount() == 3, 10000));
        assertTrue(AppRun.waitFor(form::isFinishing, 5000));
    }

    @Test
    public void futureDateIsRefusedAndAnEmptyAnswerShowsTheMessage() {
        AppRun.backend();
        SearcherActivity form = form("MWANANCHI");
        pickDate(form, R.id.startDateImageView, LocalDate.now().plusDays(1));
        pickDate(form, R.id.endDateImageView, LocalDate.now().plusDays(2));
        // A start date one day ahead is refused before anything else happens: the toast names the
        // reason and no activity is started.
        assertEquals("Start date is invalid, future dates not allowed", search(form));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The same form is reused with a past range; this search starts the results screen, but
        // its grid stays empty, a toast reports it, and the form stays open, unlike the successful
        // case where it finishes.
        pickDate(form, R.id.startDateImageView, LocalDate.now().minusDays(30));
        pickDate(form, R.id.endDateImageView, LocalDate.now().minusDays(20));
        search(form);
        GridView results = AppRun.next().findViewById(R.id.gridView);
        assertTrue(AppRun.waitFor(() -> "Invalid inputs, Search not found!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, results.getAdapter().getCount());
        assertFalse(form.isFinishing());
    }
}
