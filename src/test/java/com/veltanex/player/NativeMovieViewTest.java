/*
 * Robolectric tests of NativeMovieView: loading an AdItem with a cached movie, playback with its
 * tracked and logged events, sizing, the timing of point events, and recovery from player errors.
 * setUp records every MediaPlayer the shadow player creates, so a test can raise an error on a
 * particular one. Listener callbacks go into heard, and the server's requests are compared in
 * arrival order.
 */
package com.veltanex.player;

import static com.veltanex.player.VeltaNexTestSupport.play;
import static com.veltanex.player.VeltaNexTestSupport.requests;
import static com.veltanex.player.VeltaNexTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.veltanex.listener.NativeAdListener;
import com.veltanex.sdk.SdkCodes.ErrorCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NativeMovieViewTest {
    private final List<String> heard = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private Activity activity;
    private File movie;
    private String server;
    private NativeMovieView view;

    @Before
    public void setUp() throws Exception {
        server = VeltaNexTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        movie = VeltaNexTestSupport.movie(activity);
        // Players are collected in creation order; index 1 is the player created by the error
        // recovery.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        view = new NativeMovieView(activity, 320, 180);
        activity.setContentView(view);
        view.setVeltaNexNativeAdListener(new NativeAdListener() {
            public void onVeltaNexVideoStart(String campaignId) { heard.add("start " + campaignId); }
            public void onVeltaNexVideoFinish(String campaignId) { heard.add("finish " + campaignId); }
            public void onVeltaNexError(ErrorCode errorCode) { heard.add("error " + errorCode); }
        });
    }

    private AdItem item(PointEvent... points) {
        // No impression URL is given, so no impression request appears in the expected lists, and
        // the 0 by 0 size makes every load take the fallback size.
        return new AdItem(new Ad("c1", "cr1", "http://cdn/movie.mp4", null, server + "/point",
                Arrays.asList(points), false), 0, 0, false, null, null);
    }

    @Test
    public void aLoadedMoviePlaysAndItsEventsAreTrackedAndLogged() throws Exception {
        view.load("ad1", item(new PointEvent(0, "p0")), movie);
        view.startPlayback();
        // Pausing 300 ms in means the AD_CLICK log below carries play_time=300.
        play(300);
        view.moviePlayer.pause();
        view.moviePlayer.resume();
        // Clicking the player's first child, which sits outside the control rows, tracks and logs
        // a click.
        view.moviePlayer.getChildAt(0).performClick();
        // 1000 more ms reaches the end of the movie and the finish notice.
        play(1000);
        // Replay (control 2) in the end row, then Skip (control 0) at the start of the replay.
        tap(view, 2);
        tap(view, 0);
        assertEquals(List.of("start c1", "finish c1"), heard);
        String ids = "?campaign_id=c1&creative_id=cr1";
        // Replay sends only tracking, with no log line; the skip logs play_time 0 because no
        // looper time passed after the replay.
        assertEquals(List.of("GET /track/start" + ids, "GET /log" + ids + "&event=AD_START", "GET /point?event=p0",
                "GET /track/pause" + ids, "GET /log" + ids + "&event=AD_PAUSE",
                "GET /track/resume" + ids, "GET /log" + ids + "&event=AD_RESUME",
                "GET /track/click" + ids, "GET /log" + ids + "&event=AD_CLICK&play_time=300",
                "GET /track/finish" + ids, "GET /log" + ids + "&event=AD_FINISH",
                "GET /track/replay" + ids,
                "GET /track/skip" + ids, "GET /log" + ids + "&event=AD_SKIP&play_time=0"), requests(14));
        view.release();
        // release drops the movie player.
        assertFalse(view.hasMoviePlayer());
    }

    @Test
    public void sizesAtOrBelowZeroFallBackOnLoadAndAreIgnoredOnResize() throws Exception {
        AdItem item = item();
        view.load("ad1", item, movie);
        float density = activity.getResources().getDisplayMetrics().density;
        // A width and height at or below zero fall back to 160 by 90, scaled by the display
        // density.
        assertEquals((int) (160 * density), item.getWidth());
        assertEquals((int) (90 * density), item.getHeight());
        // A zero width leaves the stored width unchanged.
        view.resize(0, 100);
        assertEquals((int) (160 * density), item.getWidth());
        view.resize(200, 100);
        assertEquals(200, item.getWidth());
        // The movie player's layout follows the resized item.
        assertEquals(100, view.moviePlayer.getLayoutParams().height);
    }

    @Test
    public void pointEventsAreTakenFromTheHeadOnePerTickDroppingBadOnes() throws Exception {
        // The negative time and the null name are dropped; a and b share time 0 but are sent on
        // separate ticks, and late at 900 ms lies beyond the 800 ms played.
        view.load("ad1", item(new PointEvent(-1, "negative"), new PointEvent(0, null), new PointEvent(0, "a"),
                new PointEvent(0, "b"), new PointEvent(900, "late")), movie);
        view.startPlayback();
        play(800);
        List<String> sent = requests(4);
        // The first two requests are start tracking and the AD_START log, so only the point
        // requests after them are compared.
        assertEquals(List.of("GET /point?event=a", "GET /point?event=b"), sent.subList(2, sent.size()));
    }

    @Test
    public void aPlayerErrorIsRecoveredOnceThenReportedAndAMissingMovieIsReported() throws Exception {
        view.load("ad1", item(), movie);
        view.startPlayback();
        play(100);
        // The first player's error is recovered once: a new player starts and the start notice
        // fires again.
        shadowOf(players.get(0)).invokeErrorListener(1, 2);
        play(100);
        assertEquals(List.of("start c1", "start c1"), heard);
        // A second error, on the recovered player, goes to the listener instead.
        shadowOf(players.get(1)).invokeErrorListener(1, 2);
        assertEquals("error VIDEO_PLAYER_ERROR", heard.get(2));
        // Each error is tracked, so two /track/error requests appear among the first six.
        assertEquals(2, requests(6).stream().filter(r -> r.startsWith("GET /track/error")).count());

        NativeMovieView missing = new NativeMovieView(activity, 320, 180);
        // Shares the first view's listener so that its error lands in the same heard list.
        missing.setVeltaNexNativeAdListener(view.adListener);
        // The file is never written and is not registered with the shadow player, so playback
        // cannot start.
        missing.load("ad2", item(), new File(activity.getCacheDir(), "none.mp4"));
        missing.startPlayback();
        assertEquals("error VIDEO_PLAYER_ERROR", heard.get(3));
    }
}
