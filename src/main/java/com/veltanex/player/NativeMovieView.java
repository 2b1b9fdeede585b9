/*
 * Shows a video ad inside a layout as a native ad, reporting player callbacks to AdTracker,
 * AdEventLogger and an optional NativeAdListener. It is built with an Activity and a size, then
 * load stores the ad item, movie file and tracker list, fixes the size and sets up the player
 * through prepare. startPlayback, resize and release drive the player afterwards. Sizes that are
 * zero or negative fall back to 160 by 90 dp, and the chosen size is written back to the ad item
 * so the item and the view agree.
 */
package com.veltanex.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltanex.AdEventLogger;
import com.veltanex.AdEventLogger.AdEvent;
import com.veltanex.AdManager;
import com.veltanex.error.AdError;
import com.veltanex.listener.NativeAd;
import com.veltanex.listener.NativeAdListener;
import com.veltanex.sdk.SdkCodes.ErrorCode;
import com.veltanex.tracking.AdTracker;
import com.movieplayer.util.Utils;
import com.movieplayer.view.MoviePlayerViewListener;
import com.movieplayer.view.PlayerEvents;

import java.io.File;
import java.util.ArrayList;

public class NativeMovieView extends BaseAdView {
    private String adId;
    private String campaignId;
    private NativeAd nativeAd;
    protected NativeAdListener adListener;
    private FrameLayout container; // ビデオ表示するviewのcontainer
    private int height;
    private int width;
    private boolean errorReported = false;

    /**
     * The context must be an Activity, since initView casts it; initView runs first because
     * setSize needs the activity to convert dp.
     */
    protected NativeMovieView(Context context, int width, int height) {
        super(context);
        initView(context);
        setSize(width,height);
        applyLayoutSize(this.width, this.height);
    }

    private void initView(Context context) {
        activity = (Activity) context;
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        addView(container);
    }

    private void applyLayoutSize(int width, int height){
        // Before the view is attached there are no layout params, so only the inner container is
        // sized; the container is always centered.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        }
        container.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    protected void setSize(int width, int height) {
        // Non-positive values fall back to 160 dp wide and 90 dp high, a 16:9 default.
        this.width = (width > 0) ? width : (int) Utils.dpToPx(activity, 160);
        this.height = (height > 0) ? height : (int) Utils.dpToPx(activity, 90);
    }

    protected void startPlayback(){
        if (hasMoviePlayer()) {
            moviePlayer.start();
        } else {
            reportError(ErrorCode.VIDEO_PLAYER_ERROR);
        }
    }

    /**
     * Ignored for non-positive sizes and before a player exists, so the stored size only changes
     * while a player can follow it.
     */
    protected void resize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (hasMoviePlayer()) {
            setSize(width, height);
            adItem.setWidth(this.width);
            adItem.setHeight(this.height);
            applyLayoutSize(this.width, this.height);
            moviePlayer.resize(this.width, this.height);
        }
    }

    public void setVeltaNexNativeAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(String adId, AdItem adItem, File movieFile) {
        this.adId = adId;
        this.adItem = adItem;
        this.campaignId = this.adItem.getCampaignId();
        // A copy, because onChangedPlayTime removes entries as they fire.
        this.trackers = new ArrayList<>(this.adItem.getAd().getPointEvents());
        this.movieFile = movieFile;
        // The size is normalized before being written back, so an item with no size ends up
        // holding the 160 by 90 dp default.
        setSize(adItem.getWidth(), adItem.getHeight());
        applyLayoutSize(width, height);
        this.adItem.setWidth(width);
        this.adItem.setHeight(height);
        prepare();
    }

    protected void release() {
        // The base class is torn down first, then the native ad is removed from AdManager and the
        // container reference dropped.
        super.destroy();
        if (nativeAd != null) {
            AdManager.getInstance().removeNativeAd(nativeAd);
            nativeAd = null;
        }
        container = null;
    }

