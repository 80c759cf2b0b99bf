// Stand-in for the TableView library's ITableViewListener (com.evrencoskun.tableview, not served by
// any registry): taps on the table's cells and headers, with the holder and its 0-based position.
// The stand-in TableView calls the Clicked and LongPressed methods; it does not detect double taps.
package com.evrencoskun.tableview.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ITableViewListener {

    void onCellClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition);

    void onCellDoubleClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition);

    void onCellLongPressed(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition);

    void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition);

    void onColumnHeaderDoubleClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition);

    void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int columnPosition);

    void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition);

    void onRowHeaderDoubleClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition);

    void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition);
}
