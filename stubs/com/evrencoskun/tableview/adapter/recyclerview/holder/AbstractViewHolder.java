// Stand-in for the TableView library's AbstractViewHolder (com.evrencoskun.tableview, not served by
// any registry): the base of every cell, row header and column header holder of the table.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
