/*
 * Shows the about screen. It sets the layout, starts the Mobile Ads SDK and loads one banner
 * request into the ad view. It gives the action bar a title, an up arrow and the launcher logo. It
 * writes the installed package's versionName into the version text view.
 */
package com.zendatro.egazeti.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.egazeti.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Objects;

public class About extends AppCompatActivity {

    AdView mAdView;
    TextView appVersionView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        appVersionView = findViewById(R.id.app_version_textview);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // requireNonNull throws if the theme gives no action bar, so the unchecked calls on the
        // next lines can rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setTitle("eGazeti | Kuhusu Sisi");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.mipmap.ic_launcher);


        try {
            // Flags of 0 ask only for basic package info, which is enough for versionName; if the
            // lookup fails, the trace is printed and the view keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionView.setText("Version: " +packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
