// Stand-in for the missing part of the settings library vendored under
// com.valrevio.or_dvir.easysettings: a section title row.
package com.valrevio.or_dvir.easysettings.pojos;

import android.view.View;
import android.widget.TextView;

import com.valrevio.or_dvir.easysettings.R;

/**
 * A title-only row: its Builder passes a null key, and initializeViews sets only the title text.
 */
public class HeaderSettingsObject extends SettingsObject {

    protected HeaderSettingsObject(Builder builder) {
        super(builder);
    }

    @Override
    public int getLayout() {
        return R.layout.header_settings_object;
    }

    @Override
    public void initializeViews(View settingsItemView) {
        ((TextView) settingsItemView.findViewById(R.id.textView_headerSettingsObject_title)).setText(getTitle());
    }

    public static class Builder extends SettingsObject.Builder<HeaderSettingsObject.Builder> {
        public Builder(String title) {
            super(null, title);
        }

        @Override
        public HeaderSettingsObject build() {
            return new HeaderSettingsObject(this);
        }
    }
}
