/*
 * Serializable pairing of a numeric provider id with a source name. The id is 0 until set, and
 * neither field is validated.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

public class PublicationForSearchItem implements Serializable {

    int providerId;
    String sourceName;

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
