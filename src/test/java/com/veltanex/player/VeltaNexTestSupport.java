/*
 * Shared helpers for the player tests: one ad server per JVM started on first use, a cached
 * one-second movie, waits driven by the looper, control taps by index, and polling reads of the
 * requests the server has received. The static requests list is emptied by startServer and grows
 * until the next startServer, so each test sees only its own requests.
 */
package com.veltanex.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.AdServer;

/** The ad server stand-in for the VeltaNex tests, a movie file the shadow player knows, and waits. */
public class VeltaNexTestSupport {
    private static AdServer server;
    public static final List<String> requests = new ArrayList<>();

    public static synchronized String startServer() throws Exception {
        // Reused across tests; only the first call creates the server and sets the URL property.
        if (server == null) {
            server = new AdServer(Files.createTempDirectory("veltanex"));
            System.setProperty("veltanex.server.url", server.url());
        }
        requests.clear();
        // Reads and discards whatever the server still holds from the previous test.
        server.requests();
        return server.url();
    }

    /** A movie of 1000 ms, cached under the name of the movie URL http://cdn/movie.mp4. */
    public static File movie(Activity activity) throws Exception {
        File movie = new File(activity.getCacheDir(), "movie.mp4");
        Files.write(movie.toPath(), new byte[] {0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return movie;
    }

    public static void play(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the player's control: 0 Skip, 1 Sound in the playing row, 2 Replay, 3 Close in the end row. */
    public static void tap(BaseAdView view, int control) {
        // Rows start at child 1: controls 0 and 1 are in row 1, controls 2 and 3 in row 2, and the
        // index within a row is control mod 2, so control 3 is row 2, child 1.
        ViewGroup row = (ViewGroup) view.moviePlayer.getChildAt(1 + control / 2);
        row.getChildAt(control % 2).performClick();
    }

    /** Waits for the ad server to have received at least count requests since startServer. */
    public static List<String> requests(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (requests.size() < count) {
            // Gives up after five seconds and fails the test with what has arrived so far.
            if (System.currentTimeMillis() > end) fail("requests: " + requests);
            Thread.sleep(10);
            requests.addAll(server.requests());
        }
        // The extra 50 ms lets any requests beyond count arrive, so an assertion on the exact list
        // also catches a surplus.
        Thread.sleep(50);
        requests.addAll(server.requests());
        return requests;
    }
}
