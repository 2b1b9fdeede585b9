/*
 * Runs the app-side flow from start to finish under Robolectric: a native movie view plays a
 * cached two-second movie, then a full-screen reward interstitial of the same movie plays and is
 * closed. Everything the listeners and the ad server receive is printed. The shadow MediaPlayer
 * gets the movie's length through addMediaInfo, and the main looper is advanced by hand, so
 * playback time passes only inside idleFor.
 */
package com.veltanex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.veltanex.AdManager;
import com.veltanex.SugarAdManager;
import com.veltanex.listener.AdListener;
import com.veltanex.listener.NativeAdListener;
import com.veltanex.sdk.RewardInfo;
import com.veltanex.sdk.SdkCodes.ErrorCode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.AdServer;

/**
 * An app's part: it caches a movie, makes an ad item for it and shows a native movie view in its
 * activity, then a full-screen reward interstitial, each to the end, and prints what its listeners
 * and the ad server stand-in receive.
 * Robolectric's shadow MediaPlayer is the device; it is told the movie lasts two seconds.
 * Run: mvn -q test -Dtest=VeltaNexExample
 */
@RunWith(RobolectricTestRunner.class)
public class VeltaNexExample {
    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(Files.createTempDirectory("veltanex"));
        // Points the SDK's requests at the local server, as VeltaNexTestSupport does for the
        // tests.
        System.setProperty("veltanex.server.url", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File movie = new File(activity.getCacheDir(), "spring.mp4");
        // One byte is enough because the shadow player takes the duration from the media info
        // registered next, not from the file.
        Files.write(movie.toPath(), new byte[] {0});
        // A 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The second point event, named half, falls at 1000 ms, the middle of the two-second
        // movie.
        Ad ad = new Ad("campaign-7", "creative-3", "http://cdn/spring.mp4", server.url() + "/impression",
                server.url() + "/point", List.of(new PointEvent(0, "first"), new PointEvent(1000, "half")), false);

        NativeMovieView view = new NativeMovieView(activity, 640, 360);
        activity.setContentView(view);
        view.setVeltaNexNativeAdListener(new NativeAdListener() {
            public void onVeltaNexVideoStart(String campaignId) { System.out.println("listener: start " + campaignId); }
            public void onVeltaNexVideoFinish(String campaignId) { System.out.println("listener: finish " + campaignId); }
            public void onVeltaNexError(ErrorCode errorCode) { System.out.println("listener: error " + errorCode); }
        });
        view.load("native-1", new AdItem(ad, 640, 360, false, null, null), movie);
        view.startPlayback();
        // 2500 ms covers the whole 2000 ms movie, so the finish notice prints before release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        view.release();

        // A full-screen reward interstitial of the same movie, closed by the viewer at its end.
        AdManager.getInstance().setAdListener(new AdListener() {
            public void onVeltaNexVideoFinish(String campaignId, boolean completed) { System.out.println("app: finish " + campaignId + " " + completed); }
            public void onVeltaNexAdReward(RewardInfo info) { System.out.println("app: reward " + info.getCampaignId() + " " + info.isRewarded()); }
        });
        Ad rewardAd = new Ad("campaign-8", "creative-4", "http://cdn/spring.mp4", server.url() + "/impression",
                server.url() + "/point", List.of(), true);
        // The reward ad is bound to the manager before its view is built, as in the tests.
        SugarAdManager.bindAd(rewardAd);
        InterstitialMovieView interstitial = new InterstitialMovieView(activity, new AdItem(rewardAd, 1080, 1920, false, null, null));
        interstitial.setSugarAdViewListener(new InterstitialMovieView.MovieViewListener() {
            // onPlay is where the app puts the view on screen and starts it; the play call below
            // sets it off.
            public void onPlay() {
                System.out.println("app: play");
                activity.setContentView(interstitial);
                interstitial.start();
            }
            public void onFinished() { System.out.println("app: finished"); }
        });
        interstitial.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Closed after the movie has ended, as a viewer closing at the end would.
        interstitial.close(true);
        interstitial.destroy();

        // Requests reach the server off the main thread, so the pause lets the last ones arrive
        // before they are read.
        Thread.sleep(500);
        server.requests().forEach(request -> System.out.println("ad server received: " + request));
        server.stop();
    }
}
