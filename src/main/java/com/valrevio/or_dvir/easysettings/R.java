package com.valrevio.or_dvir.easysettings;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int egazeti_color = 2131099933;
        public static final int header_txt_color = 2131099946;

        private color() {
        }
    }

    public static final class dimen {
        public static final int settings_container_padding;
        public static final int settings_divider_height;
        public static final int settings_icon_end_margin = 2131165649;
        public static final int settings_icon_width_and_height = 2131165650;

        static {
            settings_container_padding = 2131165647;
            settings_divider_height = 2131165648;
        }

        private dimen() {
        }
    }

    public static final class id {
        public static final int checkbox_checkboxSettingsObject;
        public static final int imageView_basicSettingsObject_icon;
        public static final int imageView_checkBoxSettingsObject_icon;
        public static final int imageView_seekBarSettingsObject_icon;
        public static final int imageView_switchSettingsObject_icon;
        public static final int seekBar_seekBarSettingsObject;
        public static final int switch_switchSettingsObject;
        public static final int textView_basicSettingsObject_summary;
        public static final int textView_basicSettingsObject_title;
        public static final int textView_checkboxSettingsObject_summary;
        public static final int textView_checkboxSettingsObject_title;
        public static final int textView_headerSettingsObject_title;
        public static final int textView_seekBarSettingsObject_summary;
        public static final int textView_seekBarSettingsObject_title;
        public static final int textView_switchSettingsObject_summary;
        public static final int textView_switchSettingsObject_title;

        static {
            imageView_basicSettingsObject_icon = 2131362185;
            imageView_checkBoxSettingsObject_icon = 2131362186;
            imageView_seekBarSettingsObject_icon = 2131362187;
            imageView_switchSettingsObject_icon = 2131362188;
            switch_switchSettingsObject = 2131362485;
            checkbox_checkboxSettingsObject = 2131362021;
            textView_basicSettingsObject_summary = 2131362518;
            textView_basicSettingsObject_title = 2131362519;
            textView_checkboxSettingsObject_summary = 2131362520;
            textView_checkboxSettingsObject_title = 2131362521;
            textView_headerSettingsObject_title = 2131362524;
            seekBar_seekBarSettingsObject = 2131362418;
            textView_seekBarSettingsObject_summary = 2131362526;
            textView_seekBarSettingsObject_title = 2131362527;
            textView_switchSettingsObject_summary = 2131362529;
            textView_switchSettingsObject_title = 2131362530;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int basic_settings_object;
        public static final int checkbox_settings_object;
        public static final int header_settings_object;
        public static final int seekbar_settings_object;
        public static final int switch_settings_object;

        static {
            basic_settings_object = 2131558446;
            switch_settings_object = 2131558588;
            checkbox_settings_object = 2131558449;
            seekbar_settings_object = 2131558580;
            header_settings_object = 2131558491;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886113;
        public static final int sharedPreferencesSettingsName;

        static {
            sharedPreferencesSettingsName = 2131886367;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int easySettings_imageView_icon;
        public static final int easySettings_settingContainer;
        public static final int easySettings_textView_summary;
        public static final int easySettings_textView_title;

        static {
            easySettings_imageView_icon = 2131952377;
            easySettings_textView_summary = 2131952379;
            easySettings_textView_title = 2131952380;
            easySettings_settingContainer = 2131952378;
        }

        private style() {
        }
    }
}
