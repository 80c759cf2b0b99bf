/*
 * Plain mutable holder for one stored document: each getter returns its field and each setter
 * overwrites it, with no checks or conversion, so callers fill it field by field and read it back.
 * The fields are package-private, so classes in this package can also set them directly, bypassing
 * the setters.
 */
package com.zendatro.egazeti.models;

/**
 * A document found on the device and kept in device_stored_files_tb. preferenceId is the row's _id.
 */
public class DeviceFileItem {

    String fileName;
    String filePathName;
    String hash;
    int preferenceId;
    /**
     * Starts false, and preferenceId starts at 0, until a setter runs; nothing here ties the flag
     * to the id.
     */
    boolean preference;
    String documentType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePathName() {
        return filePathName;
    }

    public void setFilePathName(String filePathName) {
        this.filePathName = filePathName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(int preferenceId) {
        this.preferenceId = preferenceId;
    }

    public boolean isPreference() {
        return preference;
    }

    public void setPreference(boolean preference) {
        this.preference = preference;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }
}
