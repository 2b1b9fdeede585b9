/*
 * An immutable result passed to AdListener.onVeltaNexAdReward: whether a reward was granted, and
 * for which campaign.
 */
package com.veltanex.sdk;

public class RewardInfo {
    private final boolean rewarded;
    private final String campaignId;

    public RewardInfo(boolean rewarded, String campaignId) {
        this.rewarded = rewarded;
        this.campaignId = campaignId;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
