/*
 * Serializable value object that PublicationDetails fills from a CategoryItem and sends as an
 * intent extra when a book must be bought; it only stores the four values set on it.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

/**
 * A book to buy, taken from the publication's CategoryItem: its id, title, price and provider.
 */
public class BookItem implements Serializable {

    int id;
    String title;
    /**
     * Kept as text, as in CategoryItem, with no parsing here.
     */
    String price;
    int providerId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }
}
