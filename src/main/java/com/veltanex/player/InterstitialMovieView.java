/*
 * Plays a full-screen or overlay video ad inside an Activity and turns each player callback into
 * tracking calls, a local status and events sent through SugarAdManager. The constructor takes the
 * current status and skip flag from the SugarAdManager singleton, and the player later takes its
 * start position from there, so playback continues the manager's state. It then resolves the movie
 * file and sets up the player, and ends the ad at once if the file cannot be had. Callers use
 * play, which checks availability and tells the listener, then start, which lays out the view and
 * starts the player. close, onClose, skipAd and an unrecovered handleError each end in finishAd,
 * which takes an overlay off the window and reports the reward.
 */
package com.veltanex.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veltanex.AdManager;
import com.veltanex.AdValidator;
import com.veltanex.SugarAdManager;
import com.veltanex.error.AdError;
import com.veltanex.listener.AdListener;
import com.veltanex.sdk.AdLayout;
import com.veltanex.sdk.RewardInfo;
import com.veltanex.tracking.AdTracker;
import com.movieplayer.util.Utils;
import com.movieplayer.view.MoviePlayerViewListener;
import com.movieplayer.view.PlayerEvents;

import java.util.ArrayList;

public class InterstitialMovieView extends BaseAdView {

    private MovieViewListener listener;
    /**
     * Last status this view recorded; shouldNotify only lets an event out when the status asked
     * about equals this value, so each callback sets it before checking.
     */
    private SugarAdManager.AdStatus adStatus = SugarAdManager.AdStatus.AD_NONE;

    private WindowManager windowManager;
    private SugarAdManager.ManagerListener managerListener;
    /**
     * Set by the player's onClose so a later close() call returns without reporting the ad a
     * second time.
     */
    private boolean closed;
    private boolean started;
    /**
     * Becomes true only in onFinish; close() uses it as the reward value and dispatchKeyEvent lets
     * the back key end an overlay only after it is set.
     */
    private boolean finished;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Tracks whether windowManager holds this view, so updateWindowLayout chooses between addView
     * and updateViewLayout and removeFromWindow removes it at most once.
     */
    private boolean addedToWindow;


    public InterstitialMovieView(Activity activity, AdItem adItem) {
        // The view itself is built on the application context, while the Activity is kept for its
        // configuration and window service.
        super(activity.getApplicationContext());

        this.activity = activity;
        this.adItem = adItem;

        started = false;
        finished = false;

        // Registered before the movie file check, so even an ad ended by the error path below
        // stays registered until destroy removes the listener.
        SugarAdManager.addManagerListener(getSugarAdViewManagerListener());
        orientation = this.activity.getResources().getConfiguration().orientation;
        // A copy is taken because onChangedPlayTime removes entries as they fire, which must not
        // shrink the ad's own list.
        this.trackers = new ArrayList<>(this.adItem.getAd().getPointEvents());
        adStatus = SugarAdManager.getInstance().getAdStatus();
        skipped = SugarAdManager.getInstance().isSkipped();
        try {
            movieFile = getMovieFile();
        } catch (AdError error) {
            handleError(error);
            return;
        }
        setupMoviePlayer(getMoviePlayerViewListener());
        // Overlay ads get a window manager here; without it updateWindowLayout does nothing and
        // the view is never added to a window.
        if (this.adItem.isOverlay()) {
            windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            setClickable(false);
        }
    }

