/*
 * Drives the three C++ bridges the way a game would: it registers an interstitial and a native ad
 * flex app id, shows one native movie ad, then polls for about two seconds, idling the main looper
 * and printing each call the C++ layer received. When a call reports onPrepareSuccess for an app
 * id not yet played, it plays that id once through AdfurikunSdk.play. The ad server reads its data
 * from the directory named by the stub.data system property.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;
import jp.tjkapp.adfurikun.movienativeadflex.cocos2dx.AdfurikunNativeAdFlexActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.AdServer;
import stub.CppLayer;

/**
 * The game's part: its activity creates the bridges and asks for one interstitial and one native ad
 * flex app id, whose C++ side (the stand-in) plays each once it is prepared, and shows one native
 * movie ad, which plays by itself once loaded. Prints every call that
 * the C++ layer receives, then the requests that the ad server stand-in received.
 * Run: mvn -q test -Dtest=CocosExample
 */
@RunWith(RobolectricTestRunner.class)
public class CocosExample {
    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(Path.of(System.getProperty("stub.data")));
        // Set before any bridge starts loading, because fetchSettings reads this property when it
        // builds the settings URL.
        System.setProperty("adfurikun.server.url", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdfurikunInterstitialActivityBridge interstitial = new AdfurikunInterstitialActivityBridge(activity);
        AdfurikunInterstitialActivityBridge.initAd("cocos_interstitial");
        interstitial.startLoading();
        AdfurikunNativeAdFlexActivityBridge flex = new AdfurikunNativeAdFlexActivityBridge(activity);
        AdfurikunNativeAdFlexActivityBridge.initAd("cocos_native_ad_flex");
        flex.startLoading();
        AdfurikunNativeActivityBridge nativeAds = new AdfurikunNativeActivityBridge(activity);
        nativeAds.resume();
        AdfurikunNativeActivityBridge.showAd("cocos_native", 0, 0, 320, 180);

        Set<String> played = new HashSet<>();
        // 100 rounds of 20 ms give the settings, loads and plays about two seconds to complete.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : CppLayer.calls()) {
                System.out.println("C++ received: " + call);
                // The game's C++ side plays an ad once it is prepared.
                String[] words = call.split(" ");
                // played.add returns false for an id already seen, so each app id is played at
                // most once.
                if (words[1].equals("onPrepareSuccess") && played.add(words[2])) {
                    AdfurikunSdk.play(words[2]);
                }
            }
        }
        interstitial.release();
        flex.release();
        nativeAds.removeAll();
        server.requests().forEach(request -> System.out.println("ad server received: " + request));
        server.stop();
    }
}
