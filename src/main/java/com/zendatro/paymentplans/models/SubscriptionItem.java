/*
 * A plain data holder: every field is set and read through its own setter and getter, with nothing
 * checked or derived, so a field never set stays null or zero. Implementing Serializable lets an
 * instance go into an Intent extra whole, as SubscriptionPlansActivity does under
 * SELECTED_SUB_ITEM.
 */
package com.zendatro.paymentplans.models;

import java.io.Serializable;

/**
 * A subscription plan (from sub_type_tb or the server), with the vendor chosen to pay it and the
 * publication it is bought for. Serializable, so it travels as an intent extra.
 */
public class SubscriptionItem implements Serializable {

    /**
     * Package-private rather than private, so classes in this package can also reach the fields
     * directly.
     */
    int id;
    String name;
    String metaDataInfo;
    /**
     * Whole-number price, turned into display text by MUNUtilites.moneyFormat in the plans list.
     */
    int price;
    String updatedAt;
    String vendorName;
    String providerName;
    String publicationURL;
    String paymentForWhichVendor;
    /**
     * Numeric id kept beside publicationURL; the two are set separately and nothing here keeps
     * them consistent.
     */
    int publicationId;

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

    public String getMetaDataInfo() {
        return metaDataInfo;
    }

    public void setMetaDataInfo(String metaDataInfo) {
        this.metaDataInfo = metaDataInfo;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getPublicationURL() {
        return publicationURL;
    }

    public void setPublicationURL(String publicationURL) {
        this.publicationURL = publicationURL;
    }

    public String getPaymentForWhichVendor() {
        return paymentForWhichVendor;
    }

    public void setPaymentForWhichVendor(String paymentForWhichVendor) {
        this.paymentForWhichVendor = paymentForWhichVendor;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }
}
