package com.zendatro.egazeti;

import android.app.Activity;

import com.zendatro.egazeti.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in, launches the launcher activity under Robolectric as a
 * fresh install would, and prints the screen it lands on. Not part of the test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.backend();
        AppRun.installProviders();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity landed = AppRun.next();
        System.out.println("Landed on " + AppRun.screen(landed == null ? main : landed));
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }
}
