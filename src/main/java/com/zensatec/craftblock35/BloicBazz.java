/*
 * Downloads a JSON ad configuration over HTTPS off the main thread, then sets up an Audience
 * Network interstitial and Unity Ads and runs a self-repeating timer that shows ads. The
 * constructor starts the task at once: doInBackground fills data, and onPostExecute hands it to
 * parseJson, which reads the placement IDs, loads the interstitial when an ID is given,
 * initializes Unity Ads and starts showAdCountDown. Each tick advances count, shows an ad and
 * posts the next tick on handler. onPause, onResume and onDestroy are plain methods, so they take
 * effect only when the host activity calls them.
 */
package com.zensatec.craftblock35;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class BloicBazz extends AsyncTask<Void, Void, String> {
    /**
     * Holds the response body, built up by downloadData and read by parseJson; if the download
     * fails it stays empty, JSONObject rejects it, and neither the ad setup nor the timer runs.
     */
    String data = "";
    String url = "https://app-config.example/.json";
    /**
     * Read from the "interstitialad" key; when it is empty, every second tick shows Unity's
     * "video" placement instead. idVIDFAN gets the "rewardedvideoad" value.
     */
    String idPOPFAN;
    String idVIDFAN;
    private InterstitialAd interstitialAd;
    private Activity mActivity;
    private Handler handler;
    /**
     * Tick counter that goes to 1, then 2, then back to 0, so between ticks it is only ever 0 or
     * 1.
     */
    int count = 0;
    DialogLoading diLoading;

    /**
     * Must run on the main thread: new Handler() binds to the calling thread's looper, where the
     * ad ticks then run, and AsyncTask.execute must be called from the UI thread. Since an
     * AsyncTask runs only once, each instance fetches the configuration once.
     */
    public BloicBazz(Activity activity) {
        mActivity = activity;
        handler = new Handler();
        execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            downloadData(url);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        parseJson();
    }

    /**
     * Appends each line with no separator, which JSON parsing tolerates since line breaks are
     * whitespace; on a read error the part already read stays in data.
     */
    private void downloadData(String link) {
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(link);
            // The cast holds only for an https link; another scheme throws ClassCastException,
            // which is not caught here but by doInBackground.
            urlConnection = (HttpsURLConnection) url.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String line = "";
            while (line != null) {
                line = bufferedReader.readLine();
                if (line != null) {
                    data = data + line;
                }
            }
            bufferedReader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private void parseJson() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject job = new JSONObject(data);
                    // getString throws if a key is missing, and the catch below then skips
                    // everything after it; a config lacking "rewardedvideoad" therefore starts
                    // neither Unity Ads nor the timer, even though the interstitial ID was read.
                    idPOPFAN = job.getString("interstitialad");
                    idVIDFAN = job.getString("rewardedvideoad");
                    if (idPOPFAN != null && !idPOPFAN.isEmpty()) {
                        AudienceNetworkAds.initialize(mActivity);
                        interstitialAd = new InterstitialAd(mActivity, idPOPFAN);
                        // All callbacks are empty; the tick code polls isAdLoaded and
                        // isAdInvalidated instead.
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

                        // Loading is asynchronous, and this is the only load request the class
                        // makes.
                        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
                    }

                    UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", false);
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
                    showAdCountDown();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each tick ends by calling this again, so the chain continues until onPause clears handler or
     * the invalidated-ad return below skips the re-arm.
     */
    private void showAdCountDown() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The delay is 90000 to 119999 ms, roughly 90 to 120 seconds, and it is drawn
                    // again for every tick. A pending tick is dropped first, so only one chain
                    // runs.
                    int time = (new Random().nextInt(30000) + 90000);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Ticks alternate: Unity video first, then the interstitial
                            count++;
                            if (count == 1) {
                                // A coin flip picks the placement; if that one is not ready the
                                // tick shows nothing, with no fallback to the other.
                                if (new Random().nextBoolean()) {
                                    if (UnityAds.isReady("rewardedVideo")) {
                                        UnityAds.show(mActivity, "rewardedVideo");
                                    }
                                } else {
                                    if (UnityAds.isReady("video")) {
                                        UnityAds.show(mActivity, "video");
                                    }
                                }
                            }

                            // Worked sequence: ticks 1, 2, 3 and 4 give Unity, interstitial path,
                            // Unity, interstitial path, since count returns to 0 here.
                            if (count == 2) {
                                count = 0;
                                if (idPOPFAN != null && !idPOPFAN.isEmpty()) {
                                    if (interstitialAd.isAdInvalidated()) {
                                        // This return also skips the showAdCountDown call at the
                                        // end of the tick, so no further ticks run until onResume
                                        // arms a new chain.
                                        return;
                                    } else {
                                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                            // Order: the loading dialog appears now and the
                                            // interstitial at 1200 ms; hideDia is posted at 6000
                                            // ms and dismisses 400 ms later, about 6.4 seconds
                                            // after the tick.
                                            showDia();
                                            // These posts use fresh handlers on the current
                                            // looper, not handler, so onPause does not cancel
                                            // them.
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
                                                UnityAds.show(mActivity, "video");
                                            }
                                        }
                                    }
                                } else {
                                    if (UnityAds.isReady("video")) {
                                        UnityAds.show(mActivity, "video");
                                    }
                                }
                            }
                            showAdCountDown();
                        }
                    }, time);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new dialog on each call and makes it non-cancelable, so the back key cannot close
     * it; only hideDia does.
     */
    private void showDia() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    diLoading = new DialogLoading(mActivity);
                    diLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    diLoading.setCancelable(false);
                    diLoading.show();
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void hideDia() {
        try {
            mActivity.runOnUiThread(new Runnable() {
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

    public void onDestroy() {
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops every pending tick on handler, pausing the chain; the 1200 and 6000 ms posts from the
     * interstitial path are on other handlers and still run.
     */
    public void onPause() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Because showAdCountDown drops any pending tick, calling this before parseJson has run still
     * leaves a single chain once parseJson starts its own.
     */
    public void onResume() {
        try {
            if (handler == null) {
                handler = new Handler();
            }
            // This restarts the timer chain with a fresh random delay.
            showAdCountDown();
        } catch (Exception ignored) {
        }
    }
}
