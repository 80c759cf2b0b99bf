/*
 * A table cell type for column headers; it passes id and data unchanged to Cell.
 */
package com.zendatro.egazeti.tableview.model;

public class ColumnHeader extends Cell {

    public ColumnHeader(String id, String data) {
        super(id, data);
    }
}
