package com.zendatro.egazeti.tableview.model;

/**
 * One value of the pricing table: a cell, or (through ColumnHeader and RowHeader) a header. The
 * id is the position text built by TableViewModel, the data is the text shown.
 */
public class Cell {

    private final String mId;
    private final Object mData;

    public Cell(String id, Object data) {
        this.mId = id;
        this.mData = data;
    }

    public String getId() {
        return mId;
    }

    public Object getData() {
        return mData;
    }
}
