/*
 * Plain data holder for one publication, with no logic or validation beyond its getters and
 * setters. Other screens read its fields in different ways: the five star counters feed the
 * average on the details screen, itemId identifies the item when related entries are filtered,
 * publicationName names the local copy, and publicationCategory chooses between book and
 * periodical handling. Being Serializable, it passes whole between activities and to the rating
 * service.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

/**
 * One publication: a newspaper issue, a magazine or a book, as the server sends it and the
 * publication tables store it. Serializable, so it travels as an intent extra.
 */
public class CategoryItem implements Serializable {

    String title;
    String frontCoverURL;
    String backCoverURL;
    /**
     * Has a setter but no getter in this class.
     */
    String image;
    /**
     * Raw date text, shown when publicationDate cannot be formatted.
     */
    String date;
    String publicationDate;
    /**
     * Kept as text; the details screen formats it only when it parses as an int.
     */
    String price;
    /**
     * Both the download source and the URL passed to the subscription check.
     */
    String pdfContentURL;
    /**
     * Compared by value to keep the shown item out of its related list, and used as the book id or
     * publication id in purchase checks.
     */
    int itemId;
    int providerId;
    /**
     * File name of the downloaded copy, looked up under newspapers/ before a download is offered.
     */
    String publicationName;
    /**
     * Vote counts per star level, not ratings; the average weighs each count by its level.
     */
    int oneStar;
    int twoStar;
    int threeStar;
    int fourStar;
    int fiveStar;
    /**
     * Free text that the details screen shows and the reader stores as the publication language.
     */
    String language;
    int categoryId;
    String localImagePath;
    /**
     * "simgazetiBooks" and "uwaridiBooks" mark books, and any other value, null included, is
     * handled as a newspaper or magazine.
     */
    String publicationCategory;
    String metaData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrontCoverURL() {
        return frontCoverURL;
    }

    public void setFrontCoverURL(String frontCoverURL) {
        this.frontCoverURL = frontCoverURL;
    }

    public String getBackCoverURL() {
        return backCoverURL;
    }

    public void setBackCoverURL(String backCoverURL) {
        this.backCoverURL = backCoverURL;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPdfContentURL() {
        return pdfContentURL;
    }

    public void setPdfContentURL(String pdfContentURL) {
        this.pdfContentURL = pdfContentURL;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public void setPublicationName(String publicationName) {
        this.publicationName = publicationName;
    }

    public int getOneStar() {
        return oneStar;
    }

    public void setOneStar(int oneStar) {
        this.oneStar = oneStar;
    }

    public int getTwoStar() {
        return twoStar;
    }

    public void setTwoStar(int twoStar) {
        this.twoStar = twoStar;
    }

    public int getThreeStar() {
        return threeStar;
    }

    public void setThreeStar(int threeStar) {
        this.threeStar = threeStar;
    }

    public int getFourStar() {
        return fourStar;
    }

    public void setFourStar(int fourStar) {
        this.fourStar = fourStar;
    }

    public int getFiveStar() {
        return fiveStar;
    }

    public void setFiveStar(int fiveStar) {
        this.fiveStar = fiveStar;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getPublicationCategory() {
        return publicationCategory;
    }

    public void setPublicationCategory(String publicationCategory) {
        this.publicationCategory = publicationCategory;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
