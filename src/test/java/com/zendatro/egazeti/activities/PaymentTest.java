/*
 * Drives the subscribe-and-pay journeys with Robolectric against the BackendStandIn from
 * AppRun.backend(). Each test starts signed in on both the backend and the app. It reaches a plan
 * screen through the plans helper, then goes through the payment-method screen, MNOSelector, to
 * PreAmbleCheckerActivity, whose status text and retry button report each answer. The plans helper
 * relies on MainActivity having filled sub_type_tb first. Tests that cut the network swap the
 * egazeti.backend system property and restore it in finally. The clock fixed by one test is reset
 * to system time in tearDown.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.forms.DpoPayment;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.tableview.PricingSelectionActivity;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.zendatro.paymentplans.ui.SubscriptionPlansActivity;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J7: subscribe and pay. An expired subscription check offers the plans; the plan chosen goes through the main
 * screen (behind) to the payment method, then to the payment request the backend stand-in answers; the account
 * screen's pay button for an ended plan goes to the payment method too.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The same phone is signed in on both sides in setUp, and markPaid and markSubscriptionPaid
     * are asked about it.
     */
    private static final String PHONE = "255712345678";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.installProviders();
        // The backend and the app get the same phone and code, so the app's requests name an
        // account the backend has.
        backend.signIn(PHONE, "4321");
        AppRun.signedIn(PHONE, "4321");
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the setCurrentMillisFixed of the account-screen test; without this, later tests
        // would run eight days ahead on Joda time.
        DateTimeUtils.setCurrentMillisSystem();
        AppRun.endProcess();
    }

    @Test
    public void pricingTableToMobileMoneyRequestAndUssdPush() throws Exception {
        Activity pricing = plans("Mwananchi");
        assertTrue(pricing instanceof PricingSelectionActivity);
        // tap searches the whole window for a TextView reading exactly "14,000" and clicks its
        // nearest clickable ancestor. A false result means the price was not shown.
        assertTrue(tap(pricing.getWindow().getDecorView(), "14,000"));
        // The condition is already true and the result is ignored; the call only gives queued work
        // a turn before the details text is read.
        AppRun.waitFor(() -> true, 0);
        assertEquals("Access to:\nMwananchi ONLY", text(pricing, R.id.single_details));
        pricing.findViewById(R.id.single_button).performClick();
        AppRun.waitFor(() -> true, 0);

        Activity mno = AppRun.next();
        assertTrue(mno instanceof MNOSelector);
        mno.findViewById(R.id.vodacom_button).performClick();
        // the phone is turned while the request is on its way: it is sent once
        ActivityController<PreAmbleCheckerActivity> waiting = Robolectric.buildActivity(PreAmbleCheckerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The configuration is copied rather than edited in place, so the landscape value differs
        // from the current one when it is handed to the controller.
        Configuration turned = new Configuration(waiting.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange can give a new instance, so the one it returns is checked, not
        // waiting.get() from before the turn.
        PreAmbleCheckerActivity payment = waiting.configurationChange(turned).get();
        assertEquals("To finalize payment, please wait for USSD push", answer(payment));
        payment.findViewById(R.id.retry_button).performClick();
        // Once the push message is shown, the retry button closes the screen instead of sending
        // again.
        assertTrue(payment.isFinishing());
        // markPaid returning 1 shows exactly one pending payment existed, so turning the phone did
        // not send the request twice.
        assertEquals("the monthly plan waits for the customer", 1, backend.markPaid(PHONE));
    }

    @Test
    public void aPlanTappedOnPricingOpenedWithoutALanguageIsDescribedInEnglishOnTheScreenShown() {
        // Only the publication name is given and no language extra, yet the plan text below must
        // come out in English.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PricingSelectionActivity.class)
                .putExtra("selectedPublicationName", "Mwananchi");
        ActivityController<PricingSelectionActivity> pricing = Robolectric.buildActivity(PricingSelectionActivity.class, intent).setup();
        TextView left = pricing.get().findViewById(R.id.single_details);
        // The first instance's text is kept so that it can be compared after recreate.
        String leftText = left.getText().toString();
        // turned: the screen is made again
        pricing.recreate();
        assertTrue(tap(pricing.get().getWindow().getDecorView(), "14,000"));
        AppRun.waitFor(() -> true, 0);
        assertEquals("Access to:\nMwananchi ONLY", text(pricing.get(), R.id.single_details));
        // The view from before recreate must still show its old text: the tap on the new screen
        // must not reach it.
        assertEquals(leftText, left.getText().toString());
    }

    @Test
    public void cardPaymentOpensItsPageThenVerifiesUntilPaid() throws Exception {
        Activity pricing = plans("The Citizen");
        // The 1,400 plan tapped here is the one the payment page later reports as Tsh 1400.
        assertTrue(tap(pricing.getWindow().getDecorView(), "1,400"));
        AppRun.waitFor(() -> true, 0);
        pricing.findViewById(R.id.single_button).performClick();
        AppRun.waitFor(() -> true, 0);
        AppRun.next().findViewById(R.id.credit_card).performClick();
        PreAmbleCheckerActivity payment = (PreAmbleCheckerActivity) AppRun.next();
        // Runs the queued payment request. Its answer starts the card page, which is only peeked
        // so that AppRun.next() below still returns it.
        AppRun.runBackgroundWork();
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        // Kept so that it can be handed back as the page's result when the network is cut.
        Intent pageIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        DpoPayment dpo = (DpoPayment) AppRun.next();
        // The token the app saved must be the ID the web view loaded, which ties the page to this
        // transaction.
        String token = payment.getSharedPreferences("directPayOnlinePreferences", Context.MODE_PRIVATE).getString("transactionToken", "");
        String url = shadowOf((WebView) dpo.findViewById(R.id.dpo_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/dpo/pay?ID=" + token));
        // Reads the page from the backend to confirm the amount and plan, and that it is still
        // waiting for payment.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Tsh 1400 for daily_bundle: waiting for payment"));
        }
        dpo.findViewById(R.id.dpo_back_button).performClick();
        assertTrue(dpo.isFinishing());

        // the verification meets no network; retry verifies the same transaction, it pays nothing anew
        String stand = System.getProperty("egazeti.backend");
        // Nothing listens on port 1 of localhost, so the verification triggered next fails with a
        // network error. finally restores the old value even if the assertion fails.
        System.setProperty("egazeti.backend", "https://127.0.0.1:1");
        try {
            // A cancelled result from the card page is what makes the checker verify the
            // transaction.
            shadowOf(payment).receiveResult(pageIntent, Activity.RESULT_CANCELED, null);
            assertEquals("Network problem, please Retry", answer(payment));
        } finally {
            System.setProperty("egazeti.backend", stand);
        }
        payment.findViewById(R.id.retry_button).performClick();
        // Retry verifies the same token, and the backend says it is unpaid. The token in the
        // message shows that no new transaction was made.
        assertEquals("Error: transaction " + token + " is not paid yet", answer(payment));
        backend.markPaid(PHONE);
        payment.findViewById(R.id.retry_button).performClick();
        AppRun.runBackgroundWork();
        // After markPaid, the next retry succeeds and the checker closes itself.
        assertTrue(AppRun.waitFor(payment::isFinishing, 10000));
        assertEquals("Success, Click read to view publication", ShadowToast.getTextOfLatestToast());

        // Read now: only the check screen handles the check's answer, so the publication downloads once
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PublicationDetails details = PublicationDetailsTest.tapFirstCard(R.id.currentNewspapersRecyclerView);
        details.findViewById(R.id.details_read_button).performClick();
        // The check screen started by Read is passed over here.
        AppRun.next();
        AppRun.runBackgroundWork();
        // Keeps taking started screens until one is the reader, for up to 20000 ms.
        assertTrue(AppRun.waitFor(() -> AppRun.next() instanceof DauPdfReader, 20000));
        // A condition that never holds lets the full 1000 ms pass, giving any second download time
        // to be recorded before the count is checked.
        AppRun.waitFor(() -> false, 1000);
        assertEquals(1, new MUNDatabaseAdapter(details).getUserDownloads("downloads").size());
    }

    @Test
    public void theAccountScreensPayButtonGoesThroughTheOperatorChoiceToAPendingPayment() throws Exception {
        // Records a paid plan for the phone. The screen later shows it as Weekly single.
        backend.markSubscriptionPaid(PHONE, 2, 1519);
        // eight days later the weekly plan has ended
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + 8 * 86400000L);
        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        AppRun.runBackgroundWork();
        View pay = account.findViewById(R.id.subscribe_button);
        // The pay button only becomes visible after the ended plan has been reported, so its
        // visibility marks that the answer arrived.
        assertTrue(AppRun.waitFor(() -> pay.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Weekly single", text(account, R.id.subscription_type_view));
        pay.performClick();
        // Pressing pay closes the account screen as it starts the operator choice.
        assertTrue(account.isFinishing());

        Activity mno = AppRun.next();
        assertTrue(mno instanceof MNOSelector);
        mno.findViewById(R.id.vodacom_button).performClick();
        assertEquals("To finalize payment, please wait for USSD push", answer((PreAmbleCheckerActivity) AppRun.next()));
        // Exactly one pending payment shows that the pay button sent a single request.
        assertEquals("the weekly plan waits for the customer", 1, backend.markPaid(PHONE));
    }

    @Test
    public void otherProvidersPlanWithoutNetworkShowsTheErrorAndRetries() throws Exception {
        Activity plans = plans("Daily Nation");
        assertTrue(plans instanceof SubscriptionPlansActivity);
        // For this provider the plans come as a list in SubscriptionPlansActivity, not the pricing
        // table, so the plan is chosen by its row text.
        shadowOf((ListView) plans.findViewById(R.id.subscription_plans_list)).clickFirstItemContainingText("weekly_bundle");
        AppRun.waitFor(() -> true, 0);
        Activity mno = AppRun.next();
        String stand = System.getProperty("egazeti.backend");
        // Points the app at an address where nothing listens, so the operator click below meets no
        // network.
        System.setProperty("egazeti.backend", "https://127.0.0.1:1");
        PreAmbleCheckerActivity payment;
        try {
            mno.findViewById(R.id.tigo_pesa_button).performClick();
            payment = (PreAmbleCheckerActivity) AppRun.next();
            assertEquals("Network problem, please Retry", answer(payment));
        } finally {
            // Restored before retry, so the retry reaches the backend and gets the push message.
            System.setProperty("egazeti.backend", stand);
        }
        payment.findViewById(R.id.retry_button).performClick();
        assertEquals("To finalize payment, please wait for USSD push", answer(payment));
    }

    /**
     * The main screen, then the subscription check of a publication of the provider as the publication screen opens
     * it; the user has no subscription, so the check offers the plans: the screen returned.
     */
    private static Activity plans(String provider) throws Exception {
        // MainActivity's background work fills sub_type_tb, which the check needs; the helper
        // waits up to 10000 ms for that table to have rows.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.runBackgroundWork();
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(RuntimeEnvironment.getApplication());
        assertTrue(AppRun.waitFor(() -> !db.isTableEmpty("sub_type_tb"), 10000));
        SubscriptionItem item = new SubscriptionItem();
        item.setProviderName(provider);
        // The extras name the check to run and the provider whose plans it should offer.
        Intent check = new Intent(RuntimeEnvironment.getApplication(), PreAmbleCheckerActivity.class)
                .putExtra("forWhichActionTracker", "checkSubscriptionStatusRequest")
                .putExtra("subscriptionPackageData", item);
        PreAmbleCheckerActivity checker = Robolectric.buildActivity(PreAmbleCheckerActivity.class, check).setup().get();
        AppRun.runBackgroundWork();
        // With no subscription, the check closes itself after starting the plan screen, which
        // AppRun.next() returns.
        assertTrue(AppRun.waitFor(checker::isFinishing, 10000));
        return AppRun.next();
    }

    /** Runs the request the screen queued and returns the answer it shows with its button. */
    private static String answer(PreAmbleCheckerActivity payment) throws Exception {
        AppRun.runBackgroundWork();
        // The retry button appears once the answer is in, so its visibility is the signal to read
        // the status text.
        View button = payment.findViewById(R.id.retry_button);
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE, 10000));
        return text(payment, R.id.status_text_view);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view showing the text: the clickable view that holds it. */
    private static boolean tap(View view, String text) {
        // The text must match in full, so "14,000" does not match a view reading "140,000".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs from the matching text through its parents to the first one that has a click
            // listener.
            for (View v = view; v != null; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    // Returns performClick's own result. If no parent has a listener, the search
                    // goes on to the children and may end in false.
                    return v.performClick();
                }
            }
        }
        // Searches depth-first in child order, so the first match in layout order is the one
        // tapped.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