    private MoviePlayerViewListener getMoviePlayerViewListener() {
        if (moviePlayerViewListener == null) {
            moviePlayerViewListener = new MoviePlayerViewListener() {
                @Override
                public void onPrepared() {
                    if (hasMoviePlayer()) {
                        // Resumes from the play position the manager holds rather than from zero.
                        moviePlayer.setStartPlayPosition(SugarAdManager.getInstance().getPlayPosition());
                    }
                }

                @Override
                public void onStart() {
                    AdTracker.trackStart(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    // start() has already set the status to AD_START, so this check passes on the
                    // first start unless the ad is skipped or the manager refuses the event.
                    if(shouldNotify(SugarAdManager.AdStatus.AD_START, null)) {
                        notifyStatus(SugarAdManager.AdStatus.AD_START);
                    }
                    setViewStatus(SugarAdManager.AdStatus.AD_PLAYBACK);
                    SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_START);
                }

                @Override
                public void onPause() {
                    AdTracker.trackPause(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    // The status is set before shouldNotify so the equality check in shouldNotify
                    // matches AD_PAUSE.
                    setViewStatus(SugarAdManager.AdStatus.AD_PAUSE);
                    if (shouldNotify(SugarAdManager.AdStatus.AD_PAUSE,null)) {
                        notifyStatus(SugarAdManager.AdStatus.AD_PAUSE);
                    }
                    SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_PAUSE);
                }

                @Override
                public void onResume() {
                    AdTracker.trackResume(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    // AD_RESUME is recorded first so the notification check passes, then the
                    // status moves on to AD_PLAYBACK.
                    setViewStatus(SugarAdManager.AdStatus.AD_RESUME);
                    if (shouldNotify(SugarAdManager.AdStatus.AD_RESUME, null)) {
                        notifyStatus(SugarAdManager.AdStatus.AD_RESUME);
                    }
                    setViewStatus(SugarAdManager.AdStatus.AD_PLAYBACK);
                    SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_RESUME);
                }

                @Override
                public void onSkip() {
                    AdTracker.trackSkip(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    // skipped may already be true from the manager's state; only a first skip
                    // marks adItem, which makes finishAd report no reward.
                    if (!skipped) {
                        adItem.setSkipped(true);
                    }
                    setViewStatus(SugarAdManager.AdStatus.AD_SKIP);

                    if (shouldNotify(SugarAdManager.AdStatus.AD_SKIP,null)) {
                        SugarAdManager.sendEventWithPlayTime(SugarAdManager.AdStatus.AD_SKIP, moviePlayer.getPlayTime());
                    }
                    // Set after the notification check, so this skip is still reported once, while
                    // every later check in shouldNotify fails.
                    skipped = true;
                    SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_SKIP);
                }

                @Override
                public void onReplay() {
                    AdTracker.trackReplay(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    setViewStatus(SugarAdManager.AdStatus.AD_START);
                    // A replay counts as skipped, which silences later notifications and point
                    // events.
                    skipped = true;
                }

                @Override
                public void onFinish(boolean isReplay) {
                    AdTracker.trackFinish(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                    // Passing false records AD_FINISH without sending the play time to the
                    // manager; the later setViewStatus sends it.
                    updateStatus(SugarAdManager.AdStatus.AD_FINISH, false);
                    if (shouldNotify(SugarAdManager.AdStatus.AD_FINISH, null)) {
                        notifyStatus(SugarAdManager.AdStatus.AD_FINISH);
                    }
                    setViewStatus(SugarAdManager.AdStatus.AD_FINISH);
                    SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_FINISH);
                    finished = true;
                }

                @Override
                public void onClose(boolean rewarded) {
                    // Marks the ad closed before finishAd, so any close() that follows is ignored.
                    closed = true;
                    adItem.setRewarded(rewarded);
                    SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_CLOSE);
                    finishAd();
                }

                @Override
                public void onFailure(PlayerEvents.ErrorType errorType, String errorMessage) {
                    setViewStatus(SugarAdManager.AdStatus.AD_ERROR);
                    handleError(toAdError(errorType, errorMessage));
                }

                @Override
                public void onClicked(PlayerEvents.ClickType clickEvent) {
                    if(PlayerEvents.ClickType.CLICKABLE_EVENT == clickEvent) {
                        setViewStatus(SugarAdManager.AdStatus.AD_CLICK);
                        AdTracker.trackClick(adItem.getCampaignId(), adItem.getAd().getCreativeId());
                        SugarAdManager.sendEventWithPlayTime(SugarAdManager.AdStatus.AD_CLICK, moviePlayer.getPlayTime());
                        SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_CLICK);
                    }
                }

                @Override
                public void onSoundChange(boolean enabled) {
                    SugarAdManager.setSoundEnabled(enabled);
                }

                @Override
                public void onChangedPlayTime(int totalTime, int currentTime) {
                    // Point events fire only while the ad is not skipped, events remain, and the
                    // ad has a point tracking URL.
                    if (!skipped && trackers.size() > 0 && Utils.isNotEmpty(adItem.getAd().getPointTrackingUrl())) {
                        // If the manager refuses the first pending event, it stays at the head of
                        // the list and every later event waits behind it.
                        if (SugarAdManager.getInstance().canSendEvent(SugarAdManager.AdStatus.AD_POINT, trackers.get(0).getEvent())) {
                            // Only the head entry is examined per callback, so each progress
                            // update fires at most one event; with entries at 5 and 10 and a jump
                            // to 12, one update removes 5 and the next removes 10.
                            if (trackers.get(0).getTime() <= currentTime) {
                                if (trackers.get(0).getTime() >= 0 && trackers.get(0).getEvent() != null) {
                                    SugarAdManager.sendPointEvent(trackers.get(0).getEvent());
                                }
                                // An entry whose time has passed is dropped even when its time is
                                // negative or its event is null, so it is never examined again.
                                trackers.remove(0);
                            }
                        }
                    }
                }
            };
        }
        return moviePlayerViewListener;
    }

    private SugarAdManager.ManagerListener getSugarAdViewManagerListener() {
        if (managerListener == null) {
            managerListener = new SugarAdManager.ManagerListener() {

                @Override
                public void onCloseRequested() {
                    // A close request from the manager goes through skipAd, so it only acts on an
                    // overlay that has started.
                    skipAd();
                }
            };
        }
        return managerListener;
    }

    public void play() {
        if (activity == null) {
            return;
        }
        // Availability is checked by the movie URL and campaign id; a failure ends the ad through
        // handleError before the listener hears of playback.
        if (!AdValidator.getInstance().isAvailable(adItem.getAd().getMovieUrl().toString(), adItem.getCampaignId())) {
            handleError(new AdError(AdError.NOT_AVAILABLE));
            return;
        }
        if (listener != null) {
            listener.onPlay();
        }
    }

    public void start() {
        if (started) {
            return;
        }
        // The impression is tracked only once per manager state, so a view rebuilt for the same ad
        // does not count it again.
        if (! SugarAdManager.getInstance().isImpressionTracked()) {
                AdTracker.trackImpression(adItem.getAd().getImpressionUrl(), adItem.getCampaignId(), adItem.getAd().getCreativeId());
        }
        started = true;
        // Lays out the view with the orientation read in the constructor; for an overlay this
        // first call also adds the view to the window.
        setOrientation(orientation);
        updateStatus(SugarAdManager.AdStatus.AD_START, false);
        if (hasMoviePlayer()) {
            moviePlayer.start();
        }
    }

    public void resume() {
        if (hasMoviePlayer()) {
            moviePlayer.resume();
        }
    }

    public void pause() {
        // Pausing before start is ignored, while resume has no such guard and is passed on
        // whenever a player exists.
        if (! started) {
            return;
        }
        if (hasMoviePlayer()) {
            moviePlayer.pause();
        }
    }

    /**
     * Portrait places the view at TOP, MIDDLE or else BOTTOM. Landscape places it RIGHT, MIDDLE or
     * else LEFT. Overlays are kept at 16:9: a portrait height is the width times 0.5625, truncated,
     * and a landscape width is the height divided by 0.5625, rounded up, so turning back gives the
     * same height. For example, a portrait width of 1080 gives a height of 607, and a landscape
     * height of 720 gives a width of 1280. The result is written back to adItem, so the next call
     * starts from these values.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        boolean isPortrait = (this.orientation == Configuration.ORIENTATION_PORTRAIT);

        int width, height, gravity;
        width = adItem.getWidth();
        height = adItem.getHeight();
        gravity = Gravity.CENTER;
        if (isPortrait) {
            if (adItem.getPortraitPosition() == AdLayout.Position.TOP) {
                gravity = Gravity.TOP;
            }
            else if (adItem.getPortraitPosition() == AdLayout.Position.MIDDLE) {
                gravity = Gravity.CENTER;
            }
            else {
                gravity = Gravity.BOTTOM;
            }
            if (adItem.isOverlay()) {
                // 16:9
                height = (int)(width * 0.5625f);
            }
        }
        else {
            if (adItem.getLandscapePosition() == AdLayout.Alignment.RIGHT) {
                gravity = Gravity.RIGHT;
            }
            else if (adItem.getLandscapePosition() == AdLayout.Alignment.MIDDLE) {
                gravity = Gravity.CENTER;
            }
            else {
                gravity = Gravity.LEFT;
            }
            if (adItem.isOverlay()) {
                width = (int)Math.ceil(height / 0.5625f);
            }
        }
        adItem.setWidth(width);
        adItem.setHeight(height);
        adItem.setGravity(gravity);
        // Layout params and the player size both come from the values just written back to adItem,
        // so the view and the video stay the same size.
        setLayoutParams(new FrameLayout.LayoutParams(adItem.getWidth(), adItem.getHeight(), adItem.getGravity()));
        if (hasMoviePlayer()) {
            moviePlayer.setViewSize(adItem.getWidth(), adItem.getHeight());
        }
        updateWindowLayout();
    }

    private void updateWindowLayout() {
        if (adItem==null || !adItem.isOverlay() || windowManager == null) return;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay's bounds reach the windows behind
        // it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                adItem.getWidth(),
                adItem.getHeight(),
                0,
                0,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = adItem.getGravity();
        if (!addedToWindow) {
            addedToWindow = true;
            windowManager.addView(this, params);
        }
        else {
            windowManager.updateViewLayout(this, params);
        }
    }


    public void handleError(AdError error) {
        if (adItem != null) {
            // A null error is replaced only when adItem exists; the same replacement object goes
            // on to tryRecover and the error path.
            if (error == null) {
                error = new AdError(AdError.UNKNOWN_ERROR);
            }
            AdTracker.trackError(adItem.getCampaignId(), adItem.getAd().getCreativeId(), error.getErrorCode(), error.getErrorMessage());
        }
        // If tryRecover returns true, nothing more happens here and the ad keeps running.
        if (!tryRecover(error)) {
            adItem.setRewarded(false);
            if(error != null){
                adItem.setError(error);
            }
            SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_ERROR);
            finishAd();
        }
    }

    public void close(boolean rewarded) {
        if (closed) {
            return;
        }
        if (adItem == null) {
           return;
        }
        if (rewarded) {
            // On a rewarded close the reward equals finished, so closing before the end gives none
            // and the listener gets onVeltaNexVideoFinish with false.
            adItem.setRewarded(finished);
            adItem.setError(new AdError(AdError.USER_CLOSED));
            AdListener adListener = SugarAdManager.getAdListener();
            if (adListener != null) {
                String campaignId = adItem.getCampaignId();
                if (!finished) {
                    adListener.onVeltaNexVideoFinish(campaignId, false);
                }
            }
            SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_CLOSE);
            finishAd();
        }
    }

    /**
     * A skipped ad never yields a reward. listener is told only when it is set, which it is not yet
     * while the constructor ends an ad whose movie file is missing.
     */
    private void finishAd() {
        removeFromWindow();
        if (adItem!= null && adItem.getAd().isRewardAd()) {
            RewardInfo rewardInfo;
            if (adItem.isSkipped()) {
                rewardInfo = new RewardInfo(false, adItem.getCampaignId());
            }
            else {
                rewardInfo = new RewardInfo(adItem.isRewarded(), adItem.getCampaignId());
            }
            if (AdManager.getInstance().hasAdListener()) {
                AdManager.getInstance().getAdListener().onVeltaNexAdReward(rewardInfo);
            }
        }
        if (listener != null) listener.onFinished();
    }

    public void removeFromWindow() {
        // Safe to call more than once; the flag is cleared before removeViewImmediate so a second
        // call does nothing.
        if (addedToWindow) {
            addedToWindow = false;
            windowManager.removeViewImmediate(this);
        }
    }

    public void skipAd() {
        if (adItem.isOverlay()) {
            if (started) {
                // A skip event with the play time is sent only when the manager still accepts a
                // finish event, a player exists and some time has played.
                if (SugarAdManager.getInstance().canSendEvent( SugarAdManager.AdStatus.AD_FINISH, null) && hasMoviePlayer()) {
                    int playTime = moviePlayer.getPlayTime();
                    if (playTime > 0) {
                        SugarAdManager.sendEventWithPlayTime(SugarAdManager.AdStatus.AD_SKIP, playTime);
                    }
                }
                SugarAdManager.dispatchStatus(SugarAdManager.AdStatus.AD_CLOSE);
                finishAd();
            }
        }
    }


    @Override
    public void destroy() {
        removeFromWindow();
        // The same listener instance is returned by the getter, so removal matches the one added
        // in the constructor.
        SugarAdManager.removeManagerListener(getSugarAdViewManagerListener());
        windowManager = null;
        // Clearing listener means a finishAd reached after destroy no longer calls onFinished.
        listener = null;
        super.destroy();
    }

    private void notifyStatus( SugarAdManager.AdStatus status) {
        SugarAdManager.sendEvent(status);
    }
    /**
     * Returns true only when not skipped, the stored status equals status, and the manager allows
     * the event.
     */
    private boolean shouldNotify( SugarAdManager.AdStatus status, String event) {
        if (skipped) {
            return false;
        }
        if (adStatus == status) {
            return SugarAdManager.getInstance().canSendEvent(status, event);
        }
        return false;
    }

    private void setViewStatus(SugarAdManager.AdStatus status) {
        updateStatus(status, true);
    }

    private void updateStatus(SugarAdManager.AdStatus status, boolean changePlayTime) {
        adStatus = status;
        // Only when changePlayTime is true and a player exists does the manager receive the status
        // with the current play time and skip flag.
        if (changePlayTime) {
            if (hasMoviePlayer()) {
                SugarAdManager.getInstance().updateStatus(adStatus, moviePlayer.getPlayTime(), skipped);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key ends an overlay only once playback has finished; either way the event is
        // still passed on to the parent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && finished) {
            if (adItem.isOverlay()) {
                skipAd();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 再生開始と終了を通知するリスナを登録
     */
    public void setSugarAdViewListener(MovieViewListener listener) {
        this.listener = listener;
    }

    /**
     * onPlay is called by play() after the availability check; onFinished is called at the end of
     * finishAd.
     */
    public interface MovieViewListener {
        void onPlay();
        void onFinished();
    }
}
