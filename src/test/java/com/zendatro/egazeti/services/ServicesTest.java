/*
 * Runs the app's background jobs end to end against the BackendStandIn from AppRun.backend(). Each
 * test queues a service's work as the app would, lets AppRun.runBackgroundWork execute it, then
 * waits with AppRun.waitFor for the service's local broadcast. It then checks that broadcast and
 * the rows MUNDatabaseAdapter holds. setUp stores PHONE with CODE as the app's user before every
 * test, and tearDown calls AppRun.endProcess after each one. The run helpers register a
 * LocalBroadcastManager receiver before queueing a job and unregister it afterwards, so an answer
 * sent while the job runs is still caught.
 */
package com.zendatro.egazeti.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.UserItem;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.services.receivers.EverydayPublicationsReceiver;
import com.zendatro.egazeti.services.receivers.SearchItemReceiver;
import com.zendatro.egazeti.utilities.Constants;
import com.zendatro.paymentplans.models.SubscriptionItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background services through the backend stand-in: each job's work is queued as the app queues it
 * and run by AppRun.runBackgroundWork as the system would; Volley answers on the main looper, which
 * AppRun.waitFor runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Phone stored as the app's user and also passed to the backend's markSubscriptionPaid, signIn
     * and deviceToken, so the app and the backend refer to the same account.
     */
    private static final String PHONE = "255700000001";
    /**
     * Code stored with PHONE; the multi-device case works by having the backend see a different
     * code for this phone while the app keeps sending this one.
     */
    private static final String CODE = "1111";

    private BackendStandIn backend;
    private Context context;
    private MUNDatabaseAdapter databaseAdapter;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        context = RuntimeEnvironment.getApplication();
        // Reads back what the jobs stored, so every table assertion depends on the job having
        // written its rows before it broadcast its answer.
        databaseAdapter = new MUNDatabaseAdapter(context);
        // Every test starts signed in with CODE and no push token; tests that need another user
        // state call signIn again.
        signIn(CODE, null);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppRun.endProcess();
    }

    @Test
    public void newspaperServiceFillsItsTableThenAddsOnlyNewerItemsWithinTheCap() {
        // Emptied so the first run has no stored date to send, and so stores the full list the
        // backend has for The Citizen, here the three ids asserted below.
        databaseAdapter.deleteOldData("publication_thecitizen");
        assertEquals("Finished", status(runCitizen()));
        assertEquals(Set.of(1101, 1102, 1103), citizenIds());

        // an older issue the app no longer holds is not sent again: only what is newer than the stored date
        databaseAdapter.deleteRowInTable("publication_thecitizen", "publication_id", "1101");
        // The new issue is dated now, so it is newer than 1102 and 1103 and is the only row the
        // second run should add. fresh holds the id the backend assigned, so the expectation does
        // not depend on how ids are numbered.
        int fresh = backend.addPublication(1520, "The Citizen extra");
        assertEquals("Finished", status(runCitizen()));
        assertEquals(Set.of(1102, 1103, fresh), citizenIds());

        // Adds ALLOWED_MAX_DB_ITEMS issues, all newer than the stored rows, so that together with
        // them the table would exceed the cap; keeping the newest ALLOWED_MAX_DB_ITEMS leaves
        // exactly this batch.
        Set<Integer> added = new HashSet<>();
        for (int i = 0; i < Constants.ALLOWED_MAX_DB_ITEMS; i++) {
            added.add(backend.addPublication(1520, "The Citizen extra " + i));
        }
        assertEquals("Finished", status(runCitizen()));
        // the oldest rows made room: the table holds the newest ALLOWED_MAX_DB_ITEMS
        assertEquals(added, citizenIds());
    }

    @Test
    public void subscriptionCheckAnswersEachStatusThePublicationScreenHandles() {
        // Signed in but with no subscription on the backend, so the check answers expired.
        assertEquals("expired", checkSubscription("Mwananchi").getStringExtra("eGAzetiSubscriptionStatus"));

        // With a single for one provider, asking for another provider gives the single-only
        // status, while the provider paid for is active and reports its daily allowance in
        // numberOfAllowedPublications.
        backend.markSubscriptionPaid(PHONE, 1, 1519); // daily single, Mwananchi
        assertEquals("userIsSubscribedToParticularSingleOnly",
                checkSubscription("The Citizen").getStringExtra("eGAzetiSubscriptionStatus"));
        Intent active = checkSubscription("Mwananchi");
        assertEquals("active", active.getStringExtra("eGAzetiSubscriptionStatus"));
        assertEquals(3, active.getIntExtra("numberOfAllowedPublications", -1));

        // Three downloads counted today use up the allowance of 3 asserted above, so the next
        // check reports the daily limit.
        for (int i = 0; i < 3; i++) {
            countDownload();
        }
        assertEquals("reachedTodayDownloadLimit",
                checkSubscription("Mwananchi").getStringExtra("eGAzetiSubscriptionStatus"));

        // A Tanzania-only bundle is added next to the single; asking for a provider outside that
        // scope now gives the Tanzania-only status instead of the single-only one.
        backend.markSubscriptionPaid(PHONE, 6, null); // daily bundle, Tanzania only
        assertEquals("userIsSubscribedToTanzaniaOnly",
                checkSubscription("Daily Nation").getStringExtra("eGAzetiSubscriptionStatus"));

        // The backend now sees a second code for PHONE and makes it the phone's current device,
        // while the app still sends CODE, so the check reports multiple devices.
        backend.signIn(PHONE, "2222");
        assertEquals("userHasLoggedInOnMultipleDevices",
                checkSubscription("Mwananchi").getStringExtra("eGAzetiSubscriptionStatus"));

        // The backend does not accept an empty code as a user, so the request no longer identifies
        // a registered phone.
        signIn("", null);
        assertEquals("userPhoneNumberIsNotRegistered",
                checkSubscription("Mwananchi").getStringExtra("eGAzetiSubscriptionStatus"));
    }

    @Test
    public void mobileMoneyPaymentIsOnlyRequestedSoTheUserStaysUnsubscribed() {
        // The chosen mobile network operator must be in preferences before pay() queues the job,
        // so that the request carries an operator the backend accepts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("selectedMNOName", "VODACOM").apply();
        // Only the first broadcast is used: run stops waiting at the first answer, and for fasthub
        // that answer is expected on the mobile-money action.
        Intent payment = pay("fasthub").get(0);
        assertEquals("egazetiUserPaymentNotification", payment.getAction());
        assertEquals("Finished", status(payment));
        // 200 is the status code nested in the backend's answer: the payment push was requested,
        // and no money has moved.
        assertEquals(200, payment.getIntExtra("aggregatorStatusCode", -1));

        // Requesting a payment adds no subscription, so the check still answers expired.
        assertEquals("expired", checkSubscription("Mwananchi").getStringExtra("eGAzetiSubscriptionStatus"));
    }

    @Test
    public void paymentRequestWithoutNetworkReachesMobileMoneyAndCardScreens() throws IOException {
        // Binds a free port and closes it at once, leaving a local port with nothing listening, so
        // connections fail quickly and the job sees a network error.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Switched before pay() and restored in finally, so later tests still reach the backend
        // even when pay() throws.
        System.setProperty("egazeti.backend", "https://127.0.0.1:" + closedPort);
        List<Intent> answers;
        try {
            answers = pay("fasthub");
        } finally {
            System.setProperty("egazeti.backend", backend.baseUrl());
        }
        // Both payment actions must carry the failure, so both broadcasts have to be in the list
        // by the time run stops waiting.
        assertEquals(2, answers.size());
        Set<String> actions = new HashSet<>();
        for (Intent answer : answers) {
            actions.add(answer.getAction());
            assertEquals("Network Error", status(answer));
        }
        assertEquals(Set.of("egazetiUserPaymentNotification", "egazetiDirectPayNotification"), actions);
    }

    @Test
    public void backgroundRefreshStoresSpecialReportsAudioBooksAdsAndRebuildsTheSearchIndex() {
        // Emptied so the two report rows asserted below come only from this run; they are listed
        // newest first.
        databaseAdapter.deleteOldData("special_report");
        assertEquals("Finished", status(run("notificationSpecialReports",
                () -> SpecialReportService.enqueueWork(context, new Intent()))));
        List<Integer> reports = new ArrayList<>();
        // 2733 is the provider id that the special-reports endpoint filters on, used here to
        // select the rows.
        for (CategoryItem item : databaseAdapter.getListOfPublications("special_report", "2733", "dt_other_screens")) {
            reports.add(item.getItemId());
        }
        assertEquals(List.of(1302, 1301), reports);

        assertEquals("Finished", status(run("audioBooksNotification",
                () -> AudioBookService.enqueueWork(context, new Intent()))));
        assertEquals(7002, databaseAdapter.getAudioBookByGiven("audio_book_tb", 5003).getAudioId());

        assertEquals("Finished", status(run("staticAdsNotification",
                () -> StaticAdsService.enqueueWork(context, new Intent()))));
        // the ad whose time is over is not served
        assertEquals(1, databaseAdapter.getTotaRowsInTable("static_ads_tb"));
        assertEquals(1, databaseAdapter.getCurrentStaticAds("static_ads_tb").getAdsId());

        assertEquals("Finished", status(run("adUnitsNotification",
                () -> AdManager.enqueueWork(context, new Intent()))));
        assertEquals(2, databaseAdapter.getTotaRowsInTable("ads_tbl"));

        // the search-index alarm's receiver queues the job, which the system then runs
        assertEquals("Finished", status(run("notificatinGeneralSearch",
                () -> new SearchItemReceiver().onReceive(context, new Intent("SearchServiceUpdaterTracker")))));
        // Each search row records which id column it indexes: the special-report category row uses
        // user_id with the provider id, and the single report uses content_id with its own id.
        assertEquals("user_id", searchRow("Special Report", "search_metadata"));
        assertEquals("2733", searchRow("Special Report", "item_id"));
        assertEquals("content_id", searchRow("Special Report: Tourism", "search_metadata"));
        assertEquals("1302", searchRow("Special Report: Tourism", "item_id"));
    }

    @Test
    public void dailyRefreshJobsEndOnlyOnceTheirAnswersAreStoredAndFeaturedBooksKeepTheirLanguages() throws ReflectiveOperationException {
        // The tables the daily receiver's jobs fill; all are emptied first, so a non-zero count
        // afterwards shows that the corresponding job wrote.
        List<String> tables = List.of("main_screen_publications", "publication_mwananchi", "publication_thecitizen",
                "publication_mwanaspoti", "special_report", "publication_books", "featured_books_tb", "uwaridi_books_tb",
                "audio_book_tb", "promotions");
        for (String table : tables) {
            databaseAdapter.deleteOldData(table);
        }
        // a book featured before, in another language than the ones featured now
        CategoryItem earlier = new CategoryItem();
        earlier.setItemId(5002);
        earlier.setTitle("Coffee Farming Guide");
        earlier.setLanguage("english");
        earlier.setPrice("5000");
        // Stored directly as english; after the refresh 5002 must keep that language, while the
        // newly featured books come back as swahili.
        databaseAdapter.inserContentToDB("simgazetiBooks", earlier, "featured_books_tb");

        // The receiver only queues the daily jobs; runBackgroundWork then runs them and returns
        // how many it ran, ten here.
        new EverydayPublicationsReceiver().onReceive(context, new Intent());
        assertEquals(10, AppRun.runBackgroundWork());
        // no waiting: once its job has ended, the system may end the process
        for (String table : tables) {
            assertTrue(table, databaseAdapter.getTotaRowsInTable(table) > 0);
        }
        Map<Integer, String> languages = new HashMap<>();
        for (CategoryItem book : databaseAdapter.getListOfBooks("featured_books_tb")) {
            languages.put(book.getItemId(), book.getLanguage());
        }
        assertEquals(Map.of(5001, "swahili", 5002, "english", 5003, "swahili"), languages);
    }

    @Test
    public void authKeyIsFetchedAndPushTokenRegisteredForTheStoredUser() {
        // Removed first, so the wait below succeeds only once AuthKyService stores a new key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("authKey").apply();
        // Started directly as a service rather than through a queued job, so only waitFor, running
        // the main looper, delivers the reply.
        Robolectric.buildService(AuthKyService.class).create().startCommand(0, 1);
        assertTrue(AppRun.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(context)
                .getString("authKey", "").isEmpty(), 20000));

        // Stores the user again with a push token; the old uuid row is deleted so the wait passes
        // only when RegisterNotification records this token.
        signIn(CODE, "push-token-1");
        databaseAdapter.deleteOldUUID();
        Robolectric.buildService(RegisterNotification.class).create().startCommand(0, 1);
        assertTrue(AppRun.waitFor(() -> "push-token-1".equals(databaseAdapter.getStoredUserInfo("uuid", "notification_tracker")), 20000));
        // Checks the server side too: the last token the backend received for PHONE.
        assertEquals("push-token-1", backend.deviceToken(PHONE));
    }

    // ------------------------------------------------------------------ helpers

    private void signIn(String code, String token) {
        // Stores PHONE with the given code and token as the app's user; an empty code is how the
        // unregistered case is produced.
        UserItem userItem = new UserItem();
        userItem.setPhoneOrEmail(PHONE);
        userItem.setAuthCodeOrPassword(code);
        userItem.setNotificationToken(token);
        databaseAdapter.storeUserInfo(userItem);
    }

    private Intent runCitizen() {
        return run("notificationTheCitizenNewspapers",
                () -> TheCitizenService.enqueueWork(context, new Intent()));
    }

    private Set<Integer> citizenIds() {
        Set<Integer> ids = new HashSet<>();
        List<CategoryItem> rows = databaseAdapter.getListOfPublications("publication_thecitizen", "", "dt_other_screens");
        for (CategoryItem item : rows) {
            ids.add(item.getItemId());
        }
        // A set hides repeats, so the row count is compared with the set size; an issue stored
        // twice fails here.
        assertEquals("no id twice", ids.size(), rows.size());
        return ids;
    }

    private Intent checkSubscription(String providerName) {
        SubscriptionItem item = new SubscriptionItem();
        // Only the name is set, so the backend falls back from the publication id to this provider
        // name to find the provider.
        item.setProviderName(providerName);
        Intent work = new Intent().putExtra("subscriptionPackageData", item);
        Intent answer = run("eGazetiUserSubscriptionNotification",
                () -> UserSubscriptionCheckerService.enqueueWork(context, work));
        assertEquals("Finished", status(answer));
        return answer;
    }

    private List<Intent> pay(String vendor) {
        SubscriptionItem item = new SubscriptionItem();
        // Describes the daily single for Mwananchi; the returned list holds whatever was broadcast
        // on either payment action.
        item.setId(1);
        item.setName("daily_single");
        item.setPrice(500);
        item.setProviderName("Mwananchi");
        item.setVendorName(vendor);
        Intent work = new Intent().putExtra("subscriptionPackageData", item);
        return run(new String[]{"egazetiUserPaymentNotification", "egazetiDirectPayNotification"},
                () -> PaymentService.enqueueWork(context, work));
    }

    /** A download of a Mwananchi issue, counted by the server as MunFileDownloader has it counted. */
    private void countDownload() {
        // Both callbacks count, so this only waits for the request to finish; the later
        // subscription check is what shows that the server recorded the download.
        AtomicInteger done = new AtomicInteger();
        MunSharedNetwork.getSharedNetwork(context).addToRequestQueue(new MUNConnect().incrementDownload(PHONE, CODE, "1001", "read",
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        done.incrementAndGet();
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        done.incrementAndGet();
                    }
                }), "increment_download");
        assertTrue(AppRun.waitFor(() -> done.get() > 0, 20000));
    }

    private String searchRow(String text, String column) {
        return databaseAdapter.munFindItemInTable("search_contents", "search_item", text, column);
    }

    private static String status(Intent intent) {
        // Each service reports its outcome in this extra; these tests expect "Finished" or
        // "Network Error".
        return intent.getStringExtra("localNotificationStatus");
    }

    private Intent run(String action, Runnable work) {
        // Single-action form; returns the first intent received.
        return run(new String[]{action}, work).get(0);
    }

    /** Queues one job, runs it and returns what is broadcast on the actions until the first answer (20 s at most). */
    private List<Intent> run(String[] actions, Runnable enqueue) {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registered before queueing, because the answer can be sent while runBackgroundWork is
        // still running the job.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        try {
            enqueue.run();
            // Exactly one job must have been queued by the enqueue call; a job that was not
            // queued, or one left over from an earlier step, fails here.
            assertEquals(1, AppRun.runBackgroundWork());
            // Returns as soon as one intent has arrived; broadcasts on other actions are in the
            // list only if they came before that.
            assertTrue("no answer on " + actions[0], AppRun.waitFor(() -> !received.isEmpty(), 20000));
            return received;
        } catch (ReflectiveOperationException e) {
            // runBackgroundWork declares ReflectiveOperationException; it is turned into a test
            // failure.
            throw new AssertionError(e);
        } finally {
            // Always unregistered, so this call's receiver cannot collect the broadcasts of a
            // later call.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
