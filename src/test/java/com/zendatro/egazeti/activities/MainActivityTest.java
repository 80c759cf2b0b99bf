/*
 * Robolectric tests for the work MainActivity starts from launch: the first-run terms and sign-up,
 * the version check, the home lists with their covers, the publisher tabs and per-provider grids,
 * and the alarm and boot broadcasts that refresh the catalogue. setUp takes the backend object
 * from AppRun and installs providers, and most tests then mark the phone signed in before building
 * the activity. Asynchronous results are polled with AppRun.waitFor, usually after
 * AppRun.runBackgroundWork. They are read back through recycler and grid adapters, the database
 * adapter, the backend's counters and cover files in the app's private folder.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.PublicationsGridViewAdapter;
import com.zendatro.egazeti.fragments.ByProviderFragment;
import com.zendatro.egazeti.fragments.MwananchiFragment;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs that start from the launcher: first run, app status, home lists, publisher tabs, background refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PHONE = "255712345678";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.installProviders();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A missing adapter counts as zero rows, so a screen whose lists were never filled sums to 0
     * instead of throwing.
     */
    private static int count(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The cover a list cell downloaded, kept under its publication's name. */
    static boolean coverSaved(CategoryItem item) {
        // getDir gives the app's private dir_newspapers folder; a publication named X is expected
        // at publication_newspapers_X there.
        File covers = RuntimeEnvironment.getApplication().getDir("dir_newspapers", Context.MODE_PRIVATE);
        return new File(covers, "publication_newspapers_" + item.getPublicationName()).exists();
    }

    @Test
    public void firstRunShowsTheTermsThenSignUpStoresTheUserAndRegistersItsPushToken() throws Exception {
        MainActivity first = launch();
        Activity welcome = AppRun.next();
        assertTrue(welcome instanceof WelcomeActivity);
        // the main screen comes back after the terms: the one that showed them goes
        assertTrue(first.isFinishing());
        welcome.findViewById(R.id.next_button).performClick();
        // The welcome screen's next button relaunches MainActivity through an intent, and that
        // same intent builds the screen recreated below.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the main screen is rotated while the sign-up is open: the credentials are handled once
        Robolectric.buildActivity(MainActivity.class, main).setup().recreate();
        Activity signUp = AppRun.next();
        assertEquals("SignUpActivity", signUp.getClass().getSimpleName());

        ((EditText) signUp.findViewById(android.R.id.text1)).setText(PHONE);
        ((EditText) signUp.findViewById(android.R.id.text2)).setText("4321");
        signUp.findViewById(android.R.id.button1).performClick();
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        // Sign-up counts as done once the stored user has a non-empty notification token, and the
        // stored phone must be the one typed.
        assertTrue(AppRun.waitFor(() -> !db.getUserDetails("user_info").getNotificationToken().isEmpty(), 5000));
        assertEquals(PHONE, db.getStoredUserInfo("phone", "user_info"));

        AppRun.runBackgroundWork();
        String token = db.getUserDetails("user_info").getNotificationToken();
        // After background work, the backend must hold the token stored on the device.
        assertTrue(AppRun.waitFor(() -> token.equals(backend.deviceToken(PHONE)), 20000));
        // This condition is never true, so the full 500 ms passes and any second send has time to
        // arrive before the count of one is checked.
        AppRun.waitFor(() -> false, 500);
        assertEquals(1, backend.tokensSent(PHONE));
    }

    @Test
    public void aVersionTheServerNoLongerAcceptsShowsTheUpdateScreenWithItsMessage() {
        AppRun.signedIn(PHONE, "4321");
        // A minimum version of 2.0 must send launch to AppVersioning, whose screen text names that
        // version.
        backend.setMinimumVersion("2.0");
        launch();
        Activity[] update = new Activity[1];
        // The one-element array lets the lambda keep the activity AppRun.next returned, since a
        // lambda cannot assign a local variable.
        assertTrue(AppRun.waitFor(() -> (update[0] = AppRun.next()) != null, 20000));
        assertTrue(update[0] instanceof AppVersioning);
        assertTrue(AppRun.screen(update[0]).contains("update to version 2.0"));
    }

    @Test
    public void homeListsFillFromTheServerAndTheRefreshButtonShowsANewPublication() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        // rotated before the services answer: the screen that went no longer takes their lists
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity rotated = screen.get();
        // recreate gives a new activity, and the old one is kept as rotated to prove the late
        // answers fill only the new screen.
        MainActivity main = screen.recreate().get();
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> count(main, R.id.currentNewspapersRecyclerView) > 0
                && count(main, R.id.topBooksRecyclerView) > 0 && count(main, R.id.mixBooksRecyclerView) > 0, 30000));
        // The old screen's three lists must sum to 0, and no other activity may have been started.
        assertEquals(0, count(rotated, R.id.currentNewspapersRecyclerView) + count(rotated, R.id.topBooksRecyclerView)
                + count(rotated, R.id.mixBooksRecyclerView));
        assertEquals(null, AppRun.next());
        // the cells' covers download together; each is kept under its own publication
        List<CategoryItem> shown = new MUNDatabaseAdapter(main).getListOfPublications("main_screen_publications", "", "dt_from_home_page")
                .subList(0, ((RecyclerView) main.findViewById(R.id.currentNewspapersRecyclerView)).getChildCount());
        assertTrue(AppRun.waitFor(() -> shown.stream().allMatch(MainActivityTest::coverSaved), 20000));

        // the refresh fetches at once, and the list on this screen takes the new row
        int before = count(main, R.id.currentNewspapersRecyclerView);
        backend.addPublication(1519, "Mwananchi Jumamosi");
        Toolbar toolbar = main.findViewById(R.id.app_bar_id);
        toolbar.getMenu().findItem(R.id.action_refresh).getActionView().performClick();
        // A count above zero shows the refresh queued its fetch at once instead of waiting for a
        // schedule.
        assertTrue(AppRun.runBackgroundWork() > 0);
        assertTrue(AppRun.waitFor(() -> count(main, R.id.currentNewspapersRecyclerView) == before + 1, 30000));
    }

    @Test
    public void publisherTabsShowTheirProvidersGrids() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Five tabs are shown, tab 1 carries the first publisher's name, and selecting it must
        // move the pager to page 1.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Mwananchi", String.valueOf(tabs.getTabAt(1).getText()));
        tabs.getTabAt(1).select();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        AppRun.runBackgroundWork();
        GridView[] mwananchi = new GridView[1];
        // map stores each candidate grid in the array as a side effect, so after the poll succeeds
        // the array holds a grid that has rows.
        assertTrue(AppRun.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MwananchiFragment && fragment.getView() != null)
                .map(fragment -> mwananchi[0] = fragment.getView().findViewById(R.id.gridView))
                .anyMatch(grid -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0), 30000));
        // each row's cover, downloaded with the others, is kept under its own publication
        List<CategoryItem> shown = ((PublicationsGridViewAdapter) mwananchi[0].getAdapter()).publications.subList(0, mwananchi[0].getChildCount());
        assertTrue(AppRun.waitFor(() -> shown.stream().allMatch(MainActivityTest::coverSaved), 20000));
    }

    @Test
    public void aProvidersGridKeepsItsOwnListNewestFirstWhenItsServiceAnswers() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        MainActivity main = launch();
        ByProviderFragment mwananchi = ByProviderFragment.newInstance("1519");
        // commitNow adds the fragment for provider 1519 over the activity's content at once, so
        // its view and grid exist on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mwananchi).commitNow();
        GridView grid = mwananchi.getView().findViewById(R.id.gridView);
        // The first adapter is kept so the poll can wait for a different adapter object with three
        // children, meaning the service's answer replaced it.
        ListAdapter cached = grid.getAdapter();
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> grid.getAdapter() != cached && grid.getChildCount() == 3, 30000));
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            dates.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_date)).getText().toString());
        }
        List<String> newestFirst = new ArrayList<>(dates);
        // A copy sorted in reverse string order must equal the shown dates, so the date texts must
        // run newest first when compared as strings.
        newestFirst.sort(Comparator.reverseOrder());
        assertEquals(newestFirst, dates);
    }

    @Test
    public void theServicesAnsweringAfterTheMainScreenIsGoneLeaveItsTabsAlone() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        // every tab is shown once: each starts its service as it resumes
        Map<GridView, ListAdapter> shown = new HashMap<>();
        // Selecting each tab lets its fragment create a view, and grids are collected from every
        // fragment with one; the map must end with five entries, one per tab.
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            tabs.getTabAt(tab).select();
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                if (fragment.getView() != null) {
                    GridView grid = fragment.getView().findViewById(R.id.gridView);
                    shown.put(grid, grid.getAdapter());
                }
            }
        }
        assertEquals(5, shown.size());
        // The screen is destroyed before background work runs, so every service answers after it
        // is gone.
        controller.pause().stop().destroy();
        AppRun.runBackgroundWork();
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        // The answers must still reach the database for two providers. A further 500 ms then
        // passes before each grid is checked to still hold the adapter it had.
        assertTrue(AppRun.waitFor(() -> !db.getListOfPublications("publication_mwanaspoti", "1521", "dt_other_screens").isEmpty()
                && !db.getListOfPublications("publication_thecitizen", "1520", "dt_other_screens").isEmpty(), 30000));
        AppRun.waitFor(() -> false, 500);
        shown.forEach((grid, adapter) -> assertSame(adapter, grid.getAdapter()));
    }

    @Test
    public void theSearchAlarmReachesItsReceiverAndBootRefreshesTheCatalogue() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        launch();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // The first scheduled alarm's PendingIntent must carry an intent addressed to this app's
        // own package.
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shadowOf(operation).getSavedIntent().getPackage());
        AppRun.runBackgroundWork();
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        // The catalogue is filled first so the search receiver has publications to index.
        assertTrue(AppRun.waitFor(() -> !db.getListOfPublications("publication_mwananchi", "1519", "dt_other_screens").isEmpty(), 30000));
        // The search items are emptied before the alarm fires, so the publisher name found
        // afterwards must have been written by the receiver.
        db.deleteAllSearchItems();
        operation.send();
        AppRun.runBackgroundWork();
        assertTrue(db.getSearchableITemListFromDB().contains("Mwananchi"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.waitFor(() -> false, 200);
        // After boot completed and a 200 ms wait, exactly ten pieces of background work must be
        // queued.
        assertEquals(10, AppRun.runBackgroundWork());
    }
}
