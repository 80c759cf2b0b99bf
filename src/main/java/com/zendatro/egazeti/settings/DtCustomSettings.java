package com.zendatro.egazeti.settings;

import android.view.View;

import com.valrevio.or_dvir.easysettings.pojos.BasicSettingsObject;

/**
 * Settings row whose whole item view is clickable. The base class sets up the row before this
 * object becomes its click listener.
 */
public class DtCustomSettings extends BasicSettingsObject implements View.OnClickListener{
    public DtCustomSettings(BasicSettingsObject.Builder builder){
        super(builder);
    }

    @Override
    public void initializeViews(View settingsItemView){
        super.initializeViews(settingsItemView);

        settingsItemView.setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v){
        v.getId();
    }
}
