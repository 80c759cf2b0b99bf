// Stand-in for the missing part of the settings library vendored under
// com.valrevio.or_dvir.easysettings: a row with a title, a summary and an icon. A tap sends the local
// broadcast MSConstants.DT_SETTINGS_NOTIFICATIONS with the int extra MSConstants.SETTINGS_ACTION_TYPE,
// the code MSConstants gives the row's key (a row whose key has no code sends nothing).
package com.valrevio.or_dvir.easysettings.pojos;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valrevio.or_dvir.easysettings.R;

import java.util.HashMap;
import java.util.Map;

public class BasicSettingsObject extends SettingsObject {

    private static final Map<String, Integer> ACTION_TYPES = new HashMap<>();

    static {
        ACTION_TYPES.put(MSConstants.SETTINGS_USER_ACCOUNT, MSConstants.USER_ACCOUNT_VIEW);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_HISTORY, MSConstants.PURCHASE_HISTORY_VIEW);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_DELETE_OLD_PUB, MSConstants.DELETE_OLD_CONTENTS_VIEW);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_HELP, MSConstants.HELP_AND_SUPPORT_VIEW);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_PRIVACY, MSConstants.PRIVACY_POLICY_VIEW);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_TERMS_AND_CONDITIONS, MSConstants.TERMS_AND_CONDITION);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_PROMO_CODE, MSConstants.PROMO_CODE_VIEW);
        ACTION_TYPES.put(MSConstants.SETTINGS_KEY_ABOUT, MSConstants.ABOUT_US_VIEW);
    }

    public BasicSettingsObject(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayout() {
        return R.layout.basic_settings_object;
    }

    @Override
    public void initializeViews(View settingsItemView) {
        bindTexts(settingsItemView, R.id.textView_basicSettingsObject_title,
                R.id.textView_basicSettingsObject_summary, R.id.imageView_basicSettingsObject_icon);
        settingsItemView.setOnClickListener(v -> {
            Integer actionType = ACTION_TYPES.get(getKey());
            if (actionType != null) {
                Intent intent = new Intent(MSConstants.DT_SETTINGS_NOTIFICATIONS);
                intent.putExtra(MSConstants.SETTINGS_ACTION_TYPE, actionType.intValue());
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
            }
        });
    }

    public static class Builder extends SettingsObject.Builder<BasicSettingsObject.Builder> {
        public Builder(String key, String title) {
            super(key, title);
        }

        @Override
        public BasicSettingsObject build() {
            return new BasicSettingsObject(this);
        }
    }
}
