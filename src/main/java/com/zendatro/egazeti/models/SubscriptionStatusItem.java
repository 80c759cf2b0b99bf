/*
 * Mutable, Serializable holder for a subscription state whose getters and setters pass values
 * through unchanged, so a fresh instance reads as inactive with null dates and type.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

/**
 * The user's subscription as the server reports it: active or not, its dates and its type.
 */
public class SubscriptionStatusItem implements Serializable {

    /**
     * These four fields take part in default Java serialization, and with no explicit
     * serialVersionUID, adding, removing or retyping a field changes the version id the runtime
     * derives.
     */
    boolean status;
    String startDate;
    String endDate;
    String subscriptionType;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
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

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
