/*
 * Mutable holder for one static advert: each getter returns its field and each setter overwrites
 * it, with no checks or conversion. Unset ints read 0 and unset strings read null.
 */
package com.zendatro.egazeti.models;

/**
 * One static advert, kept in static_ads_tb.
 */
public class StaticAdsItem {

    String referealUrl;
    String photoUrl;
    int adsId;
    int price;
    /**
     * Both dates are held as the strings they were set with; nothing here parses them or checks
     * that startDate comes before endDate.
     */
    String startDate;
    String endDate;

    public String getReferealUrl() {
        return referealUrl;
    }

    public void setReferealUrl(String referealUrl) {
        this.referealUrl = referealUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
