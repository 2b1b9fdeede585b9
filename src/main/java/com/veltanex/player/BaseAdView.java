/*
 * The common base for the ad views. getMovieFile needs activity and adItem to be set, and
 * setupMoviePlayer needs activity and movieFile. Player errors arrive as PlayerEvents types, and
 * toAdError maps them to AdError codes. tryRecover can then replace the player, once per view, so
 * that it resumes at the old position. destroy releases and detaches the current player.
 */
package com.veltanex.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.movieplayer.view.MoviePlayerView;
import com.movieplayer.view.MoviePlayerViewListener;
import com.movieplayer.view.PlayerEvents;
import com.veltanex.error.AdError;

import java.io.File;
import java.util.List;

/**
 * What the ad views share: the ad, its movie file and the player that plays it.
 */
public class BaseAdView extends FrameLayout {
    protected Activity activity;
    protected AdItem adItem;
    protected List<PointEvent> trackers;
    protected File movieFile;
    protected boolean skipped;
    protected MoviePlayerView moviePlayer;
    protected MoviePlayerViewListener moviePlayerViewListener;
    private boolean recovered;

    public BaseAdView(Context context) {
        super(context);
    }

    /**
     * The ad's movie as the SDK cached it: the last part of the movie URL, in the activity's cache
     * dir.
     */
    protected File getMovieFile() throws AdError {
        String movieUrl = adItem.getAd().getMovieUrl();
        // The name is everything after the last '/': a URL ending in clips/intro.mp4 maps to
        // intro.mp4 in the cache dir, and a URL with no '/' is used whole.
        File file = new File(activity.getCacheDir(), movieUrl.substring(movieUrl.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            throw new AdError(AdError.MOVIE_NOT_FOUND);
        }
        return file;
    }

    /**
     * Adds a player for movieFile to this view; with no file there is no player.
     */
    protected void setupMoviePlayer(MoviePlayerViewListener listener) {
        // Returns quietly when the file is missing or is not a regular file; moviePlayer is not
        // changed then.
        if (movieFile == null || !movieFile.isFile()) {
            return;
        }
        moviePlayer = new MoviePlayerView(activity, movieFile, listener);
        addView(moviePlayer);
    }

    protected boolean hasMoviePlayer() {
        return moviePlayer != null;
    }

    protected AdError toAdError(PlayerEvents.ErrorType errorType, String errorMessage) {
        if (errorType == null) {
            return null;
        }
        Log.w("VeltaNex", errorType + ": " + errorMessage);
        // DATA_SOURCE_ERROR becomes MOVIE_NOT_PLAYABLE, and PLAYER_ERROR becomes
        // AdError.PLAYER_ERROR.
        return new AdError(errorType == PlayerEvents.ErrorType.DATA_SOURCE_ERROR ? AdError.MOVIE_NOT_PLAYABLE : AdError.PLAYER_ERROR);
    }

    /**
     * A player error is recovered once, by playing the movie again on a new player from where it
     * stopped. Any other error cannot be recovered.
     */
    protected boolean tryRecover(AdError error) {
        if (recovered || error == null || error.getErrorCode() != AdError.PLAYER_ERROR || !hasMoviePlayer()) {
            return false;
        }
        recovered = true;
        // Read before the release, since getPlayTime returns 0 once the player is released.
        int playTime = moviePlayer.getPlayTime();
        releasePlayer();
        // The new player reports to moviePlayerViewListener, so that field must hold the listener
        // the view wants called.
        setupMoviePlayer(moviePlayerViewListener);
        // Set before start so the prepared callback seeks there first; an error at 12000 ms
        // resumes at 12000 ms.
        moviePlayer.setStartPlayPosition(playTime);
        moviePlayer.start();
        return true;
    }

    private void releasePlayer() {
        if (hasMoviePlayer()) {
            moviePlayer.release();
            removeView(moviePlayer);
            // Clearing the field makes hasMoviePlayer false, so a second release or destroy does
            // nothing.
            moviePlayer = null;
        }
    }

    public void destroy() {
        releasePlayer();
    }
}
