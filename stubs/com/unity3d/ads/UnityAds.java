// Stand-in for the Unity Ads SDK (no registry serves it): no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState {}

    public enum UnityAdsError {}

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
