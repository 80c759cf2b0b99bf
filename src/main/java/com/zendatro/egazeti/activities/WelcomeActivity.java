/*
 * Entry screen shown at first start and after sign-out. It loads a banner ad, opens the license
 * text in a browser when the policy link is tapped, and records acceptance of the terms before
 * moving on to MainActivity.
 */
package com.zendatro.egazeti.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    Button nextButton;

    TextView policyView;

    MUNDatabaseAdapter databaseAdapter;

    static final String EGAZETI_EULA_POLICY = "https://publisher.example/app_lic.txt";

    //Google Admob
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //Initialize Google Admob
        MobileAds.initialize(this, initializationStatus -> {
        });

        //Load Banner ADs
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        databaseAdapter = new MUNDatabaseAdapter(this);

        nextButton = findViewById(R.id.next_button);
        policyView = findViewById(R.id.policy_view);

        nextButton.setOnClickListener(this);
        policyView.setOnClickListener(this);

        //Check if Swahili or English Language
        if (!MUNUtilites.iSwahiliLanguage(this)) {
            nextButton.setText(R.string.welcome_next_button_title);
            policyView.setText(R.string.policy_link_en);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next_button:
                // Stored as accepted when the user goes on. apply writes in the background, so the
                // flag is set in memory before MainActivity starts.
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean("termsAndCondition", true)
                        .apply();

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Closes the welcome screen so back from MainActivity does not return to it.
                finish();
                break;

            case R.id.policy_view:
                // Opens the license text with whatever app handles a plain view intent for the
                // URL.
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(EGAZETI_EULA_POLICY));
                startActivity(webIntent);
                break;
        }
    }

}
