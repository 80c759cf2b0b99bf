// Stand-in for the TableView library's TableView (com.evrencoskun.tableview, not served by any
// registry): a scrollable table whose first row holds the corner view and the column headers and
// whose first column holds the row headers, all made by the AbstractTableAdapter set on it. Taps and
// long presses on a cell or header go to the ITableViewListener with the 0-based column/row.
// The holders live in a TableLayout, not in a RecyclerView, so their getBindingAdapterPosition()
// is RecyclerView.NO_POSITION.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.pagination.Pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TableView extends FrameLayout {

    private final TableLayout table;
    private final HorizontalScrollView horizontalScroll;
    private final List<TableRow> rows = new ArrayList<>();
    private TableRow headerRow;
    private AbstractTableAdapter<?, ?, ?> adapter;
    private ITableViewListener listener;
    // column (-1 = any column) -> text a row's cell must contain
    private final Map<Integer, String> filters = new HashMap<>();
    private Pagination pagination;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        table = new TableLayout(context);
        horizontalScroll = new HorizontalScrollView(context);
        horizontalScroll.addView(table);
        ScrollView verticalScroll = new ScrollView(context);
        verticalScroll.addView(horizontalScroll);
        addView(verticalScroll);
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        redraw();
    }

    public AbstractTableAdapter getAdapter() {
        return adapter;
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    /** Scrolls sideways to the column; a position past the last column goes to the last one. */
    public void scrollToColumnPosition(int column) {
        if (headerRow == null || headerRow.getChildCount() < 2) {
            return;
        }
        int child = Math.max(1, Math.min(column + 1, headerRow.getChildCount() - 1));
        horizontalScroll.smoothScrollTo(headerRow.getChildAt(child).getLeft(), 0);
    }

    public boolean isColumnVisible(int column) {
        return !table.isColumnCollapsed(column + 1);
    }

    public void hideColumn(int column) {
        table.setColumnCollapsed(column + 1, true);
    }

    public void showColumn(int column) {
        table.setColumnCollapsed(column + 1, false);
    }

    /** Rebuilds every row from the adapter's items (called by the adapter when they change). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void redraw() {
        table.removeAllViews();
        rows.clear();
        headerRow = null;
        if (adapter == null) {
            return;
        }
        AbstractTableAdapter<Object, Object, Object> a = (AbstractTableAdapter) adapter;

        headerRow = new TableRow(getContext());
        View corner = a.onCreateCornerView(headerRow);
        headerRow.addView(corner != null ? corner : new View(getContext()));
        List<Object> columnHeaders = a.getColumnHeaderItems();
        for (int c = 0; c < columnHeaders.size(); c++) {
            final int column = c;
            final AbstractViewHolder holder = a.onCreateColumnHeaderViewHolder(headerRow,
                    a.getColumnHeaderItemViewType(c));
            a.onBindColumnHeaderViewHolder(holder, columnHeaders.get(c), c);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onColumnHeaderClicked(holder, column);
            });
            holder.itemView.setOnLongClickListener(v -> {
                if (listener != null) listener.onColumnHeaderLongPressed(holder, column);
                return listener != null;
            });
            headerRow.addView(holder.itemView);
        }
        table.addView(headerRow);

        List<Object> rowHeaders = a.getRowHeaderItems();
        List<List<Object>> cells = a.getCellItems();
        for (int r = 0; r < rowHeaders.size(); r++) {
            final int rowPosition = r;
            TableRow row = new TableRow(getContext());
            final AbstractViewHolder rowHolder = a.onCreateRowHeaderViewHolder(row,
                    a.getRowHeaderItemViewType(r));
            a.onBindRowHeaderViewHolder(rowHolder, rowHeaders.get(r), r);
            rowHolder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onRowHeaderClicked(rowHolder, rowPosition);
            });
            rowHolder.itemView.setOnLongClickListener(v -> {
                if (listener != null) listener.onRowHeaderLongPressed(rowHolder, rowPosition);
                return listener != null;
            });
            row.addView(rowHolder.itemView);

            List<Object> rowCells = r < cells.size() ? cells.get(r) : new ArrayList<>();
            for (int c = 0; c < rowCells.size(); c++) {
                final int column = c;
                final AbstractViewHolder cellHolder = a.onCreateCellViewHolder(row,
                        a.getCellItemViewType(c));
                a.onBindCellViewHolder(cellHolder, rowCells.get(c), c, r);
                cellHolder.itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onCellClicked(cellHolder, column, rowPosition);
                });
                cellHolder.itemView.setOnLongClickListener(v -> {
                    if (listener != null) listener.onCellLongPressed(cellHolder, column, rowPosition);
                    return listener != null;
                });
                row.addView(cellHolder.itemView);
            }
            table.addView(row);
            rows.add(row);
        }
        showRows();
    }

    /** Used by Filter: keeps the rows whose cell in the column (-1: any cell) contains the text. */
    public void setFilter(int column, String text) {
        if (text == null || text.isEmpty()) {
            filters.remove(column);
        } else {
            filters.put(column, text.toLowerCase(Locale.ROOT));
        }
        showRows();
    }

    /** Used by Pagination, which then decides which of the filtered rows are shown. */
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
        showRows();
    }

    /** Positions of the rows that pass every filter. */
    public List<Integer> getFilteredRows() {
        List<Integer> kept = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            boolean keep = true;
            for (Map.Entry<Integer, String> filter : filters.entrySet()) {
                keep &= rowText(rows.get(r), filter.getKey()).contains(filter.getValue());
            }
            if (keep) {
                kept.add(r);
            }
        }
        return kept;
    }

    /** Shows just the rows at these positions. */
    public void setShownRows(List<Integer> shown) {
        for (int r = 0; r < rows.size(); r++) {
            rows.get(r).setVisibility(shown.contains(r) ? VISIBLE : GONE);
        }
    }

    /** Applies the filters, then the page when a Pagination is set. */
    public void showRows() {
        if (pagination != null) {
            pagination.showPage();
        } else {
            setShownRows(getFilteredRows());
        }
    }

    // the lower-case text of a row's cell (child column + 1), or of all its cells for column -1
    private static String rowText(TableRow row, int column) {
        StringBuilder text = new StringBuilder();
        for (int child = 1; child < row.getChildCount(); child++) {
            if (column < 0 || child == column + 1) {
                appendText(row.getChildAt(child), text);
            }
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static void appendText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendText(group.getChildAt(i), text);
            }
        }
    }
}
