/*
 * Submits promo codes on PromoCodeActivity against the backend and checks the title and button
 * text each answer leaves. One test reaches the screen from the SettingsEN row. The other builds
 * it directly through submit(phone, code), which signs that phone in first. Both overloads end in
 * submit(activity, code), which types the code, presses the button, runs background work and waits
 * until the button no longer reads "Please wait".
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.fragments.SettingsEN;
import com.zendatro.egazeti.fragments.SettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J10: a promo code typed on PromoCodeActivity goes through PromoCodeService to the backend
 * stand-in, and its answer code decides what the screen shows. The job opens it from the settings
 * row; the answer checks open it by its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeActivityTest {

    /**
     * A phone allowed to promote; the last case uses another phone to get the refusal.
     */
    private static final String PROMOTER = "255700000100";

    @Before
    public void setUp() {
        AppRun.backend();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void promoterRedeemsCode() throws Exception {
        AppRun.signedIn(PROMOTER, "4321");
        Activity settings = Robolectric.buildActivity(SettingsEN.class).setup().get();
        SettingsTest.tap(settings, "Promo Code");
        PromoCodeActivity activity = submit((PromoCodeActivity) AppRun.next(), "KARIBU7");

        assertEquals("Promo code KARIBU7 accepted: Wiki bure (7 days)", title(activity));
        Button ok = activity.findViewById(R.id.promo_code_submit);
        // After acceptance the button reads OK, and pressing it closes the screen.
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachAnswerCodeIsShown() throws Exception {
        // This first submit uses up the code for this phone, so the next one gets the
        // already-applied answer; the order of the two calls matters.
        submit(PROMOTER, "KARIBU7");
        PromoCodeActivity again = submit(PROMOTER, "KARIBU7");
        assertEquals("Promo code KARIBU7 was already applied", title(again));

        // an empty code is refused by the server as unknown
        PromoCodeActivity empty = submit(PROMOTER, "");
        // The empty code sits between the two spaces of the message.
        assertEquals("Promo code  not found", title(empty));
        assertEquals("Ok", button(empty));

        PromoCodeActivity usedUp = submit(PROMOTER, "ZAMANI");
        assertEquals("Promo code ZAMANI has been used up", title(usedUp));
        // Each answer sets its own button text, such as Ok, Subscribe user and OK, and the test
        // compares them exactly, case included.
        assertEquals("Subscribe user", button(usedUp));

        PromoCodeActivity notPromoter = submit("255700000999", "NUSU30");
        assertEquals("You are not authorized to promote users!, Ask Northwind Admin", title(notPromoter));
        assertEquals("OK", button(notPromoter));
    }

    /** Signs the phone in, opens the promo code screen, submits the code and waits for the answer. */
    private static PromoCodeActivity submit(String phone, String code) throws Exception {
        AppRun.signedIn(phone, "4321");
        // A new screen for each call, so no text from an earlier answer is left over.
        return submit(Robolectric.buildActivity(PromoCodeActivity.class).setup().get(), code);
    }

    private static PromoCodeActivity submit(PromoCodeActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.promo_code_field)).setText(code);
        activity.findViewById(R.id.promo_code_submit).performClick();
        AppRun.runBackgroundWork();
        // The button reads "Please wait" while the request runs, so any other text means an answer
        // has been shown.
        assertTrue(AppRun.waitFor(() -> !button(activity).equals("Please wait"), 10000));
        return activity;
    }

    private static String title(PromoCodeActivity activity) {
        return ((TextView) activity.findViewById(R.id.promo_code_title_view)).getText().toString();
    }

    private static String button(PromoCodeActivity activity) {
        return ((Button) activity.findViewById(R.id.promo_code_submit)).getText().toString();
    }
}
