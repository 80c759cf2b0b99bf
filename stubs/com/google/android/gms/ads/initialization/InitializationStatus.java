// Stand-in for the ad SDK's InitializationStatus (com.google.android.gms.ads.initialization; the ad
// service can't be had here): what MobileAds.initialize reports; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
