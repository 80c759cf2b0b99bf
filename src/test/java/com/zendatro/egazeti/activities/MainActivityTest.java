package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.fragments.MwananchiFragment;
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

    private static int count(Activity activity, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void firstRunShowsTheTermsThenSignUpStoresTheUserAndRegistersItsPushToken() throws Exception {
        MainActivity first = launch();
        Activity welcome = AppRun.next();
        assertTrue(welcome instanceof WelcomeActivity);
        // the main screen comes back after the terms: the one that showed them goes
        assertTrue(first.isFinishing());
        welcome.findViewById(R.id.next_button).performClick();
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
        assertTrue(AppRun.waitFor(() -> !db.getUserDetails("user_info").getNotificationToken().isEmpty(), 5000));
        assertEquals(PHONE, db.getStoredUserInfo("phone", "user_info"));

        AppRun.runBackgroundWork();
        String token = db.getUserDetails("user_info").getNotificationToken();
        assertTrue(AppRun.waitFor(() -> token.equals(backend.deviceToken(PHONE)), 20000));
        AppRun.waitFor(() -> false, 500);
        assertEquals(1, backend.tokensSent(PHONE));
    }

    @Test
    public void aVersionTheServerNoLongerAcceptsShowsTheUpdateScreenWithItsMessage() {
        AppRun.signedIn(PHONE, "4321");
        backend.setMinimumVersion("2.0");
        launch();
        Activity[] update = new Activity[1];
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
        MainActivity main = screen.recreate().get();
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> count(main, R.id.currentNewspapersRecyclerView) > 0
                && count(main, R.id.topBooksRecyclerView) > 0 && count(main, R.id.mixBooksRecyclerView) > 0, 30000));
        assertEquals(0, count(rotated, R.id.currentNewspapersRecyclerView) + count(rotated, R.id.topBooksRecyclerView)
                + count(rotated, R.id.mixBooksRecyclerView));
        assertEquals(null, AppRun.next());

        // the refresh fetches at once, and the list on this screen takes the new row
        int before = count(main, R.id.currentNewspapersRecyclerView);
        backend.addPublication(1519, "Mwananchi Jumamosi");
        Toolbar toolbar = main.findViewById(R.id.app_bar_id);
        toolbar.getMenu().findItem(R.id.action_refresh).getActionView().performClick();
        assertTrue(AppRun.runBackgroundWork() > 0);
        assertTrue(AppRun.waitFor(() -> count(main, R.id.currentNewspapersRecyclerView) == before + 1, 30000));
    }

    @Test
    public void publisherTabsShowTheirProvidersGrids() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Mwananchi", String.valueOf(tabs.getTabAt(1).getText()));
        tabs.getTabAt(1).select();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MwananchiFragment && fragment.getView() != null)
                .map(fragment -> (GridView) fragment.getView().findViewById(R.id.gridView))
                .anyMatch(grid -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0), 30000));
    }

    @Test
    public void theSearchAlarmReachesItsReceiverAndBootRefreshesTheCatalogue() throws Exception {
        AppRun.signedIn(PHONE, "4321");
        launch();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        PendingIntent operation = alarms.getNextScheduledAlarm().operation;
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shadowOf(operation).getSavedIntent().getPackage());
        AppRun.runBackgroundWork();
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        assertTrue(AppRun.waitFor(() -> !db.getListOfPublications("publication_mwananchi", "1519", "dt_other_screens").isEmpty(), 30000));
        db.deleteAllSearchItems();
        operation.send();
        AppRun.runBackgroundWork();
        assertTrue(db.getSearchableITemListFromDB().contains("Mwananchi"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.waitFor(() -> false, 200);
        assertEquals(10, AppRun.runBackgroundWork());
    }
}
