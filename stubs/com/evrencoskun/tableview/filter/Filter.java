// Stand-in for the TableView library's Filter (com.evrencoskun.tableview, not served by any
// registry): shows only the table rows whose cells contain the given text (case-insensitive); an
// empty text removes that filter.
package com.evrencoskun.tableview.filter;

import com.evrencoskun.tableview.TableView;

public class Filter {

    private final TableView tableView;

    public Filter(TableView tableView) {
        this.tableView = tableView;
    }

    /** Filters on every column. */
    public void set(String filter) {
        tableView.setFilter(-1, filter);
    }

    /** Filters on one column (0-based). */
    public void set(int column, String filter) {
        tableView.setFilter(column, filter);
    }
}
