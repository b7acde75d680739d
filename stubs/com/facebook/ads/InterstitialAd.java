// Stand-in for the Audience Network SDK, which is not rebuilt here. An interstitial loads at once,
// is shown once and is then no longer loaded; destroy invalidates it. Each step is logged.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    static final String TAG = "AudienceNetwork";
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    /**
     * Calls onAdLoaded at once on the caller's thread, where the SDK loads over the network and
     * calls back later.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        loaded = !invalidated;
        Log.i(TAG, "load interstitial " + placementId);
        if (loaded) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /**
     * Shows nothing and never calls onInterstitialDismissed, unlike the SDK.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.i(TAG, "show interstitial " + placementId);
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        return true;
    }

    public void destroy() {
        loaded = false;
        invalidated = true;
        Log.i(TAG, "destroy interstitial " + placementId);
    }

    public class InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
