/*
 * Lets the user pick a payment channel for a subscription and passes the choice on to
 * PreAmbleCheckerActivity. onCreate wires every channel button to the shared onClick, loads a
 * banner ad, and sets English text when the language check does not report Swahili. For each
 * active channel, onClick stores a channel name in default SharedPreferences under
 * "selectedMNOName" and tags the SubscriptionItem from this activity's own intent with a vendor
 * name. It then forwards that item with the action "makePaymentRequest" and closes this screen.
 * Two buttons only show a coming-soon Snackbar, and clearViewTracker finishes the activity when a
 * "Finished" status arrives on "dtClearMNOViewNotification".
 */
package com.zendatro.egazeti.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

public class MNOSelector extends AppCompatActivity implements View.OnClickListener {

    /**
     * Title and hint views; their English resources are set in onCreate only when the language is
     * not Swahili.
     */
    TextView paymentHint, mnoSelectorTitle;
    /**
     * One button per payment channel. All of them use this activity as their click listener, so
     * onClick tells them apart by view id.
     */
    ImageButton airtelMoneyButton, tigoButton, zantelButton, vodacomMpesaButton, halotelButton,
            ttclButton, creditCard;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mno_selector);

        mnoSelectorTitle  = findViewById(R.id.bundle_details);
        paymentHint = findViewById(R.id.paymentHint);

        airtelMoneyButton = findViewById(R.id.airtel_button);
        vodacomMpesaButton = findViewById(R.id.vodacom_button);
        creditCard = findViewById(R.id.credit_card);
        creditCard.setOnClickListener(this);

        ttclButton = findViewById(R.id.ttcl_button);
        ttclButton.setOnClickListener(this);
        tigoButton = findViewById(R.id.tigo_pesa_button);
        tigoButton.setOnClickListener(this);
        halotelButton = findViewById(R.id.halopesa_button);
        halotelButton.setOnClickListener(this);
        zantelButton = findViewById(R.id.zantel_button);
        zantelButton.setOnClickListener(this);

        airtelMoneyButton.setOnClickListener(this);
        vodacomMpesaButton.setOnClickListener(this);

        //ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion callback is empty, so the ad request below is built and loaded right
            // after initialization starts, without waiting for it to finish.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // In Swahili the layout's own text is kept; otherwise the title and hint are replaced with
        // their English string resources.
        if(!MUNUtilites.iSwahiliLanguage(this))
        {
            mnoSelectorTitle.setText(R.string.mno_title);
            paymentHint.setText(R.string.payment_hint_en);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the two coming-soon buttons, which never read it.
        SubscriptionItem subscriptionItem = null;
        Intent paymentScreenIntent = new Intent(getBaseContext(), PreAmbleCheckerActivity.class);
        // Default preferences belong to the whole app, so the channel name written here is kept
        // after this activity calls finish().
        SharedPreferences MNOSelectionDecider = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mNOEditor = MNOSelectionDecider.edit();
        switch (v.getId()) {
            case R.id.airtel_button:
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in the same process already sees the new name.
                mNOEditor.putString("selectedMNOName", "AIRTEL").apply();
                 // The intent that started this screen must carry "subscriptionPackageData",
                 // because setVendorName is called on the result with no null check.
                 subscriptionItem = (SubscriptionItem) getIntent().getSerializableExtra("subscriptionPackageData");
                 // Every mobile-money channel uses the vendor name "fasthub"; only the card case
                 // below uses "dpo".
                 subscriptionItem.setVendorName("fasthub");
                paymentScreenIntent.putExtra("forWhichActionTracker","makePaymentRequest");
                paymentScreenIntent.putExtra("subscriptionPackageData", subscriptionItem);
                startActivity(paymentScreenIntent);
                // The receiver is registered just before finish() and stays registered with the
                // app-wide LocalBroadcastManager until its own onReceive unregisters it.
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(clearViewTracker,
                        new IntentFilter("dtClearMNOViewNotification"));
                finish();
                break;

            case R.id.tigo_pesa_button:
                mNOEditor.putString("selectedMNOName", "TIGO").apply();
                subscriptionItem = (SubscriptionItem) getIntent().getSerializableExtra("subscriptionPackageData");
                subscriptionItem.setVendorName("fasthub");
                paymentScreenIntent.putExtra("forWhichActionTracker","makePaymentRequest");
                paymentScreenIntent.putExtra("subscriptionPackageData", subscriptionItem);
                startActivity(paymentScreenIntent);
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(clearViewTracker,
                        new IntentFilter("dtClearMNOViewNotification"));
                finish();
                break;

            case R.id.vodacom_button:
                mNOEditor.putString("selectedMNOName", "VODACOM").apply();
                subscriptionItem = (SubscriptionItem) getIntent().getSerializableExtra("subscriptionPackageData");
                subscriptionItem.setVendorName("fasthub");
                paymentScreenIntent.putExtra("forWhichActionTracker","makePaymentRequest");
                paymentScreenIntent.putExtra("subscriptionPackageData", subscriptionItem);
                startActivity(paymentScreenIntent);
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(clearViewTracker,
                        new IntentFilter("dtClearMNOViewNotification"));
                finish();
                break;

            // Nothing is stored and no payment starts for this channel; the screen stays open and
            // shows a localized coming-soon message.
            case R.id.ttcl_button:
                if(!MUNUtilites.iSwahiliLanguage(this)){
                    Snackbar.make(v, "T-Pesa is Coming soon", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(v, "Huduma ya T-PESA itaanza hivi karibuni", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                break;


            case R.id.halopesa_button:
                // Follows the same store, tag, forward and finish steps as the other mobile-money
                // channels, changing only the stored name.
                mNOEditor.putString("selectedMNOName", "HALOPESA").apply();
                subscriptionItem = (SubscriptionItem) getIntent().getSerializableExtra("subscriptionPackageData");
                subscriptionItem.setVendorName("fasthub");
                paymentScreenIntent.putExtra("forWhichActionTracker","makePaymentRequest");
                paymentScreenIntent.putExtra("subscriptionPackageData", subscriptionItem);
                startActivity(paymentScreenIntent);
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(clearViewTracker,
                        new IntentFilter("dtClearMNOViewNotification"));
                finish();
                break;

            case R.id.zantel_button:
                if(!MUNUtilites.iSwahiliLanguage(this)){
                    Snackbar.make(v, "EzyPesa is Coming soon", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(v, "Huduma ya EZY-PESA itaanza hivi karibuni", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                break;
            case R.id.credit_card:
                // Card payment follows the same steps as the mobile channels but tags the item
                // with the "dpo" vendor.
                mNOEditor.putString("selectedMNOName", "CREDIT_CARD").apply();
                subscriptionItem = (SubscriptionItem) getIntent().getSerializableExtra("subscriptionPackageData");
                subscriptionItem.setVendorName("dpo");
                paymentScreenIntent.putExtra("forWhichActionTracker","makePaymentRequest");
                paymentScreenIntent.putExtra("subscriptionPackageData", subscriptionItem);
                startActivity(paymentScreenIntent);
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(clearViewTracker,
                        new IntentFilter("dtClearMNOViewNotification"));
                finish();
                break;
        }
    }

    /**
     * Registered again on each payment click. On any broadcast matching its filter it finishes the
     * activity if the status is "Finished", then unregisters itself, so each registration handles
     * at most one message.
     */
    private BroadcastReceiver clearViewTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must include "localNotificationStatus", since equals is called
            // directly on the extra.
            if(intent.getStringExtra("localNotificationStatus").equals("Finished")){
                finish();
            }
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(clearViewTracker);
        }
    };
}
