// Stand-in for the missing part of the settings library vendored under
// com.valrevio.or_dvir.easysettings: a row with a check box kept in the settings preferences; the
// box's own text is the "on" or "off" text of its state.
package com.valrevio.or_dvir.easysettings.pojos;

import android.widget.CompoundButton;

import com.valrevio.or_dvir.easysettings.R;

public class CheckBoxSettingsObject extends ToggleSettingsObject {

    private final String onText;
    private final String offText;

    protected CheckBoxSettingsObject(Builder builder) {
        super(builder, builder.defaultValue);
        onText = builder.onText;
        offText = builder.offText;
    }

    @Override
    public int getLayout() {
        return R.layout.checkbox_settings_object;
    }

    @Override
    int[] viewIds() {
        return new int[]{R.id.checkbox_checkboxSettingsObject, R.id.textView_checkboxSettingsObject_title,
                R.id.textView_checkboxSettingsObject_summary, R.id.imageView_checkBoxSettingsObject_icon};
    }

    @Override
    void onValueShown(CompoundButton button, boolean value) {
        button.setText(value ? onText : offText);
    }

    public static class Builder extends SettingsObject.Builder<CheckBoxSettingsObject.Builder> {
        private final boolean defaultValue;
        private String onText;
        private String offText;

        public Builder(String key, String title, boolean defaultValue) {
            super(key, title);
            this.defaultValue = defaultValue;
        }

        public Builder setOnText(String onText) {
            this.onText = onText;
            return this;
        }

        public Builder setOffText(String offText) {
            this.offText = offText;
            return this;
        }

        @Override
        public CheckBoxSettingsObject build() {
            return new CheckBoxSettingsObject(this);
        }
    }
}
