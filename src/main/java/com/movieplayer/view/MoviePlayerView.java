/*
 * Drives one MediaPlayer over a full-size SurfaceView and turns its callbacks into
 * MoviePlayerViewListener calls. The constructor sets the data source and prepares asynchronously,
 * while start() only records the request. Whichever of start() and the prepared callback comes
 * last calls begin(), which starts the player and a tick loop on the main looper. Skip or
 * completion calls end(), which swaps the Skip and Sound row for the Replay and Close row.
 * release() stops pending ticks and frees the player, after which position queries are avoided.
 */
package com.movieplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Plays a movie file with MediaPlayer on a SurfaceView, with plain controls: Skip and Sound while
 * it plays, Replay and Close after it ends or is skipped. A tap on the movie while it plays is a
 * click. The play time is reported every TICK_MS while playing.
 */
public class MoviePlayerView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Interval between play time reports; at 250 ms the listener gets about four reports a second.
     */
    private static final int TICK_MS = 250;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MoviePlayerViewListener listener;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final LinearLayout playControls;
    private final LinearLayout endControls;
    private int startPlayPosition;
    /**
     * prepared is set by the prepared callback and startRequested by start(). started is set by
     * the first begin and never cleared, and ended is set by skip or completion until a Replay.
     * completed is set once the movie has run to its end, replaying after the first Replay, and
     * released for good by release().
     */
    private boolean prepared, startRequested, started, playing, ended, replaying, completed, released;
    private boolean soundEnabled = true;

    public MoviePlayerView(Context context, File movieFile, MoviePlayerViewListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        // playing is read at tap time, so a tap while paused, before the start or after the end
        // reports NON_CLICKABLE_EVENT.
        surface.setOnClickListener(v -> listener.onClicked(playing ? PlayerEvents.ClickType.CLICKABLE_EVENT
                : PlayerEvents.ClickType.NON_CLICKABLE_EVENT));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playControls = controls(Gravity.TOP | Gravity.RIGHT);
        button(playControls, "Skip", this::skip);
        button(playControls, "Sound", this::toggleSound);
        endControls = controls(Gravity.CENTER);
        button(endControls, "Replay", this::replay);
        // completed is read when Close is tapped, so Close after a skip reports false and after
        // the movie ran to its end reports true.
        button(endControls, "Close", () -> listener.onClose(completed));
        // Hidden at first; only end() shows it.
        endControls.setVisibility(GONE);

        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            listener.onPrepared();
            // A position stored before preparation is applied here, before begin, so playback
            // starts from it; a value of 0 skips the seek.
            if (startPlayPosition > 0) mediaPlayer.seekTo(startPlayPosition);
            // Covers start() having been called before preparation finished; otherwise start()
            // itself calls begin later.
            if (startRequested) begin();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            completed = true;
            // The end controls are shown before onFinish, which carries whether this finish
            // follows a Replay.
            end();
            listener.onFinish(replaying);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // Clearing playing ends the tick loop at its next run.
            playing = false;
            listener.onFailure(PlayerEvents.ErrorType.PLAYER_ERROR, "what " + what + ", extra " + extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(movieFile.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reported once the caller holds the player, never from inside its constructor.
            handler.post(() -> listener.onFailure(PlayerEvents.ErrorType.DATA_SOURCE_ERROR, String.valueOf(e.getMessage())));
        }
    }

    private LinearLayout controls(int gravity) {
        LinearLayout controls = new LinearLayout(getContext());
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return controls;
    }

    private void button(LinearLayout controls, String word, Runnable action) {
        Button button = new Button(getContext());
        button.setText(word);
        button.setOnClickListener(v -> action.run());
        controls.addView(button);
    }

    /** Playback starts from the given position in ms. */
    public void setStartPlayPosition(int position) {
        startPlayPosition = position;
        // Before preparation the value is only stored and the prepared callback seeks to it; once
        // the play has started it is stored but not applied.
        if (prepared && !started) mediaPlayer.seekTo(position);
    }

    /** Starts once prepared. */
    public void start() {
        startRequested = true;
        // Before preparation this only records the request; after begin a second call does nothing
        // because started is set.
        if (prepared && !started) begin();
    }

    /**
     * Shared by the first start and by Replay: it clears ended so that resume() works again, then
     * starts the player, calls onStart and starts the tick loop.
     */
    private void begin() {
        started = true;
        playing = true;
        ended = false;
        mediaPlayer.start();
        listener.onStart();
        tick();
    }

    private void tick() {
        // Ends the loop once the play is paused, ended or released; release() also removes any
        // tick still pending.
        if (!playing || released) return;
        // Reports duration and current position in ms, e.g. (30000, 7500) a quarter of the way
        // into a 30 s movie.
        listener.onChangedPlayTime(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
        handler.postDelayed(this::tick, TICK_MS);
    }

    private void end() {
        // Changes only state and controls; skip has already paused the player, or completion has
        // stopped it.
        playing = false;
        ended = true;
        playControls.setVisibility(GONE);
        endControls.setVisibility(VISIBLE);
    }

    public void pause() {
        // Does nothing unless playing, so repeated calls report onPause only once.
        if (playing) {
            playing = false;
            mediaPlayer.pause();
            listener.onPause();
        }
    }

    public void resume() {
        // Only a play that has started and is now paused comes back here; after skip or
        // completion, ended blocks this and only Replay plays again.
        if (started && !playing && !ended && !released) {
            playing = true;
            mediaPlayer.start();
            listener.onResume();
            tick();
        }
    }

    private void skip() {
        // A player that is already paused needs no pause call; in both cases the end controls
        // appear and the ticks stop.
        if (playing) mediaPlayer.pause();
        listener.onSkip();
        end();
    }

    private void replay() {
        listener.onReplay();
        // replaying is never cleared, so from here every later completion reports onFinish(true).
        replaying = true;
        playControls.setVisibility(VISIBLE);
        endControls.setVisibility(GONE);
        // Rewinds to the start before begin restarts the player.
        mediaPlayer.seekTo(0);
        begin();
    }

    private void toggleSound() {
        soundEnabled = !soundEnabled;
        // 1 plays with sound and 0 mutes; the same volume is set on both channels.
        float volume = soundEnabled ? 1f : 0f;
        mediaPlayer.setVolume(volume, volume);
        listener.onSoundChange(soundEnabled);
    }

    public int getPlayTime() {
        // A released MediaPlayer may not be queried, so 0 is returned then.
        return released ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void setViewSize(int width, int height) {
        // Replaces the layout params with a fixed size, centered in a FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public void resize(int width, int height) {
        setViewSize(width, height);
    }

    public void release() {
        released = true;
        playing = false;
        // Drops pending ticks and any posted failure report before the player is freed.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's video output to the surface that now exists.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached only while the player is alive, since a released player may not
        // be called.
        if (!released) mediaPlayer.setDisplay(null);
    }
}
