/*
 * Mutable holder for one promotion type: each getter returns its field and each setter overwrites
 * it, with no validation. The ints default to 0 and the strings to null until set.
 */
package com.zendatro.egazeti.models;

/**
 * One promotion type from the server, kept in the promotions table.
 */
public class PromotionItem {

    int id;
    String name;
    /**
     * amount and numberOfDays are stored exactly as given; nothing here checks that they are
     * positive.
     */
    int amount;
    int numberOfDays;
    String photoUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
