// Stand-in for the Audience Network SDK, which is not rebuilt here: initialize only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    /**
     * Only logs; the SDK's initialize starts real setup.
     */
    public static void initialize(Context context) {
        Log.i(InterstitialAd.TAG, "initialize");
    }
}
