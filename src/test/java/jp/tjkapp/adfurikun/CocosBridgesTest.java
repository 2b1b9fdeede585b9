/*
 * Drives the Cocos interstitial and native-ad-flex bridges end to end on a real Robolectric
 * activity. Each test writes a settings file for its own app id, which the local server then
 * serves. It then creates a bridge, registers the app id with the static initAd, starts loading
 * and plays through AdfurikunSdk. Last, it compares the exact, ordered lines that reached the C++
 * layer. Loading goes over HTTP and the AMoAd stub posts its callbacks to the main looper, so
 * nothing arrives until CocosTestSupport pumps that looper.
 */
package jp.tjkapp.adfurikun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.List;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.movienativeadflex.cocos2dx.AdfurikunNativeAdFlexActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CocosBridgesTest {
    /**
     * JUnit makes a new test instance per method, so received starts empty in every test.
     */
    private final CocosTestSupport cpp = new CocosTestSupport();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before settings(), because the settings folder stays null until the first
        // server starts; later calls reuse that server.
        CocosTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialLoadsPlaysAndClosesThroughTheBridge() throws Exception {
        // The file has to exist before startLoading, because the server reads it when the request
        // arrives and answers 404 otherwise.
        CocosTestSupport.settings("inter", "sid-inter");
        AdfurikunInterstitialActivityBridge bridge = new AdfurikunInterstitialActivityBridge(activity);
        AdfurikunInterstitialActivityBridge.initAd("inter");
        bridge.startLoading();
        cpp.waitFor("AdfurikunInterstitialActivityBridge onPrepareSuccess inter");
        AdfurikunSdk.play("inter");
        cpp.waitFor("AdfurikunInterstitialActivityBridge onAdClose inter");
        // Settling collects the second onPrepareSuccess, which follows the close.
        cpp.settle();
        // The fifth line shows the bridge loads again after a close. The 6010 passed with
        // onStartPlaying is the network key written by settings().
        assertEquals(List.of(
                "AdfurikunInterstitialActivityBridge onPrepareSuccess inter",
                "AdfurikunInterstitialActivityBridge onStartPlaying inter 6010",
                "AdfurikunInterstitialActivityBridge onFinishedPlaying inter",
                "AdfurikunInterstitialActivityBridge onAdClose inter",
                "AdfurikunInterstitialActivityBridge onPrepareSuccess inter"), cpp.received);
        bridge.stopLoading();
        // After stopLoading, markPlayed and release, a further play must add no line, so the count
        // stays at 5.
        bridge.markPlayed();
        bridge.release();
        AdfurikunSdk.play("inter");
        cpp.settle();
        assertEquals(5, cpp.received.size());
    }

    @Test
    public void nativeAdFlexCallbacksReachOnlyItsOwnBridge() throws Exception {
        CocosTestSupport.settings("flex", "sid-flex");
        AdfurikunNativeAdFlexActivityBridge bridge = new AdfurikunNativeAdFlexActivityBridge(activity);
        AdfurikunNativeAdFlexActivityBridge.initAd("flex");
        bridge.startLoading();
        cpp.waitFor("AdfurikunNativeAdFlexActivityBridge onPrepareSuccess flex");
        // The list below must hold only this bridge's name, so no callback reaches the
        // interstitial bridge.
        bridge.markIdle();
        AdfurikunSdk.play("flex");
        cpp.waitFor("AdfurikunNativeAdFlexActivityBridge onAdClose flex");
        cpp.settle();
        assertEquals(List.of(
                "AdfurikunNativeAdFlexActivityBridge onPrepareSuccess flex",
                "AdfurikunNativeAdFlexActivityBridge onStartPlaying flex 6010",
                "AdfurikunNativeAdFlexActivityBridge onFinishedPlaying flex",
                "AdfurikunNativeAdFlexActivityBridge onAdClose flex",
                "AdfurikunNativeAdFlexActivityBridge onPrepareSuccess flex"), cpp.received);
        bridge.release();
    }

    @Test
    public void aPlayWithNothingPreparedFailsAndAnEmptySidNeverPrepares() throws Exception {
        CocosTestSupport.settings("empty", "");
        AdfurikunInterstitialActivityBridge bridge = new AdfurikunInterstitialActivityBridge(activity);
        AdfurikunInterstitialActivityBridge.initAd("empty");
        // Played before any loading starts, so nothing is prepared and only a failure reaches C++.
        AdfurikunSdk.play("empty");
        bridge.startLoading();
        cpp.settle();
        // Even after loading starts, the empty sid never yields onPrepareSuccess, so this play
        // fails too.
        AdfurikunSdk.play("empty");
        cpp.settle();
        assertEquals(List.of(
                "AdfurikunInterstitialActivityBridge onFailedPlaying empty",
                "AdfurikunInterstitialActivityBridge onFailedPlaying empty"), cpp.received);
        bridge.release();
    }

    @Test
    public void aBridgeCreatedAfterReleaseRegistersTheStoredAppIdAgain() throws Exception {
        CocosTestSupport.settings("again", "sid-again");
        AdfurikunInterstitialActivityBridge bridge = new AdfurikunInterstitialActivityBridge(activity);
        AdfurikunInterstitialActivityBridge.initAd("again");
        // No initAd follows the release: the new bridge prepares "again" only because the app id
        // stored by the earlier static call survives release.
        bridge.release();
        bridge = new AdfurikunInterstitialActivityBridge(activity);
        bridge.startLoading();
        cpp.waitFor("AdfurikunInterstitialActivityBridge onPrepareSuccess again");
        bridge.release();
    }
}
