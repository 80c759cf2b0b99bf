/*
 * Serializable record of an audio item with numeric ids for the audio, publication and provider, a
 * price and a download count, plus strings for the file name, request UUID, audio URL and cover
 * URL. Every accessor stores and returns its value unchanged, except the audio URL setter, which
 * transforms its input first.
 */
package com.zendatro.egazeti.models;

import com.zendatro.egazeti.utilities.MUNUtilites;

import java.io.Serializable;

public class AudioBook implements Serializable {

    int audioId;
    int publicationId;
    int providerId;
    int price;
    int numberOfDownloads;
    String fileName;
    String requestUuid;
    String audioUrl;
    String coverUrl;

    public int getNumberOfDownloads() {
        return numberOfDownloads;
    }

    public void setNumberOfDownloads(int numberOfDownloads) {
        this.numberOfDownloads = numberOfDownloads;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    public void setRequestUuid(String requestUuid) {
        this.requestUuid = requestUuid;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * The field holds what MUNUtilites.encryptText returns for the given URL under a fixed key,
     * not the value passed in. getAudioUrl returns that stored result, so a get after a set does
     * not give back the original argument.
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = MUNUtilites.encryptText("YOUR_16_CHAR_KEY", audioUrl);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
