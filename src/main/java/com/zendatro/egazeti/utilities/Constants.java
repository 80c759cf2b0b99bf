package com.zendatro.egazeti.utilities;

/**
 * Values shared by the background services and the device scan.
 */
public class Constants {

    /**
     * Id of the foreground notification every background service shows (the same id their
     * pre-Oreo path passes to startForeground).
     */
    public static final int EGAZETI_SERVICES_NOTIFICATION_ID = 1;

    /**
     * Row cap of each newspaper table; at the cap the oldest row goes before each insert.
     */
    public static final int ALLOWED_MAX_DB_ITEMS = 30;

    /**
     * File suffixes offered by the device scan; ".pdf" is also the default scan.
     */
    public static final String[] SUPPORTED_FILE_FORMATS = {".pdf", ".epub", ".xps", ".cbz"};
}
