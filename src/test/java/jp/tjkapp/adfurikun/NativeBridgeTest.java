/*
 * Tests the native movie ad bridge. The static showAd places an ad for an app id at left and top
 * margins with a width and height, and the bridge reports load, play start and play finish to C++.
 * Each test builds a new bridge on a new activity. Tear-down removes all ads, undoes any pause and
 * drains leftover lines. It also covers load errors, playback held back while paused, and a new
 * bridge restoring the last ad.
 */
package jp.tjkapp.adfurikun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /**
     * Every expected line starts with this prefix, then the callback name, the app id and
     * sometimes a flag or code.
     */
    private static final String BRIDGE = "AdfurikunNativeActivityBridge ";
    private final CocosTestSupport cpp = new CocosTestSupport();
    private Activity activity;
    private AdfurikunNativeActivityBridge bridge;

    @Before
    public void setUp() throws Exception {
        CocosTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new AdfurikunNativeActivityBridge(activity);
    }

    @After
    public void tearDown() throws Exception {
        // CppLayer's buffer is static. Without removeAll, resume and settle here, a paused bridge
        // or leftover lines would carry into the next test's list.
        bridge.removeAll();
        bridge.resume();
        cpp.settle();
    }

    @Test
    public void aPlacedAdLoadsShowsAndPlaysInItsLayout() throws Exception {
        CocosTestSupport.settings("native", "sid-native");
        // The app id, then left 10, top 20, width 320 and height 180, all checked below.
        AdfurikunNativeActivityBridge.showAd("native", 10, 20, 320, 180);
        FrameLayout layout = AdfurikunNativeActivityBridge.adLayout;
        // The static layout stays invisible until the ad has loaded and played.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewPlayFinish native true");
        assertEquals(List.of(BRIDGE + "onNativeMovieAdViewLoadFinish native",
                BRIDGE + "onNativeMovieAdViewPlayStart native",
                BRIDGE + "onNativeMovieAdViewPlayFinish native true"), cpp.received);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // The margins sit on the layout itself, while the size sits on its single child, the ad
        // view.
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(20, margins.topMargin);
        assertEquals(1, layout.getChildCount());
        assertEquals(320, layout.getChildAt(0).getLayoutParams().width);
        assertEquals(180, layout.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void unknownAndRemovedAdsReportLoadErrors() throws Exception {
        // No settings file exists for "unknown", so the server answers 404 and the expected error
        // code is 1.
        AdfurikunNativeActivityBridge.showAd("unknown", 0, 0, 100, 100);
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewLoadError unknown 1");
        CocosTestSupport.settings("removed", "sid-removed");
        AdfurikunNativeActivityBridge.showAd("removed", 0, 0, 100, 100);
        // Removing the ad before its load completes gives the error with code 0 instead.
        bridge.removeAll();
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewLoadError removed 0");
        cpp.settle();
        // Exactly two lines: neither ad reports a load finish or any play.
        assertEquals(2, cpp.received.size());
    }

    @Test
    public void anAdPlacedWhilePausedWaitsForResume() throws Exception {
        CocosTestSupport.settings("paused", "sid-paused");
        // Paused before placing: the load still finishes, but no play starts, so only one line
        // arrives.
        bridge.pause();
        AdfurikunNativeActivityBridge.showAd("paused", 0, 0, 100, 100);
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewLoadFinish paused");
        cpp.settle();
        assertEquals(1, cpp.received.size());
        bridge.resume();
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewPlayFinish paused true");
    }

    @Test
    public void aBridgeCreatedAfterRemoveAllShowsTheLastAdAgain() throws Exception {
        CocosTestSupport.settings("again", "sid-native-again");
        AdfurikunNativeActivityBridge.showAd("again", 5, 6, 100, 100);
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewPlayFinish again true");
        bridge.removeAll();
        cpp.received.clear();
        // The list is cleared and the new bridge gets no showAd. A second play finish and the old
        // margins 5 and 6 prove the bridge replays the last placement itself.
        bridge = new AdfurikunNativeActivityBridge(activity);
        cpp.waitFor(BRIDGE + "onNativeMovieAdViewPlayFinish again true");
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) AdfurikunNativeActivityBridge.adLayout.getLayoutParams();
        assertEquals(5, margins.leftMargin);
        assertEquals(6, margins.topMargin);
    }
}
