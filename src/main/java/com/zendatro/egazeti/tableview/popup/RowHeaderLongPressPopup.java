/*
 * Builds a popup menu anchored on a row header's view in a TableView, with three actions: scroll
 * to a column, toggle a column's visibility, and remove the pressed row. The row position is
 * captured once in the constructor, then the items are added and the listener set, and
 * onMenuItemClick dispatches on the item id to the TableView or its adapter.
 */
package com.zendatro.egazeti.tableview.popup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.egazeti.R;
import com.evrencoskun.tableview.TableView;

public class RowHeaderLongPressPopup extends PopupMenu implements PopupMenu
        .OnMenuItemClickListener {
    /**
     * Item ids that onMenuItemClick's switch matches on; they must stay distinct.
     */
    private static final int SCROLL_COLUMN = 1;
    private static final int SHOWHIDE_COLUMN = 2;
    private static final int REMOVE_ROW = 3;

    private final TableView mTableView;
    private final int mRowPosition;

    public RowHeaderLongPressPopup(RecyclerView.ViewHolder rowHeaderViewHolder, TableView
            tableView) {
        super(rowHeaderViewHolder.itemView.getContext(), rowHeaderViewHolder.itemView);

        this.mTableView = tableView;
        // Captured at construction: if the holder is not bound this is RecyclerView.NO_POSITION
        // (-1), and inserts or removals made before a click can shift the row it refers to.
        this.mRowPosition = rowHeaderViewHolder.getBindingAdapterPosition();

        initialize();
    }

    private void initialize() {
        // First create menu items
        createMenuItem();

        // Then add it to PopUpMenu
        setOnMenuItemClickListener(this);
    }

    private void createMenuItem() {

        Context context = mTableView.getContext();

        // Add scroll button
        getMenu().add(Menu.NONE, SCROLL_COLUMN, Menu.NONE, context.getString(R.string
                .scroll_to_column_position));

        // Add show hide button
        getMenu().add(Menu.NONE, SHOWHIDE_COLUMN, Menu.FIRST, context.getString(R.string
                .show_hide_the_column));

        getMenu().add(Menu.NONE, REMOVE_ROW, Menu.FIRST + 1, "Remove " + this.mRowPosition +
                " position");

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The return below reports every click as handled, including ids not matched here.
        switch (item.getItemId()) {
            case SCROLL_COLUMN:
                mTableView.scrollToColumnPosition(15);
                break;

            case SHOWHIDE_COLUMN:
                if (mTableView.isColumnVisible(1)) {
                    mTableView.hideColumn(1);

                } else {
                    mTableView.showColumn(1);
                }
                break;
            case REMOVE_ROW:
                mTableView.getAdapter().removeRow(this.mRowPosition);
        }

        return true;
    }
}
