package com.zendatro.egazeti;

import android.app.Application;

import io.paperdb.Paper;

/**
 * The application class named in the manifest. Paper must be initialised before the pricing
 * table writes its items with Paper.book().
 */
public class EgazetiApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
    }
}
