package com.zendatro.egazeti.tableview.holder;

import android.view.View;
import android.widget.TextView;

import com.zendatro.egazeti.R;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Text cell view holder for TableView: one price of the pricing table
 **/

public class CellViewHolder extends AbstractViewHolder {
    public final TextView cell_data;

    public CellViewHolder(View itemView) {
        super(itemView);
        // The inflated layout must contain cell_data.
        cell_data = itemView.findViewById(R.id.cell_data);
    }
}