    public void prepare() {
        setupMoviePlayer(getMoviePlayerViewListener());
    }
    private void reportError(ErrorCode errorCode) {
        // Nothing is reported when no listener is set or the code is null.
        if (adListener != null && errorCode != null) {
            adListener.onVeltaNexError(errorCode);
        }
        errorReported = false;
    }
    private MoviePlayerViewListener getMoviePlayerViewListener() {
        if (moviePlayerViewListener == null) {
            moviePlayerViewListener = new MoviePlayerViewListener() {
                @Override
                public void onPrepared() {
                }

                @Override
                public void onStart() {
                    // After a skip or replay, starts are neither tracked nor passed to the
                    // listener.
                    if (skipped) {
                        return;
                    }
                    AdTracker.trackStart(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    AdEventLogger.log(adItem.getAd(), AdEvent.AD_START);
                    if (adListener != null) {
                        adListener.onVeltaNexVideoStart(campaignId);
                    }
                }

                @Override
                public void onPause() {
                    AdTracker.trackPause(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    AdEventLogger.log(adItem.getAd(), AdEvent.AD_PAUSE);
                }

                @Override
                public void onResume() {
                    AdTracker.trackResume(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    AdEventLogger.log(adItem.getAd(), AdEvent.AD_RESUME);
                }

                @Override
                public void onSkip() {
                    AdTracker.trackSkip(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    // The skip is logged with the current play time, and later starts, finishes
                    // and point events are suppressed.
                    AdEventLogger.logWithPlayTime(adItem.getAd(), AdEvent.AD_SKIP, moviePlayer.getPlayTime());
                    skipped = true;
                }

                @Override
                public void onReplay() {
                    AdTracker.trackReplay(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    skipped = true;
                }

                @Override
                public void onFinish(boolean isReplay) {
                    // A finish after a skip or replay is not tracked, so the listener only hears
                    // of a video played to the end.
                    if (skipped) {
                        return;
                    }
                    AdTracker.trackFinish(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    AdEventLogger.log(adItem.getAd(), AdEvent.AD_FINISH);
                    if (adListener != null) {
                        adListener.onVeltaNexVideoFinish(campaignId);
                    }
                }

                @Override
                public void onClose(boolean rewarded) {
                }

                @Override
                public void onFailure(PlayerEvents.ErrorType error, String errorMessage) {
                    AdError adError = toAdError(error, errorMessage);
                    if (adItem != null) {
                        if (adError == null) {
                            adError = new AdError(AdError.UNKNOWN_ERROR);
                        }
                        AdTracker.trackError(adItem.getCampaignId(), adItem.getAd().getCreativeId(), adError.getErrorCode(), adError.getErrorMessage());
                    }
                    // When recovery fails, the listener always receives VIDEO_PLAYER_ERROR rather
                    // than the specific player error.
                    if (!tryRecover(adError)) {
                        reportError(ErrorCode.VIDEO_PLAYER_ERROR);
                    }
                }

                @Override
                public void onClicked(PlayerEvents.ClickType clickEvent) {
                    if (PlayerEvents.ClickType.CLICKABLE_EVENT == clickEvent ) {
                        AdTracker.trackClick(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                        AdEventLogger.logWithPlayTime(adItem.getAd(), AdEvent.AD_CLICK, moviePlayer.getPlayTime());
                    }
                }

                @Override
                public void onSoundChange(boolean enabled) {
                }

                @Override
                public void onChangedPlayTime(int totalTime, int currentTime) {
                    // Only the head entry is checked per update, so each callback logs at most one
                    // point event; an entry whose time has passed is removed even if it is not
                    // logged.
                    if (!skipped && trackers.size() > 0) {
                        if (trackers.get(0).getTime() <= currentTime) {
                            if (trackers.get(0).getTime() >= 0 && trackers.get(0).getEvent() != null) {
                                AdEventLogger.logPointEvent(adItem.getAd(), trackers.get(0).getEvent());
                            }
                            trackers.remove(0);
                        }
                    }
                }
            };
        }
        return moviePlayerViewListener;
    }
}
