// Stand-in for the ad SDK's AdRequest (com.google.android.gms.ads; the ad service can't be had
// here): a request with no options.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
