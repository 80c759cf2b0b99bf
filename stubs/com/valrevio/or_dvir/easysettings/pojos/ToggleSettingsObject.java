// Part of the stand-in for the settings library vendored under com.valrevio.or_dvir.easysettings:
// what a switch row and a check box row share. The on/off value is kept under the row's key in
// EasySettings.retrieveSettingsSharedPrefs; a tap on the row or its button flips it.
package com.valrevio.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

abstract class ToggleSettingsObject extends SettingsObject {

    private final boolean defaultValue;
    private CompoundButton button;

    ToggleSettingsObject(Builder<?> builder, boolean defaultValue) {
        super(builder);
        this.defaultValue = defaultValue;
    }

    /** The ids of the button, title, summary and icon views in getLayout(). */
    abstract int[] viewIds();

    /** Lets a subclass show the state on the button. */
    void onValueShown(CompoundButton button, boolean value) {
    }

    @Override
    public void initializeViews(View settingsItemView) {
        int[] ids = viewIds();
        bindTexts(settingsItemView, ids[1], ids[2], ids[3]);
        button = settingsItemView.findViewById(ids[0]);
        showValue(settingsItemView.getContext());
        button.setOnCheckedChangeListener((view, checked) -> {
            EasySettings.retrieveSettingsSharedPrefs(view.getContext()).edit()
                    .putBoolean(getKey(), checked).apply();
            onValueShown(view, checked);
        });
        settingsItemView.setOnClickListener(v -> button.toggle());
    }

    /** Stores the default value when the key has none yet, then shows the stored value. */
    void initializeValue(Context context) {
        SharedPreferences prefs = EasySettings.retrieveSettingsSharedPrefs(context);
        if (!prefs.contains(getKey())) {
            prefs.edit().putBoolean(getKey(), defaultValue).apply();
        }
        if (button != null) {
            showValue(context);
        }
    }

    private void showValue(Context context) {
        boolean value = EasySettings.retrieveSettingsSharedPrefs(context)
                .getBoolean(getKey(), defaultValue);
        button.setChecked(value);
        onValueShown(button, value);
    }
}
