/*
 * Checks the launcher activity's own ad cycle with no served config: setup of both SDKs with
 * placeholder ids, the first timer's delay window, Unity first and the interstitial behind
 * DialogLoading when Unity is not ready, pause and resume, and destroy; the last test checks
 * DialogLoading's layout.
 */
package com.zensatec.craftblock35;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    @After
    public void makePlacementsReady() {
        // The flag is static and outlives a test, so the test that clears it would otherwise leave
        // later tests with no ready placement.
        UnityAds.placementsReady = true;
    }

    @Test
    public void startSetsUpBothAdSdksAndArmsOneTimer() throws Exception {
        AppHost.launch().setup();
        assertEquals(List.of("initialize YOUR_UNITY_GAME_ID"), AppHost.logs("UnityAds"));
        assertEquals(List.of("initialize", "load interstitial YOUR_PLACEMENT_ID"), AppHost.logs("AudienceNetwork"));
        long delay = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // The first tick is armed somewhere from 90 to just under 120 seconds ahead, so idling 120
        // seconds always reaches exactly one show.
        assertTrue(delay >= 90_000 && delay < 120_000);
        AppHost.idle(120_000);
        assertEquals(1, AppHost.shows().size());
    }

    @Test
    public void tickShowsAReadyUnityPlacementAndArmsTheNext() throws Exception {
        // create alone is enough for a tick to be pending.
        AppHost.launch().create();
        AppHost.tick();
        assertEquals(1, AppHost.shows().size());
        assertTrue(AppHost.shows().get(0).matches("show (rewardedVideo|video)"));
        AppHost.tick();
        assertEquals(2, AppHost.shows().size());
    }

    @Test
    public void tickWithUnityNotReadyShowsTheLoadedInterstitialOnceBehindTheDialog() throws Exception {
        AppHost.launch().create();
        // Cleared after create, so setup ran normally and only this tick finds Unity not ready.
        UnityAds.placementsReady = false;
        AppHost.tick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLoading && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog's window background is transparent, so only its content shows.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        AppHost.idle(1199);
        assertTrue(AppHost.shows().isEmpty());
        // The interstitial shows exactly 1200 ms after the tick: 1199 shows nothing, one more
        // millisecond shows it.
        AppHost.idle(1);
        assertEquals(List.of("show interstitial YOUR_PLACEMENT_ID"), AppHost.shows());
        AppHost.idle(5199);
        assertTrue(dialog.isShowing());
        AppHost.idle(1);
        // The dialog closes 5200 ms after the show, 6400 ms after the tick.
        assertFalse(dialog.isShowing());

        AppHost.tick();
        // Unity is still not ready and the interstitial is spent, so this tick shows nothing and
        // builds no new dialog.
        assertEquals(1, AppHost.shows().size());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pauseDropsPendingTicksAndResumeArmsOne() throws Exception {
        ActivityController<?> app = AppHost.launch().setup().pause();
        AppHost.idle(600_000);
        // Ten paused minutes show nothing, so pending ticks were dropped rather than deferred.
        assertTrue(AppHost.shows().isEmpty());
        app.resume();
        AppHost.tick();
        assertEquals(1, AppHost.shows().size());
    }

    @Test
    public void closeDestroysTheInterstitial() throws Exception {
        AppHost.launch().setup().pause().stop().destroy();
        List<String> logs = AppHost.logs("AudienceNetwork");
        // Destroying the activity ends with the interstitial's destroy.
        assertEquals("destroy interstitial YOUR_PLACEMENT_ID", logs.get(logs.size() - 1));
    }

    @Test
    public void loadingDialogHasNoTitleAndASpinnerAboveWhiteText() throws Exception {
        DialogLoading dialog = new DialogLoading(AppHost.launch().create().get());
        dialog.show();
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The spinner carries id 11, and the text, the second child of the same parent, is laid
        // out below it by that id.
        ProgressBar spinner = dialog.findViewById(11);
        TextView text = (TextView) ((ViewGroup) spinner.getParent()).getChildAt(1);
        assertEquals("Loading Ads...", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(11, ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRule(RelativeLayout.BELOW));
    }
}
