/*
 * Robolectric tests of the full-screen and overlay reward interstitial view. Each test binds an Ad
 * to SugarAdManager, builds an InterstitialMovieView, and drives the main looper and the taps
 * through VeltaNexTestSupport. Listener and view callbacks are recorded in heard in the order they
 * arrive, and they are compared, along with the server's requests in arrival order, to the
 * expected lists. The one-second movie from setUp makes play(1200) reach the end and play(300)
 * stop in the middle.
 */
package com.veltanex.player;

import static com.veltanex.player.VeltaNexTestSupport.play;
import static com.veltanex.player.VeltaNexTestSupport.requests;
import static com.veltanex.player.VeltaNexTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.veltanex.AdManager;
import com.veltanex.SugarAdManager;
import com.veltanex.error.AdError;
import com.veltanex.listener.AdListener;
import com.veltanex.sdk.AdLayout;
import com.veltanex.sdk.RewardInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialMovieViewTest {
    /**
     * The query that tracking and log requests carry for campaign c9 and creative cr9.
     */
    private static final String IDS = "?campaign_id=c9&creative_id=cr9";
    /**
     * Shared by the ad listener and every view's listener, so their callbacks interleave in a
     * single order.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private String server;

    @Before
    public void setUp() throws Exception {
        server = VeltaNexTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the 1000 ms movie under the name that the ads' movie URL maps to; the returned
        // file is not needed because the ads find it by URL.
        VeltaNexTestSupport.movie(activity);
        AdManager.getInstance().setAdListener(new AdListener() {
            public void onVeltaNexVideoFinish(String campaignId, boolean completed) { heard.add("finish " + campaignId + " " + completed); }
            public void onVeltaNexAdReward(RewardInfo info) { heard.add("reward " + info.getCampaignId() + " " + info.isRewarded()); }
        });
    }

    /** Binds the manager to a new reward ad and shows a view for it, as the app does. */
    private InterstitialMovieView show(String campaignId, boolean overlay, int width, int height) {
        // One point event at 0 ms named p0, reported to the /point URL.
        Ad ad = new Ad(campaignId, "cr9", "http://cdn/movie.mp4", server + "/impression", server + "/point",
                List.of(new PointEvent(0, "p0")), true);
        SugarAdManager.bindAd(ad);
        return view(new AdItem(ad, width, height, overlay, AdLayout.Position.TOP, AdLayout.Alignment.RIGHT));
    }

    private InterstitialMovieView view(AdItem item) {
        InterstitialMovieView view = new InterstitialMovieView(activity, item);
        view.setSugarAdViewListener(new InterstitialMovieView.MovieViewListener() {
            public void onPlay() { heard.add("play"); }
            public void onFinished() { heard.add("finished"); }
        });
        // play only announces the ad through onPlay; the tests then call start themselves, as an
        // app's onPlay would.
        view.play();
        return view;
    }

    @Test
    public void aFullScreenRewardAdPlaysToTheEndAndRewards() throws Exception {
        InterstitialMovieView view = show("c9", false, 1080, 1920);
        activity.setContentView(view);
        view.start();
        // 1200 ms passes the end of the 1000 ms movie, so the end row with Replay and Close is
        // showing.
        play(1200);
        tap(view, 3);
        // A completed play gives finish with true, then the reward, and finished comes last, after
        // Close.
        assertEquals(List.of("play", "finish c9 true", "reward c9 true", "finished"), heard);
        // In order: the impression, start tracking and the AD_START log, the point event at 0 ms,
        // then finish tracking and its log.
        assertEquals(List.of("GET /impression" + IDS, "GET /track/start" + IDS, "GET /log" + IDS + "&event=AD_START",
                "GET /point?event=p0", "GET /track/finish" + IDS, "GET /log" + IDS + "&event=AD_FINISH"), requests(6));
    }

    @Test
    public void anOverlayIsSizedInItsWindowAndClosesOnRequestOrBackAfterTheEnd() throws Exception {
        InterstitialMovieView view = show("c9", true, 1080, 1920);
        view.start();
        // The overlay is placed in its own window, so its size and placement are in
        // WindowManager.LayoutParams.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(607, params.height);
        assertEquals(Gravity.TOP, params.gravity);
        // At 300 ms the movie is still in the middle, so this close is an early one.
        play(300);
        assertTrue(view.isAttachedToWindow());
        // A close requested through the manager ends the view, detaches it and logs AD_SKIP with
        // the play time so far.
        SugarAdManager.requestClose();
        assertEquals("finished", heard.get(heard.size() - 1));
        assertFalse(view.isAttachedToWindow());
        // Only the start of the play_time value is compared.
        assertTrue(requests(5).get(4).startsWith("GET /log" + IDS + "&event=AD_SKIP&play_time=2"));
        view.destroy();

        // A landscape overlay of 1280 by 720 takes the full width and is placed with RIGHT
        // gravity.
        InterstitialMovieView landscape = show("c9", true, 1280, 720);
        landscape.start();
        landscape.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        params = (WindowManager.LayoutParams) landscape.getLayoutParams();
        assertEquals(1280, params.width);
        assertEquals(Gravity.RIGHT, params.gravity);
        play(1200);
        // Cleared so that only the back key's callbacks are compared.
        heard.clear();
        // After the end, the back key closes the overlay; the reward notice carries false and
        // finished follows.
        landscape.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("reward c9 false", "finished"), heard);
        landscape.destroy();
    }

    @Test
    public void aSkippedOrEarlyClosedAdGivesNoReward() throws Exception {
        InterstitialMovieView view = show("c9", false, 1080, 1920);
        view.start();
        play(300);
        // Skip (control 0) at 300 ms, then Close (control 3) from the end row: no finish notice
        // and a false reward.
        tap(view, 0);
        tap(view, 3);
        assertEquals(List.of("play", "reward c9 false", "finished"), heard);
        heard.clear();
        view = show("c9", false, 1080, 1920);
        view.start();
        play(300);
        // close(true) in mid-play gives finish false before the false reward.
        view.close(true);
        assertEquals(List.of("play", "finish c9 false", "reward c9 false", "finished"), heard);
    }

    @Test
    public void aViewMadeAgainForTheAdResumesItsStateAndSendsNothingTwice() throws Exception {
        InterstitialMovieView view = show("c9", false, 1080, 1920);
        // A new AdItem for the same Ad, with no position or alignment, used to build a second view
        // after the first is gone.
        AdItem item = new AdItem(view.adItem.getAd(), 1080, 1920, false, null, null);
        view.start();
        play(300);
        view.pause();
        view.destroy();
        // Waits for the first view's six requests so that the sublist below holds only the second
        // view's requests.
        requests(6);
        InterstitialMovieView again = view(item);
        again.start();
        play(100);
        again.pause();
        // The resumed view sends only start and pause tracking; the impression and the AD_START
        // log are not sent again.
        assertEquals(List.of("GET /track/start" + IDS, "GET /track/pause" + IDS), requests(8).subList(6, 8));
        // 300 ms from the first view plus 100 ms from the second: the manager keeps the play
        // position across views.
        assertEquals(400, SugarAdManager.getInstance().getPlayPosition());
    }

    @Test
    public void aMissingMovieOrCampaignIdEndsTheAdWithoutReward() throws Exception {
        // The file for none.mp4 was never written, so starting this ad fails with MOVIE_NOT_FOUND.
        Ad ad = new Ad("c9", "cr9", "http://cdn/none.mp4", server + "/impression", null, List.of(), true);
        SugarAdManager.bindAd(ad);
        AdItem item = new AdItem(ad, 1080, 1920, true, null, null);
        // Built without a view listener, so only its reward c9 false is heard.
        InterstitialMovieView missing = new InterstitialMovieView(activity, item);
        missing.start();
        missing.destroy();
        assertEquals(AdError.MOVIE_NOT_FOUND, item.getError().getErrorCode());
        // An empty campaign id ends the ad at play with no play notice, and the reward carries the
        // empty id, hence the two spaces below.
        view(new AdItem(new Ad("", "cr9", "http://cdn/movie.mp4", null, null, List.of(), true), 1080, 1920, false, null, null));
        assertEquals(List.of("reward c9 false", "reward  false", "finished"), heard);
    }
}
