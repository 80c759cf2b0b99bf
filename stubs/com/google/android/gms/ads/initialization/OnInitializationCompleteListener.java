// Stand-in for the ad SDK's OnInitializationCompleteListener (com.google.android.gms.ads.initialization;
// the ad service can't be had here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
