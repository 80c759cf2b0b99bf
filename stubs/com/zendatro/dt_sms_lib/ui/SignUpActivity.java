// Stand-in for the SMS sign-up screen of the separate dt_sms_lib module (not in the tree; its SMS
// service can't be had here). The screen, built in code, asks for the phone number and the code
// (views android.R.id.text1, android.R.id.text2 and the button android.R.id.button1), in Swahili when
// the extra "userSelectedLanguage" is "swahili", else in English. An empty field is refused with a
// toast; otherwise it sends the local broadcast "dtStoreUserCredsNotification" with
// localNotificationStatus "dtCredsVerificationCompleted", dtSMSUserPhone and dtSMSUserCode, and closes.
package com.zendatro.dt_sms_lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SignUpActivity extends Activity {

    private EditText phoneView;
    private EditText codeView;
    private boolean swahili;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swahili = "swahili".equals(getIntent().getStringExtra("userSelectedLanguage"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(swahili ? "Jisajili kwa namba yako ya simu" : "Sign up with your phone number");
        layout.addView(title);

        phoneView = new EditText(this);
        phoneView.setId(android.R.id.text1);
        phoneView.setHint(swahili ? "Namba ya simu" : "Phone number");
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneView);

        codeView = new EditText(this);
        codeView.setId(android.R.id.text2);
        codeView.setHint(swahili ? "Namba ya uthibitisho" : "Verification code");
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(codeView);

        Button submit = new Button(this);
        submit.setId(android.R.id.button1);
        submit.setText(swahili ? "Jisajili" : "Sign up");
        submit.setOnClickListener(v -> submit());
        layout.addView(submit);

        setContentView(layout);
    }

    private void submit() {
        String phone = phoneView.getText().toString().trim();
        String code = codeView.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(this, swahili ? "Weka namba yako ya simu" : "Enter your phone number",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.isEmpty()) {
            Toast.makeText(this, swahili ? "Weka namba ya uthibitisho" : "Enter the verification code",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent credentials = new Intent("dtStoreUserCredsNotification");
        credentials.putExtra("localNotificationStatus", "dtCredsVerificationCompleted");
        credentials.putExtra("dtSMSUserPhone", phone);
        credentials.putExtra("dtSMSUserCode", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(credentials);
        finish();
    }
}
