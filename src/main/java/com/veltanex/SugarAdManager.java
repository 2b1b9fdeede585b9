/*
 * One instance holds the state of the interstitial, reached mostly through static methods. bindAd
 * resets that state for a new ad. The three send methods log through AdEventLogger only while an
 * ad is bound and the same key has not been sent for it. dispatchStatus reports a finish to the
 * app's AdListener and unbinds on a close or an error. The static ManagerListener list lets
 * requestClose reach every view that registered.
 */
package com.veltanex;

import com.veltanex.listener.AdListener;
import com.veltanex.player.Ad;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the state of the interstitial on screen (status, skip flag, play position and the events
 * sent), so that a view created again for the same ad starts from it. Each event is sent once per
 * ad. bindAd starts the state of a new ad; a close or an error ends it.
 */
public class SugarAdManager {
    public enum AdStatus {
        AD_NONE, AD_START, AD_PLAYBACK, AD_PAUSE, AD_RESUME, AD_SKIP, AD_FINISH, AD_CLOSE, AD_ERROR, AD_CLICK, AD_POINT
    }

    public interface ManagerListener {
        void onCloseRequested();
    }

    private static final SugarAdManager instance = new SugarAdManager();
    /**
     * Static and shared by all views; the list holds each listener until removeManagerListener is
     * called with it.
     */
    private static final List<ManagerListener> managerListeners = new ArrayList<>();
    private static boolean soundEnabled = true;
    private Ad ad;
    private AdStatus adStatus = AdStatus.AD_NONE;
    private boolean skipped;
    private int playPosition;
    /**
     * Keys are the status, a colon and the point event name, e.g. AD_START:null or AD_POINT:q1, so
     * each status is sent once per ad and each point event name once.
     */
    private final Set<String> sentEvents = new HashSet<>();

    public static SugarAdManager getInstance() {
        return instance;
    }

    /** Binds the manager to the ad about to be shown; call it before creating its view. */
    public static void bindAd(Ad ad) {
        instance.ad = ad;
        instance.adStatus = AdStatus.AD_NONE;
        instance.skipped = false;
        instance.playPosition = 0;
        // Clearing the keys lets the new ad send every event again.
        instance.sentEvents.clear();
    }

    /** Asks the views on screen to close. */
    public static void requestClose() {
        // Iterates over a copy so a listener can remove itself while it is being called without a
        // ConcurrentModificationException.
        for (ManagerListener listener : new ArrayList<>(managerListeners)) {
            listener.onCloseRequested();
        }
    }

    public static void addManagerListener(ManagerListener listener) {
        managerListeners.add(listener);
    }

    public static void removeManagerListener(ManagerListener listener) {
        managerListeners.remove(listener);
    }

    /** Tells the app that the ad finished; a close or an error ends the ad's state. */
    public static void dispatchStatus(AdStatus status) {
        if (status == AdStatus.AD_FINISH && getAdListener() != null && instance.ad != null) {
            // Reports the finish as completed with the bound ad's campaign id; with no listener or
            // no bound ad there is no report.
            getAdListener().onVeltaNexVideoFinish(instance.ad.getCampaignId(), true);
        }
        if (status == AdStatus.AD_CLOSE || status == AdStatus.AD_ERROR) {
            // Unbinding turns every later send into a no-op until the next bindAd.
            bindAd(null);
        }
    }

    public static void sendEvent(AdStatus status) {
        if (instance.markSent(status, null)) {
            // The status name must also name an AdEventLogger.AdEvent, e.g. AD_START or AD_CLICK;
            // AD_NONE, AD_PLAYBACK, AD_CLOSE, AD_ERROR or AD_POINT would make valueOf throw
            // IllegalArgumentException.
            AdEventLogger.log(instance.ad, AdEventLogger.AdEvent.valueOf(status.name()));
        }
    }

    public static void sendEventWithPlayTime(AdStatus status, int playTime) {
        if (instance.markSent(status, null)) {
            // Only the first send for a status carries its play time; a later call with a new time
            // is dropped.
            AdEventLogger.logWithPlayTime(instance.ad, AdEventLogger.AdEvent.valueOf(status.name()), playTime);
        }
    }

    public static void sendPointEvent(String event) {
        if (instance.markSent(AdStatus.AD_POINT, event)) {
            AdEventLogger.logPointEvent(instance.ad, event);
        }
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static AdListener getAdListener() {
        return AdManager.getInstance().getAdListener();
    }

    public AdStatus getAdStatus() {
        return adStatus;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public boolean canSendEvent(AdStatus status, String event) {
        // Tests without marking, using the same key as markSent.
        return ad != null && !sentEvents.contains(status + ":" + event);
    }

    private boolean markSent(AdStatus status, String event) {
        // HashSet.add returns false for a key already present, which is how a repeat is refused;
        // with no bound ad nothing is marked.
        return ad != null && sentEvents.add(status + ":" + event);
    }

    /** The impression is tracked once the ad has started. */
    public boolean isImpressionTracked() {
        // bindAd resets the status to AD_NONE, so any other status stored by updateStatus counts
        // as tracked.
        return adStatus != AdStatus.AD_NONE;
    }

    public void updateStatus(AdStatus status, int playTime, boolean skipped) {
        // Overwrites all three values at once; bindAd resets them to AD_NONE, 0 and false.
        adStatus = status;
        playPosition = playTime;
        this.skipped = skipped;
    }
}
