/*
 * Shows a payment page in a WebView and loads the address passed in the launching intent's
 * "dpoPaymentURL" extra. The toolbar becomes the support action bar, with a fixed title, white
 * title text, an up arrow and the launcher logo. A back button closes the activity, and its label
 * is English or Swahili depending on MUNUtilites.iSwahiliLanguage.
 */
package com.zendatro.egazeti.activities.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.util.Objects;

public class DpoPayment extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    Button fromDpoButton;
    WebView dpoWebView;
    /**
     * Starts empty and stays empty when the intent carries no extras.
     */
    String paymentUrl = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dpo_payment);

        toolbar = findViewById(R.id.toolbar);
        fromDpoButton = findViewById(R.id.dpo_back_button);
        fromDpoButton.setOnClickListener(this);

        dpoWebView = findViewById(R.id.dpo_web_view);

        setSupportActionBar(toolbar);
        // The title is set again below alongside the logo, so both calls give the same text.
        Objects.requireNonNull(getSupportActionBar()).setTitle("eGazeti | DPO");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        if (!MUNUtilites.iSwahiliLanguage(this)) {
            fromDpoButton.setText(R.string.back_en);
        } else {
            fromDpoButton.setText(R.string.back_sw);
        }

        Objects.requireNonNull(getSupportActionBar()).setTitle("eGazeti | DPO");
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.mipmap.ic_launcher);


        Bundle bundle =getIntent().getExtras();

        // With no extras nothing is loaded and the WebView stays blank.
        if (bundle!=null){

            paymentUrl = bundle.getString("dpoPaymentURL");

            dpoWebView.loadUrl(paymentUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and tapping it ends the activity.
        switch (v.getId()){
            case R.id.dpo_back_button:
                finish();
                break;
        }
    }
}
