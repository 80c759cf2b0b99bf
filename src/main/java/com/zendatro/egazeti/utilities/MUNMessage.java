/*
 * Static toast helpers. One posts a long toast onto the main thread so that any thread can call
 * it. The other keeps a short toast on screen by showing it again on a timer.
 */
package com.zendatro.egazeti.utilities;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class MUNMessage {

    public static void message(final Context context, final String message) {

        // Posting to the main looper lets background threads call this; a NullPointerException
        // from show is swallowed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                }
            }
        });
    }

    private MUNMessage() {

    }

    private static final int SHORT_TOAST_DURATION = 2000;

    public static void makeLongToastMessage(Context context, String message, long duration) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The final show in onFinish adds about one short-toast length, hence the subtraction. For
        // example, a duration of 6000 gives a 4000 ms countdown, and the countdown never drops
        // below 1000.
        long toastShorterDuration = Math.max(duration - SHORT_TOAST_DURATION, 1000);

        new CountDownTimer(toastShorterDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.show();
            }
        }.start();
    }
}
