package com.zendatro.egazeti.tableview.holder;

import android.view.View;
import android.widget.TextView;

import com.zendatro.egazeti.R;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Column header view holder for TableView
 **/

public class ColumnHeaderViewHolder extends AbstractViewHolder {
    public final TextView column_header_textview;

    public ColumnHeaderViewHolder(View itemView) {
        super(itemView);
        // The inflated layout must contain column_header_textview.
        column_header_textview = itemView.findViewById(R.id.column_header_textview);
    }
}
