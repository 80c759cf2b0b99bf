/*
 * Shows the "update_message" string passed in the launching intent, and updateContent opens the
 * app's Play Store listing with an ACTION_VIEW intent.
 */
package com.zendatro.egazeti.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.egazeti.R;

public class AppVersioning extends AppCompatActivity {

    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_versioning);
        message = findViewById(R.id.messageTextView);
        // getExtras returns null when the starter put no extras, so callers must supply the
        // "update_message" extra or the next line throws.
        Bundle bundle = getIntent().getExtras();
        message.setText(bundle.getString("update_message"));
    }

    public void updateContent(View view){

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.zendatro.egazeti"));
        startActivity(intent);

    }
}
