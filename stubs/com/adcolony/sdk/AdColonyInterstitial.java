// Stand-in for the AdColony ad SDK (no registry serves it): an ad that is never filled.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    public boolean isExpired() {
        return true;
    }

    public boolean show() {
        return false;
    }
}
