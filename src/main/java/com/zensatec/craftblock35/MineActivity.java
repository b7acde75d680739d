/*
 * Extends the game's main activity so the game runs as usual while an ad appears every 90 to 120
 * seconds. onCreate sets up Unity Ads and one Audience Network interstitial, then starts the
 * timer. Each tick picks a Unity placement at random and, if it is not ready, calls showFBA, which
 * shows the interstitial behind a loading dialog or falls back to Unity's "video". handler holds
 * the one pending tick, which onPause drops and onResume re-arms.
 */
package com.zensatec.craftblock35;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mojang.minecraftpe.MainActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Random;

public class MineActivity extends MainActivity {
    /**
     * Loaded once in onCreate and read by showFBA on every fallback.
     */
    private InterstitialAd interstitialAd;
    private Handler handler;
    DialogLoading diLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first, so the game is set up before any ad code.
        super.onCreate(savedInstanceState);

        // Any setup failure is swallowed so that the game keeps running. handler is created first,
        // so showAdCountDown still has a handler to post to.
        try {
            handler = new Handler();
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false);
            UnityAds.addListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String s) {
                }

                @Override
                public void onUnityAdsStart(String s) {
                }

                @Override
                public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                }
            });

            AudienceNetworkAds.initialize(this);
            interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
            // Callbacks are empty; showFBA polls isAdLoaded and isAdInvalidated instead.
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // This is the only load request the class makes; loading is asynchronous, so early
            // ticks may find no ad ready.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        } catch (Exception ignored) {
        }
        showAdCountDown();
    }

    private void showAdCountDown() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The delay is 90000 to 119999 ms, roughly 90 to 120 seconds, and it is drawn
                    // again for every tick. A pending tick is dropped first, so onCreate and
                    // onResume together arm a single chain.
                    int time = (new Random().nextInt(30000) + 90000);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Worked case: the coin picks "rewardedVideo"; if Unity has it ready
                            // it is shown, otherwise showFBA runs, so each tick tries one ad at
                            // most.
                            if (new Random().nextBoolean()) {
                                if (UnityAds.isReady("rewardedVideo")) {
                                    UnityAds.show(MineActivity.this, "rewardedVideo");
                                } else {
                                    showFBA();
                                }
                            } else {
                                if (UnityAds.isReady("video")) {
                                    UnityAds.show(MineActivity.this, "video");
                                } else {
                                    showFBA();
                                }
                            }
                            // The invalidated-ad return lives inside showFBA, so it does not stop
                            // this re-arm.
                            showAdCountDown();
                        }
                    }, time);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Order for a loaded ad: the dialog appears now and the interstitial at 1200 ms; hideDia runs
     * at 6000 ms and adds its own 400 ms delay, about 6.4 seconds in all.
     */
    private void showFBA() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isAdInvalidated()) {
                        // An invalidated interstitial means this tick shows nothing at all, not
                        // even the Unity fallback.
                        return;
                    } else {
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            showDia();
                            // These use fresh handlers, not handler, so onPause does not cancel
                            // these posts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAd.show();
                                }
                            }, 1200);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideDia();
                                }
                            }, 6000);
                        } else {
                            if (UnityAds.isReady("video")) {
                                UnityAds.show(MineActivity.this, "video");
                            }
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-cancelable, so only hideDia can close it; each call creates a new dialog.
     */
    private void showDia() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    diLoading = new DialogLoading(MineActivity.this);
                    diLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    diLoading.setCancelable(false);
                    diLoading.show();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses whichever dialog diLoading holds when the 400 ms post runs.
     */
    private void hideDia() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            diLoading.dismiss();
                        }
                    }, 400);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial after the parent's cleanup.
        super.onDestroy();
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        // Stops the timer while the activity is paused; posts already made by showFBA still run.
        super.onPause();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // handler is null only if creating it in onCreate failed.
            if (handler == null) {
                handler = new Handler();
            }
            // On first start onResume follows onCreate, so the tick armed there is replaced by one
            // with a fresh delay.
            showAdCountDown();
        } catch (Exception ignored) {
        }
    }
}
