// Stand-in for the missing part of the settings library vendored under
// com.valrevio.or_dvir.easysettings (its R.java and MSConstants are in src/main/java): one row of a
// settings screen, built by its Builder, inflated from its layout by EasySettings.
package com.valrevio.or_dvir.easysettings.pojos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class SettingsObject {

    private final String key;
    private final String title;
    private final String summary;
    private final int iconId;
    private final boolean divider;

    protected SettingsObject(Builder<?> builder) {
        key = builder.key;
        title = builder.title;
        summary = builder.summary;
        iconId = builder.iconId;
        divider = builder.divider;
    }

    public String getKey() {
        return key;
    }

    /** The row's layout (R.layout of this library). */
    public abstract int getLayout();

    /** Shows this setting in the view inflated from getLayout(). */
    public abstract void initializeViews(View settingsItemView);

    boolean hasDivider() {
        return divider;
    }

    /** Sets the title, the summary (hidden when null) and the icon (hidden when none). */
    void bindTexts(View root, int titleId, int summaryId, int iconViewId) {
        ((TextView) root.findViewById(titleId)).setText(title);
        TextView summaryView = root.findViewById(summaryId);
        summaryView.setText(summary);
        summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        ImageView iconView = root.findViewById(iconViewId);
        if (iconId != 0) {
            iconView.setImageResource(iconId);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    String getTitle() {
        return title;
    }

    public abstract static class Builder<B extends Builder<B>> {
        private final String key;
        private final String title;
        private String summary;
        private int iconId;
        private boolean divider;

        protected Builder(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public B setSummary(String summary) {
            this.summary = summary;
            return self();
        }

        public B setIcon(int drawableId) {
            this.iconId = drawableId;
            return self();
        }

        /** Puts a divider line under the row. */
        public B addDivider() {
            this.divider = true;
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public abstract SettingsObject build();
    }
}
