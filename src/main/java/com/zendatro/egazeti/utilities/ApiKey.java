/*
 * Holds the YouTube API key as a public string constant.
 */
package com.zendatro.egazeti.utilities;

public class ApiKey {
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
}
