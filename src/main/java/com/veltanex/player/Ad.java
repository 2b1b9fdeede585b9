/*
 * An immutable holder: every field is final and set once by the constructor, and the getters
 * return the values as given, with no null checks. The point event list is kept by reference, so
 * later changes the caller makes to it are visible through getPointEvents.
 */
package com.veltanex.player;

import java.util.List;

/** An ad as the server delivers it: its ids, its movie, its tracking URLs and point events. */
public class Ad {
    private final String campaignId;
    private final String creativeId;
    private final String movieUrl;
    private final String impressionUrl;
    /**
     * The base URL that point events are appended to; when it is null or empty, AdEventLogger
     * skips point events.
     */
    private final String pointTrackingUrl;
    private final List<PointEvent> pointEvents;
    private final boolean rewardAd;

    public Ad(String campaignId, String creativeId, String movieUrl, String impressionUrl,
              String pointTrackingUrl, List<PointEvent> pointEvents, boolean rewardAd) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.movieUrl = movieUrl;
        this.impressionUrl = impressionUrl;
        this.pointTrackingUrl = pointTrackingUrl;
        this.pointEvents = pointEvents;
        this.rewardAd = rewardAd;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getPointTrackingUrl() {
        return pointTrackingUrl;
    }

    public List<PointEvent> getPointEvents() {
        return pointEvents;
    }

    public boolean isRewardAd() {
        return rewardAd;
    }
}
