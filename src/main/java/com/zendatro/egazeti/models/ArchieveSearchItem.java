/*
 * Serializable holder for an archive search request: one provider id plus start and end dates kept
 * as strings exactly as set, with plain getters and setters and no checks.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

/**
 * An archive search: one provider and a date range (dates as "d-M-yyyy ").
 */
public class ArchieveSearchItem implements Serializable {

    int providerId;
    /**
     * Kept as given; nothing here parses the dates or checks that start comes before end.
     */
    String startDate;
    String endDate;

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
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
