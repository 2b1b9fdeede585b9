/*
 * Shared harness for the bridge tests: one local AdServer per JVM, settings files named by app id
 * in a temporary folder, and a per-instance list of lines the C++ layer received. waitFor and
 * settle sleep and then idle the Robolectric main looper, so HTTP threads and posted callbacks
 * finish before CppLayer is drained into received.
 */
package jp.tjkapp.adfurikun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stub.AdServer;
import stub.CppLayer;

/** Runs the ad server stand-in on settings written by the tests, and collects what C++ receives. */
public class CocosTestSupport {
    /**
     * Static, so every test class in the JVM shares one folder and one server.
     */
    private static Path folder;
    private static AdServer server;
    public final List<String> received = new ArrayList<>();

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            folder = Files.createTempDirectory("settings");
            server = new AdServer(folder);
            System.setProperty("adfurikun.server.url", server.url());
        }
    }

    /** Settings of an app id with one AMoAd network. */
    public static void settings(String appId, String sid) throws IOException {
        // Example: settings("inter", "sid-inter") overwrites inter.json, which the server returns
        // for app_id=inter.
        Files.writeString(folder.resolve(appId + ".json"),
                "{\"adnetworks\": [{\"key\": \"6010\", \"options\": {\"sid\": \"" + sid + "\", \"tag\": \"t\"}}]}");
    }

    /** Runs the main looper until C++ has received the line, for at most five seconds. */
    public void waitFor(String line) throws InterruptedException {
        // The deadline is five seconds. The loop checks the list first, so a line already
        // collected returns without pumping.
        long end = System.currentTimeMillis() + 5000;
        while (!received.contains(line)) {
            if (System.currentTimeMillis() > end) fail("not received: " + line + " in " + received);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // CppLayer.calls drains what it returns, so each line is added once.
            received.addAll(CppLayer.calls());
        }
    }

    /** Lets pending requests and posts finish, then collects what they gave. */
    public void settle() throws InterruptedException {
        // A fixed wait of about 200 ms, not a condition. Tests use it to show that nothing more
        // arrives, as when a count must stay at 5.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        received.addAll(CppLayer.calls());
    }
}
