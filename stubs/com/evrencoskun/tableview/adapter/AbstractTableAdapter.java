// Stand-in for the TableView library's AbstractTableAdapter (com.evrencoskun.tableview, not served
// by any registry). Like a RecyclerView adapter, a subclass creates and binds one holder per column
// header, row header and cell; the TableView it is set on lays them out in rows and columns.
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <CH> column header item
 * @param <RH> row header item
 * @param <C>  cell item
 */
public abstract class AbstractTableAdapter<CH, RH, C> {

    private List<CH> columnHeaderItems = new ArrayList<>();
    private List<RH> rowHeaderItems = new ArrayList<>();
    private List<List<C>> cellItems = new ArrayList<>();
    private TableView tableView;

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cellItemModel,
                                              int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder,
                                                      CH columnHeaderItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder,
                                                   RH rowHeaderItemModel, int rowPosition);

    /** The view at the top left, above the row headers and left of the column headers. */
    public abstract View onCreateCornerView(ViewGroup parent);

    public abstract int getColumnHeaderItemViewType(int columnPosition);

    public abstract int getRowHeaderItemViewType(int rowPosition);

    public abstract int getCellItemViewType(int columnPosition);

    /** Replaces the table's content and redraws it. cellItems holds one list per row. */
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems,
                            List<List<C>> cellItems) {
        this.columnHeaderItems = new ArrayList<>(columnHeaderItems);
        this.rowHeaderItems = new ArrayList<>(rowHeaderItems);
        this.cellItems = new ArrayList<>(cellItems);
        redraw();
    }

    /** Removes the row header and the cells of one row; the rows below move up. */
    public void removeRow(int rowPosition) {
        rowHeaderItems.remove(rowPosition);
        cellItems.remove(rowPosition);
        redraw();
    }

    public List<CH> getColumnHeaderItems() {
        return columnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return rowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return cellItems;
    }

    /** Called by TableView.setAdapter. */
    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    private void redraw() {
        if (tableView != null) {
            tableView.redraw();
        }
    }
}
