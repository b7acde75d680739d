/*
 * Prints each stage's label, and the uptime in seconds after every simulated minute, between the
 * log lines so the output reads as a timeline.
 */
package com.zensatec.craftblock35;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.os.SystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command, outside the plain test run: Robolectric hosts the app. It launches
 * the launcher activity, gives it a BloicBazz fed with the config file named by -Dconfig, and runs
 * the clock through their ad ticks, with one pause and resume, then closes the app. Every log line,
 * each ad shown among them, goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Sends every Log call, under any tag, to standard output.
        ShadowLog.stream = System.out;
        String file = System.getProperty("config", "src/test/resources/config.json");
        String json = new String(Files.readAllBytes(Paths.get(file)), UTF_8);
        ActivityController<? extends Activity> app = AppHost.launch().setup();
        System.out.println("launched " + app.get().getClass().getName() + "; serving " + file + ": " + json);
        BloicBazz bazz = AppHost.fetch(app.get(), json);
        System.out.println("BloicBazz read interstitialad=" + bazz.idPOPFAN + " rewardedvideoad=" + bazz.idVIDFAN);
        // Eight minutes in 60-second steps, enough for several ticks.
        runClock(8);
        System.out.println("pause");
        app.pause();
        // The activity and BloicBazz each keep their own ticks, so both are paused here and both
        // resumed below.
        bazz.onPause();
        runClock(4);
        System.out.println("resume");
        app.resume();
        bazz.onResume();
        runClock(8);
        System.out.println("close");
        app.pause().stop().destroy();
        // Destroying BloicBazz after the activity also destroys its interstitial.
        bazz.onDestroy();
    }

    private static void runClock(int minutes) {
        for (int i = 0; i < minutes; i++) {
            AppHost.idle(60_000);
            System.out.println("clock: " + SystemClock.uptimeMillis() / 1000 + " s");
        }
    }
}
