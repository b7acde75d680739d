/*
 * Gives the tests a launched activity, one local HTTPS endpoint whose body they can swap, and
 * control of Robolectric's main-looper clock. fetch sets the body, starts the server on first use,
 * builds a BloicBazz and waits for it, then drains the main looper. tick and idle then fire timed
 * posts on demand, and shows and logs read back what the SDK classes logged.
 */
package com.zensatec.craftblock35;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, for the start and the tests: launches the app as a launcher does, serves
 * BloicBazz's config from https://app-config.example/.json on this machine, and runs the clock.
 */
final class AppHost {
    /**
     * Started on the first serve and never stopped, so later tests in the same JVM reuse it and
     * only swap config.
     */
    private static HttpsServer server;
    /**
     * Written on the test thread and read by the handler on the server's thread; volatile makes
     * each new body visible there.
     */
    private static volatile byte[] config;

    private AppHost() {
    }

    /** Resolves the package's launcher intent and builds the activity it names. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves to null if the manifest names no launcher activity, and the next line then
        // throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // asSubclass throws ClassCastException unless the class is an Activity; the controller
        // comes back unstarted, so callers choose how far to drive its lifecycle.
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
    }

    /** Serves json as the config (null answers 404), creates a BloicBazz and lets it finish. */
    static BloicBazz fetch(Activity activity, String json) throws Exception {
        // Serving first means the request BloicBazz makes already sees this body.
        serve(json);
        BloicBazz bazz = new BloicBazz(activity);
        bazz.get(10, TimeUnit.SECONDS);
        // Runs what was posted to the main thread meanwhile, so its effects are in the logs before
        // fetch returns.
        shadowOf(getMainLooper()).idle();
        return bazz;
    }

    private static void serve(String json) throws Exception {
        // Set before the early return, so a running server answers with the new body; null makes
        // the handler answer 404.
        config = json == null ? null : json.getBytes(UTF_8);
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // With no keystore property the path is null and FileInputStream throws
        // NullPointerException.
        try (InputStream in = new FileInputStream(System.getProperty("keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/.json", exchange -> {
            // Read once, so status and bytes come from the same body even if a test swaps config
            // meanwhile.
            byte[] body = config;
            // -1 sends no body; an empty json gives length 0, which HttpExchange treats as
            // chunked, so it still answers 200 with no bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /** Runs the main looper's clock to its next delayed task, an ad tick, and runs it. */
    static void tick() {
        ShadowLooper looper = shadowOf(getMainLooper());
        // The next task time is an uptime offset, so a task due at 95000 ms with uptime 5000 idles
        // 90000 ms, running it and anything due earlier.
        looper.idleFor(looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ads shown since the test began, in order, as the stand-ins log them. */
    static List<String> shows() {
        // Matches the prefix under every tag, so Unity placements and interstitials both count.
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.startsWith("show "))
                .collect(Collectors.toList());
    }

    /** The messages logged under tag since the test began. */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
