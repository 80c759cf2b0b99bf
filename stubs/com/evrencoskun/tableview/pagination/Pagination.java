// Stand-in for the TableView library's Pagination (com.evrencoskun.tableview, not served by any
// registry): shows the table's (filtered) rows one page at a time; 0 items per page shows them all.
package com.evrencoskun.tableview.pagination;

import com.evrencoskun.tableview.TableView;

import java.util.List;

public class Pagination {

    public interface OnTableViewPageTurnedListener {
        /** itemsStart and itemsEnd are the 1-based first and last row shown. */
        void onPageTurned(int numItems, int itemsStart, int itemsEnd);
    }

    private static final int DEFAULT_ITEMS_PER_PAGE = 10;

    private final TableView tableView;
    private int itemsPerPage = DEFAULT_ITEMS_PER_PAGE;
    private int currentPage = 1;
    private OnTableViewPageTurnedListener listener;

    public Pagination(TableView tableView) {
        this.tableView = tableView;
        tableView.setPagination(this);
    }

    public void setOnTableViewPageTurnedListener(OnTableViewPageTurnedListener listener) {
        this.listener = listener;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
        goToPage(1);
    }

    public void nextPage() {
        goToPage(currentPage + 1);
    }

    public void previousPage() {
        goToPage(currentPage - 1);
    }

    /** A page outside 1..getPageCount() goes to the nearest one. */
    public void goToPage(int page) {
        currentPage = page;
        tableView.showRows();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        int rows = tableView.getFilteredRows().size();
        return itemsPerPage <= 0 ? 1 : Math.max(1, (rows + itemsPerPage - 1) / itemsPerPage);
    }

    /** Called by the TableView whenever its rows or filters change. */
    public void showPage() {
        List<Integer> rows = tableView.getFilteredRows();
        currentPage = Math.max(1, Math.min(currentPage, getPageCount()));
        int start = itemsPerPage <= 0 ? 0 : (currentPage - 1) * itemsPerPage;
        int end = itemsPerPage <= 0 ? rows.size() : Math.min(rows.size(), start + itemsPerPage);
        tableView.setShownRows(rows.subList(start, end));
        if (listener != null) {
            listener.onPageTurned(end - start, start + 1, end);
        }
    }
}
