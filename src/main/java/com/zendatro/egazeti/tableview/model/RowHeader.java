/*
 * A table cell type for row headers; it passes id and data unchanged to Cell.
 */
package com.zendatro.egazeti.tableview.model;

public class RowHeader extends Cell {

    public RowHeader(String id, String data) {
        super(id, data);
    }
}
