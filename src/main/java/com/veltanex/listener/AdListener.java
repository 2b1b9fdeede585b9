/*
 * Callbacks the app implements for a finished video and for a reward.
 */
package com.veltanex.listener;

import com.veltanex.sdk.RewardInfo;

public interface AdListener {
    void onVeltaNexVideoFinish(String campaignId, boolean completed);
    void onVeltaNexAdReward(RewardInfo rewardInfo);
}
