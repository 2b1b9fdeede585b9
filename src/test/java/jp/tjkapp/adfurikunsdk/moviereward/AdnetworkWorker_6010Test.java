/*
 * Tests the AMoAd worker directly, without settings or server. The fields it reads are set by
 * hand, and a listener records every notice in order. A play with nothing loaded must report
 * failure and then close, both with key 6010. A preload must make the worker prepared, and destroy
 * must clear that at once.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdnetworkWorker_6010Test {
    /**
     * Filled in listener-call order, and checked only after the first play.
     */
    private final List<String> notices = new ArrayList<>();

    @Test
    public void aPlayWithoutALoadedAdReportsFailureAndCloseAndADestroyedWorkerIsNotPrepared() {
        // The listener is static SDK state, so it is released at the end to keep it out of other
        // tests.
        AdfurikunSdk.setAdfurikunMovieListener(new AdfurikunMovieListener() {
            public void onPrepareSuccess(String appId) { notices.add("prepared " + appId); }
            public void onStartPlaying(String appId, String key) { notices.add("start " + appId); }
            public void onFinishedPlaying(String appId, String key) { notices.add("finish " + appId); }
            public void onFailedPlaying(String appId, String key) { notices.add("failed " + appId + " " + key); }
            public void onAdClose(String appId, String key) { notices.add("close " + appId + " " + key); }
        });
        AdnetworkWorker_6010 worker = new AdnetworkWorker_6010();
        // The activity, the options with a sid and the mediator for app id "app" must all be set
        // before isEnable and initWorker use them.
        worker.activity = Robolectric.buildActivity(Activity.class).setup().get();
        worker.options = new Bundle();
        worker.options.putString("sid", "sid-worker");
        worker.mediator = new AdfurikunSdk.Mediator("app", AdfurikunMovieType.AdType.INTERSTITIAL);
        assertTrue(worker.isEnable());
        worker.initWorker();
        // The stub's show posts onFailed because nothing is loaded. Only the idle runs it, and it
        // turns into the failed and close notices.
        worker.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed app 6010", "close app 6010"), notices);

        // The stub's load posts a successful onLoad, which runs on this idle and makes the worker
        // prepared.
        worker.preload();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(worker.isPrepared());
        // No idle is needed: destroy clears the prepared state at once.
        worker.destroy();
        assertFalse(worker.isPrepared());
        AdfurikunSdk.releaseAdfurikunMovieListener();
    }
}
