/*
 * Shows a gender icon in a table cell, reusing the image view found by MoodCellViewHolder and
 * changing only how the bound value picks the drawable.
 */
package com.zendatro.egazeti.tableview.holder;

import android.view.View;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.tableview.TableViewModel;

/**
 * Cell view holder for TableView showing a gender icon
 **/

public class GenderCellViewHolder extends MoodCellViewHolder {
    public GenderCellViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(Object data) {
        // The value must be a non-null Integer; 1 (BOY) shows the male icon and every other number
        // shows the female one.
        int drawableID = (Integer) data == TableViewModel.BOY ? R.drawable.ic_male : R.drawable.ic_female;
        cell_image.setImageResource(drawableID);

    }
}
