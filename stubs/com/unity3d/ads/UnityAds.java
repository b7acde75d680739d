// Stand-in for the Unity Ads SDK, which is not rebuilt here. Every placement is ready once the SDK
// is initialized, unless a test clears placementsReady; shows are logged and reported to listeners.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    /** Set only by tests, to reach the app's fallbacks for placements that are not ready. */
    public static boolean placementsReady = true;
    private static final String TAG = "UnityAds";
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized;

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        initialized = true;
        Log.i(TAG, "initialize " + gameId);
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores placementId, where the SDK reports readiness per placement.
     */
    public static boolean isReady(String placementId) {
        return initialized && placementsReady;
    }

    /**
     * Calls start and finish with COMPLETED at once, showing nothing, unlike the SDK.
     */
    public static void show(Activity activity, String placementId) {
        Log.i(TAG, "show " + placementId);
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
