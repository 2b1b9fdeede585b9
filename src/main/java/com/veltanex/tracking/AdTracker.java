/*
 * Builds tracking URLs and queues each one on a background thread. The track methods put the event
 * name in the path under /track/. trackError adds code and message parameters, and trackImpression
 * adds the ids to the ad's own URL. AdEventLogger also uses serverUrl. send gives the caller no
 * result.
 */
package com.veltanex.tracking;

import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the tracking beacons as HTTP GETs, in order, off the main thread: an impression to the ad's
 * impression URL, the others to the SDK's server, whose base URL is the system property
 * veltanex.server.url. A failed send is logged and dropped.
 */
public class AdTracker {
    /**
     * One worker thread, so each send waits for the ones queued before it.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void trackStart(String campaignId, String creativeId) {
        track("start", campaignId, creativeId);
    }

    public static void trackPause(String campaignId, String creativeId) {
        track("pause", campaignId, creativeId);
    }

    public static void trackResume(String campaignId, String creativeId) {
        track("resume", campaignId, creativeId);
    }

    public static void trackSkip(String campaignId, String creativeId) {
        track("skip", campaignId, creativeId);
    }

    public static void trackReplay(String campaignId, String creativeId) {
        track("replay", campaignId, creativeId);
    }

    public static void trackFinish(String campaignId, String creativeId) {
        track("finish", campaignId, creativeId);
    }

    public static void trackClick(String campaignId, String creativeId) {
        track("click", campaignId, creativeId);
    }

    public static void trackError(String campaignId, String creativeId, int errorCode, String errorMessage) {
        send(Uri.parse(serverUrl("/track/error", campaignId, creativeId)).buildUpon()
                .appendQueryParameter("code", String.valueOf(errorCode))
                .appendQueryParameter("message", errorMessage).build().toString());
    }

    public static void trackImpression(String url, String campaignId, String creativeId) {
        send(Uri.parse(url).buildUpon().appendQueryParameter("campaign_id", campaignId)
                .appendQueryParameter("creative_id", creativeId).build().toString());
    }

    private static void track(String type, String campaignId, String creativeId) {
        // The type pause, for example, gives the /track/pause path with campaign_id and
        // creative_id.
        send(serverUrl("/track/" + type, campaignId, creativeId));
    }

    /** A URL on the SDK's server with the ad's ids. */
    public static String serverUrl(String path, String campaignId, String creativeId) {
        // appendQueryParameter encodes each id, so an id holding spaces or '&' stays one value;
        // the system property is read again on every call.
        return Uri.parse(System.getProperty("veltanex.server.url") + path).buildUpon()
                .appendQueryParameter("campaign_id", campaignId)
                .appendQueryParameter("creative_id", creativeId).build().toString();
    }

    /** Sends a GET to the URL off the main thread. */
    public static void send(final String url) {
        sender.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Reading the response code sends the request; the body is never read.
                int status = connection.getResponseCode();
                connection.disconnect();
                // A status of 400 or more is only logged and nothing retries it.
                if (status >= 400) Log.w("VeltaNex", "tracking " + url + ": HTTP " + status);
            } catch (Exception e) {
                // Malformed URLs and network errors end here, so one failure does not stop the
                // later sends on the thread.
                Log.w("VeltaNex", "tracking " + url + " failed: " + e);
            }
        });
    }
}
