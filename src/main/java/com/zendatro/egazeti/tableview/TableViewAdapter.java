/*
 * The TableView library calls the onCreate…ViewHolder methods to inflate one layout for each part
 * of the table: cell, column header, row header and corner. It calls the onBind… methods to write
 * each model's data into those views as text. Each bind method casts its holder to the type its
 * create method returns. The cast holds because every view-type method returns 0, so each kind of
 * holder comes from a single create method.
 */
package com.zendatro.egazeti.tableview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.tableview.holder.CellViewHolder;
import com.zendatro.egazeti.tableview.holder.ColumnHeaderViewHolder;
import com.zendatro.egazeti.tableview.holder.RowHeaderViewHolder;
import com.zendatro.egazeti.tableview.model.Cell;
import com.zendatro.egazeti.tableview.model.ColumnHeader;
import com.zendatro.egazeti.tableview.model.RowHeader;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Creates and binds the views of the pricing table: price cells, the period row headers and the
 * "1 Paper" / "3 Papers" column headers. The data comes from TableViewModel through setAllItems.
 */
public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    /**
     * The model's lists arrive through setAllItems; all cells are text, so the model's icon
     * helpers are not needed here.
     */
    public TableViewAdapter(TableViewModel tableViewModel) {
        super();
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; parent only
        // supplies the layout params.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_view_cell_layout, parent, false);
        return new CellViewHolder(layout);
    }

    /**
     * String.valueOf turns whatever getData returns into its text, so a price of 10000 shows as
     * "10000".
     */
    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Cell cellItemModel, int
            columnPosition, int rowPosition) {
        ((CellViewHolder) holder).cell_data.setText(String.valueOf(cellItemModel.getData()));
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached, like the cells, so the library can add and recycle the header view
        // itself.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_view_column_header_layout, parent, false);
        return new ColumnHeaderViewHolder(layout);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ColumnHeader
            columnHeaderItemModel, int columnPosition) {
        ((ColumnHeaderViewHolder) holder).column_header_textview
                .setText(String.valueOf(columnHeaderItemModel.getData()));
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached; the library places each row header beside its row of cells.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, RowHeader rowHeaderItemModel,
                                          int rowPosition) {
        ((RowHeaderViewHolder) holder).row_header_textview
                .setText(String.valueOf(rowHeaderItemModel.getData()));
    }

    @Override
    public View onCreateCornerView(ViewGroup parent) {
        // The corner view fills the top-left gap above the row headers and left of the column
        // headers. It is inflated unattached so the library can place it.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_view_corner_layout, parent, false);
    }

    /**
     * A single view type means every recycled column header is a ColumnHeaderViewHolder, which is
     * what the cast in its bind method needs.
     */
    @Override
    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        // A single view type keeps the RowHeaderViewHolder cast in onBindRowHeaderViewHolder
        // valid.
        return 0;
    }

    @Override
    public int getCellItemViewType(int position) {
        // A single view type keeps the CellViewHolder cast in onBindCellViewHolder valid for every
        // cell.
        return 0;
    }
}
