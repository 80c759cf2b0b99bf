// Stand-in for the missing part of the settings library vendored under
// com.valrevio.or_dvir.easysettings: builds a settings screen from a list of settings objects and
// gives the preferences (file named by R.string.sharedPreferencesSettingsName) that hold their values.
package com.valrevio.or_dvir.easysettings.pojos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.or_dvir.easysettings.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EasySettings {

    private EasySettings() {
    }

    public static ArrayList<SettingsObject> createSettingsArray(SettingsObject... settings) {
        return new ArrayList<>(Arrays.asList(settings));
    }

    /** Adds one row per object to the container, in list order, each with its divider if asked. */
    public static void inflateSettingsLayout(Context context, ViewGroup container,
                                             ArrayList<SettingsObject> settingsList) {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (SettingsObject settings : settingsList) {
            View row = inflater.inflate(settings.getLayout(), container, false);
            settings.initializeViews(row);
            container.addView(row);
            if (settings.hasDivider()) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.LTGRAY);
                container.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.settings_divider_height)));
            }
        }
    }

    /** Stores each on/off setting's default value if it has none yet and shows the stored values. */
    public static void initializeSettings(Context context, ArrayList<SettingsObject> settingsList) {
        for (SettingsObject settings : settingsList) {
            if (settings instanceof ToggleSettingsObject) {
                ((ToggleSettingsObject) settings).initializeValue(context);
            }
        }
    }

    public static SharedPreferences retrieveSettingsSharedPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.sharedPreferencesSettingsName),
                Context.MODE_PRIVATE);
    }
}
