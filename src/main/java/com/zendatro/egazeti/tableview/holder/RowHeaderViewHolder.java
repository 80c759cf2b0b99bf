/*
 * Holds the text view of one TableView row header, found once by id when the holder is created, so
 * binding code can set the row title on it directly.
 */
package com.zendatro.egazeti.tableview.holder;

import android.view.View;
import android.widget.TextView;

import com.zendatro.egazeti.R;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Row header view holder for TableView
 **/

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView row_header_textview;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        row_header_textview = itemView.findViewById(R.id.row_header_textview);
    }


}
