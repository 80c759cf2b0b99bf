/*
 * Adds one show-or-hide entry to a popup menu anchored at the long-pressed header's own view, and
 * routes that entry's clicks back to this object through the listener it sets on itself.
 */
package com.zendatro.egazeti.tableview.popup;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.tableview.holder.ColumnHeaderViewHolder;
import com.evrencoskun.tableview.TableView;

/**
 * Shown when a column header is long-pressed. Like the row header popup, it shows or hides
 * column 1 (the bundle prices).
 */
public class ColumnHeaderLongPressPopup extends PopupMenu implements PopupMenu
        .OnMenuItemClickListener {
    /**
     * Menu item id given to the single entry in the constructor and matched again in
     * onMenuItemClick.
     */
    private static final int SHOWHIDE_COLUMN = 1;

    private final TableView mTableView;

    public ColumnHeaderLongPressPopup(ColumnHeaderViewHolder columnHeaderViewHolder, TableView
            tableView) {
        super(columnHeaderViewHolder.itemView.getContext(), columnHeaderViewHolder.itemView);

        this.mTableView = tableView;

        getMenu().add(Menu.NONE, SHOWHIDE_COLUMN, Menu.NONE, tableView.getContext().getString(R.string
                .show_hide_the_column));
        setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == SHOWHIDE_COLUMN) {
            // The column index is fixed at 1, not taken from the header that was pressed, so every
            // header's popup toggles the same column.
            if (mTableView.isColumnVisible(1)) {
                mTableView.hideColumn(1);
            } else {
                mTableView.showColumn(1);
            }
        }
        // Returning true marks every click as handled, whether it matched the entry or not.
        return true;
    }
}
