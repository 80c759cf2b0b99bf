package com.zendatro.egazeti.tableview;

import java.io.Serializable;

/**
 * One price of the pricing table: a plan type such as "monthly_bundle", its price in TSH and the
 * key of the cell it sits in ("currentSubscriptionRowColumn " + row + column). It is sent in
 * intents and stored by Paper, so it stays Serializable with a no-arg constructor.
 */
public class SingleOrBundleSubscriptionItem implements Serializable {

    int price;
    String type;
    String columnRowValue;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColumnRowValue() {
        return columnRowValue;
    }

    public void setColumnRowValue(String columnRowValue) {
        this.columnRowValue = columnRowValue;
    }
}
