/*
 * Drives BloicBazz alone against served configs: each test launches the app, pauses it so the
 * activity's own ticks stay quiet, fetches a config, then steps the clock and checks which SDKs
 * were set up and which ads showed, in order.
 */
package com.zensatec.craftblock35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BloicBazzTest {
    /**
     * Both keys non-empty; the other tests vary one key to reach the other branches.
     */
    private static final String BOTH_IDS = "{\"interstitialad\": \"pop\", \"rewardedvideoad\": \"vid\"}";

    /** The launched activity, paused so that only BloicBazz's ticks run, with its logs cleared. */
    private static Activity launched() throws Exception {
        Activity activity = AppHost.launch().setup().pause().get();
        // Clearing drops the activity's own setup logs, so later checks see only BloicBazz's.
        ShadowLog.clear();
        return activity;
    }

    @Test
    public void configWithBothIdsSetsUpBothAdSdksAndStartsOneTimer() throws Exception {
        BloicBazz bazz = AppHost.fetch(launched(), BOTH_IDS);
        assertEquals(List.of("initialize", "load interstitial pop"), AppHost.logs("AudienceNetwork"));
        assertEquals(List.of("initialize YOUR_UNITY_GAME_ID"), AppHost.logs("UnityAds"));
        bazz.onResume();
        // One show in two minutes means the resume after fetch did not add a second timer.
        AppHost.idle(120_000);
        assertEquals(1, AppHost.shows().size());
    }

    @Test
    public void ticksAlternateBetweenUnityAndTheInterstitialThenUnityVideo() throws Exception {
        AppHost.fetch(launched(), BOTH_IDS);
        AppHost.tick();
        AppHost.tick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLoading && dialog.isShowing());
        // 6400 ms is the 1200 ms before the interstitial plus the 5200 ms more before the dialog
        // closes, as MineActivityTest times them.
        AppHost.idle(6400);
        assertFalse(dialog.isShowing());
        AppHost.tick();
        AppHost.tick();
        List<String> shows = AppHost.shows();
        assertEquals(4, shows.size());
        // The Unity placement may log as either name, so only the pattern is fixed.
        assertTrue(shows.get(0).matches("show (rewardedVideo|video)"));
        assertEquals("show interstitial pop", shows.get(1));
        assertTrue(shows.get(2).matches("show (rewardedVideo|video)"));
        // The interstitial was shown once and is no longer loaded, so the fourth tick falls back
        // to Unity video.
        assertEquals("show video", shows.get(3));
    }

    @Test
    public void emptyInterstitialIdLeavesAudienceNetworkAloneAndEvenTicksShowUnityVideo() throws Exception {
        AppHost.fetch(launched(), "{\"interstitialad\": \"\", \"rewardedvideoad\": \"vid\"}");
        assertTrue(AppHost.logs("AudienceNetwork").isEmpty());
        AppHost.tick();
        AppHost.tick();
        assertEquals("show video", AppHost.shows().get(1));
        // No interstitial means no loading dialog was ever built.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingKeyBadJsonOrFailedFetchSetsUpNothing() throws Exception {
        Activity activity = launched();
        // All three fetches hit the one server; each swaps the body before its request.
        AppHost.fetch(activity, "{\"interstitialad\": \"pop\"}");
        AppHost.fetch(activity, "not json");
        AppHost.fetch(activity, null);
        // Ten minutes pass with neither SDK initialized, so no tick chain started either.
        AppHost.idle(600_000);
        assertTrue(AppHost.logs("AudienceNetwork").isEmpty());
        assertTrue(AppHost.logs("UnityAds").isEmpty());
    }

    @Test
    public void pauseDropsTicksAndKeepsTheCountResumeStartsAChain() throws Exception {
        BloicBazz bazz = AppHost.fetch(launched(), BOTH_IDS);
        AppHost.tick();
        bazz.onPause();
        AppHost.idle(600_000);
        assertEquals(1, AppHost.shows().size());
        bazz.onResume();
        AppHost.tick();
        AppHost.idle(6400);
        // The tick after resume is the second, so the interstitial shows: pausing kept the count.
        assertEquals("show interstitial pop", AppHost.shows().get(1));
    }

    @Test
    public void destroyInvalidatesTheInterstitialAndTheNextEvenTickEndsTheChain() throws Exception {
        BloicBazz bazz = AppHost.fetch(launched(), BOTH_IDS);
        AppHost.tick();
        bazz.onDestroy();
        List<String> logs = AppHost.logs("AudienceNetwork");
        assertEquals("destroy interstitial pop", logs.get(logs.size() - 1));
        AppHost.tick();
        AppHost.idle(600_000);
        // The second tick, even and with the interstitial destroyed, shows nothing and arms no
        // further tick.
        assertEquals(1, AppHost.shows().size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
