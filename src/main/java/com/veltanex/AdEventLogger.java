/*
 * Builds tracking URLs for an ad and hands each one to AdTracker.send, which sends it off the main
 * thread. Server events go to the /log path with the ad's campaign and creative ids and an event
 * parameter. Point events reuse the ad's own point tracking URL and add only the event name.
 */
package com.veltanex;

import android.net.Uri;
import android.util.Log;

import com.movieplayer.util.Utils;
import com.veltanex.player.Ad;
import com.veltanex.tracking.AdTracker;

/**
 * Logs an ad's events to the SDK's server, and its point events to the ad's point tracking URL.
 */
public class AdEventLogger {
    public enum AdEvent {
        AD_START,
        AD_PAUSE,
        AD_RESUME,
        AD_SKIP,
        AD_FINISH,
        AD_CLICK
    }

    public static void log(Ad ad, AdEvent event) {
        AdTracker.send(url(ad, event).build().toString());
    }

    public static void logWithPlayTime(Ad ad, AdEvent event, int playTime) {
        AdTracker.send(url(ad, event).appendQueryParameter("play_time", String.valueOf(playTime)).build().toString());
    }

    public static void logPointEvent(Ad ad, String event) {
        // A null or empty URL skips the send with a warning, so an ad without point tracking does
        // not fail here.
        if (!Utils.isNotEmpty(ad.getPointTrackingUrl())) {
            Log.w("VeltaNex", "no point tracking URL for " + event);
            return;
        }
        AdTracker.send(Uri.parse(ad.getPointTrackingUrl()).buildUpon().appendQueryParameter("event", event).build().toString());
    }

    private static Uri.Builder url(Ad ad, AdEvent event) {
        // The event parameter is the enum name, such as AD_SKIP; logWithPlayTime then appends
        // play_time in ms.
        return Uri.parse(AdTracker.serverUrl("/log", ad.getCampaignId(), ad.getCreativeId())).buildUpon()
                .appendQueryParameter("event", event.name());
    }
}
