/*
 * Sends a promo code typed by the user, together with the stored phone number, to a background
 * service and shows the service's reply on the same screen. Pressing submit hides the field, shows
 * a spinner and registers a local broadcast receiver. It then starts the service with a PromoCode
 * extra. The receiver reads the status the service broadcasts, rewrites the title and button, and
 * unregisters itself. The screen also loads a banner ad when it is created.
 */
package com.zendatro.egazeti.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.PromoCode;
import com.zendatro.egazeti.services.PromoCodeService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class PromoCodeActivity extends AppCompatActivity implements View.OnClickListener {

    EditText promoCodeView;
    Button submitPromoButton;
    ProgressBar waitingStatus;
    MUNDatabaseAdapter munDatabaseAdapter;
    TextView title;
    AdView mAdView;

    /**
     * Rebuilt on every submission and passed as the "promoData" extra, so PromoCode must be
     * Parcelable or Serializable for putExtra to accept it.
     */
    PromoCode promoCodeInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_code_view);

        promoCodeView = findViewById(R.id.promo_code_field);
        submitPromoButton = findViewById(R.id.promo_code_submit);
        waitingStatus = findViewById(R.id.waiting_status);
        title = findViewById(R.id.promo_code_title_view);

        submitPromoButton.setOnClickListener(this);
        munDatabaseAdapter = new MUNDatabaseAdapter(this);

        promoCodeView.setFocusable(true);

        // The initialization callback is empty and the ad request is built right away, without
        // waiting for it to finish.
        MobileAds.initialize(this, initializationStatus -> {
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the service answers lets its receiver go.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(subscriptionChecker);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.promo_code_submit){
            handlePromocodeSubmission();
        }
    }

    private void handlePromocodeSubmission() {
        // The text is sent as typed, with no check for empty input or whitespace.
        String promoCode = promoCodeView.getText().toString();
        System.out.println(promoCode);

        waitingStatus.setVisibility(View.VISIBLE);

        submitPromoButton.setText("Please wait");
        // Hiding the field keeps its text, so a later retry reads the same code again.
        promoCodeView.setVisibility(View.GONE);

        // Registered before the service starts, so a reply broadcast cannot arrive before anything
        // is listening; the action string must match the one the service broadcasts.
        LocalBroadcastManager.getInstance(PromoCodeActivity.this).registerReceiver(
                subscriptionChecker, new IntentFilter("promoCodeNotificationStatus"));

        // The phone comes from the local database under the "phone" key of "user_info" and may be
        // whatever was stored at sign-in.
        String phone = munDatabaseAdapter.getStoredUserInfo("phone", "user_info");
        promoCodeInstance = new PromoCode();
        promoCodeInstance.setClientPhone(phone);
        promoCodeInstance.setCode(promoCode);

        // The service reports back only through the local broadcast handled by subscriptionChecker
        // below, never through a return value.
        Intent promoCodeIntent = new Intent(getBaseContext(), PromoCodeService.class);
        promoCodeIntent.putExtra("promoData", promoCodeInstance);
        startService(promoCodeIntent);

    }

    /*
    * BroadcastReceiver
    *
    * */

    private BroadcastReceiver subscriptionChecker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "Finished", "Network Error" and "Data Error" change the screen; any other
            // status just unregisters the receiver.
            String status = intent.getStringExtra("localNotificationStatus");

            switch(status){

                case "Finished":
                    //changes in views to indicate subscription status
                    String message = intent.getStringExtra("promoCodeServerMessage");
                    // Defaults to 0 when missing; 0 matches no case, so only the spinner is hidden
                    // and the title stays as it was.
                    int statusCode = intent.getIntExtra("promoCodeServerStatus", 0);

                    waitingStatus.setVisibility(View.GONE);

                    // Every handled code replaces the button's listener with one that closes the
                    // screen, so onClick no longer resubmits. For 601 a fixed title is shown; for
                    // 200, 201, 404 and 602 the server message is shown.
                    switch (statusCode){

                        case 601:
                            title.setText("You are not authorized to promote users!, Ask Northwind Admin");
                            submitPromoButton.setText("OK");
                            submitPromoButton.setOnClickListener(v -> {
                                finish();
                            });
                            break;
                        case 200:
                        case 201:
                            title.setText(message);
                            submitPromoButton.setText("OK");
                            submitPromoButton.setOnClickListener(v -> finish());
                            break;
                        case 404:
                            title.setText(message);
                            submitPromoButton.setText("Ok");
                            submitPromoButton.setOnClickListener(v -> finish());
                            break;
                        case 602:
                            title.setText(message);
                            submitPromoButton.setText("Subscribe user");
                            submitPromoButton.setOnClickListener(v -> finish());
                            break;
                    }
                    break;

                // The spinner stays visible here, and the field stays hidden.
                case "Network Error":
                    title.setText("Promo code: Network Error");
                    submitPromoButton.setText("Retry");
                    // Retry calls handlePromocodeSubmission again, which registers the receiver
                    // anew and resends the text still in the hidden field.
                    submitPromoButton.setOnClickListener(v -> {
                        handlePromocodeSubmission();
                    });
                    break;

                case "Data Error":
                    // The screen closes on the next press, without resending anything.
                    title.setText("Data Error, 7801");
                    submitPromoButton.setText("OK");
                    submitPromoButton.setOnClickListener(v -> {
                        finish();
                    });
                    break;
            }

            // The receiver removes itself after every status (or in onDestroy), so each
            // submission, including a retry, registers it exactly once.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(subscriptionChecker);

        }
    };
}
