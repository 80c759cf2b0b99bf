package com.zendatro.egazeti.models;

/**
 * One entry of the search index (search_contents): a publication (publicationId, metaData
 * "content_id") or a provider (providerType, metaData "user_id").
 */
public class SearchItem {

    int publicationId;
    int providerType;
    String title;
    String metaData;

    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
