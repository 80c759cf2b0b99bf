// Stand-in for the missing part of the settings library vendored under
// com.valrevio.or_dvir.easysettings: a row with an on/off switch kept in the settings preferences.
package com.valrevio.or_dvir.easysettings.pojos;

import com.valrevio.or_dvir.easysettings.R;

public class SwitchSettingsObject extends ToggleSettingsObject {

    protected SwitchSettingsObject(Builder builder) {
        super(builder, builder.defaultValue);
    }

    @Override
    public int getLayout() {
        return R.layout.switch_settings_object;
    }

    @Override
    int[] viewIds() {
        return new int[]{R.id.switch_switchSettingsObject, R.id.textView_switchSettingsObject_title,
                R.id.textView_switchSettingsObject_summary, R.id.imageView_switchSettingsObject_icon};
    }

    public static class Builder extends SettingsObject.Builder<SwitchSettingsObject.Builder> {
        private final boolean defaultValue;

        public Builder(String key, String title, boolean defaultValue) {
            super(key, title);
            this.defaultValue = defaultValue;
        }

        @Override
        public SwitchSettingsObject build() {
            return new SwitchSettingsObject(this);
        }
    }
}
