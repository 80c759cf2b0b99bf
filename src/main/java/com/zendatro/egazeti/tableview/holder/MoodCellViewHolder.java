/*
 * Holds the single image view of a TableView cell and sets its icon from an integer mood code;
 * GenderCellViewHolder extends it and uses the same view.
 */
package com.zendatro.egazeti.tableview.holder;

import android.view.View;
import android.widget.ImageView;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.tableview.TableViewModel;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Cell view holder for TableView showing a mood icon
 **/

public class MoodCellViewHolder extends AbstractViewHolder {
    public final ImageView cell_image;

    public MoodCellViewHolder(View itemView) {
        super(itemView);
        // The view is looked up once, when the holder is created, so the cell layout must contain
        // an element with the id cell_image.
        cell_image = itemView.findViewById(R.id.cell_image);
    }

    public void setData(Object data) {
        // 2 (HAPPY) shows the happy icon and any other value shows the sad one; a null or
        // non-Integer value fails the cast.
        int drawableID = (Integer) data == TableViewModel.HAPPY ? R.drawable.ic_happy : R.drawable.ic_sad;
        cell_image.setImageResource(drawableID);
    }
}
