// Stand-in for the AdColony ad SDK (no registry serves it): no ad is ever filled.
package com.adcolony.sdk;

public class AdColony {

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return false;
    }
}
