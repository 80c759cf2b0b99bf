package com.brasatec.fabrevealmenu.helper;

import android.view.View;

/**
 * Callback for a menu item selection; itemId identifies the chosen item.
 */
public interface OnFABMenuSelectedListener {

    /**
     * @param view   The View (View is a MenuOptionView) of the selected item
     * @param itemId The itemId of the selected item (You can use this value to compare)
     */
    void onMenuItemSelected(View view, int itemId);
}
