/*
 * Callbacks a MoviePlayerView makes about preparation, the play state, its Skip, Replay, Close and
 * Sound buttons, failures, taps, and play time in ms.
 */
package com.movieplayer.view;

public interface MoviePlayerViewListener {
    void onPrepared();
    void onStart();
    void onPause();
    void onResume();
    void onSkip();
    void onReplay();
    void onFinish(boolean isReplay);
    void onClose(boolean rewarded);
    void onFailure(PlayerEvents.ErrorType error, String errorMessage);
    void onClicked(PlayerEvents.ClickType clickEvent);
    void onSoundChange(boolean enabled);
    void onChangedPlayTime(int totalTime, int currentTime);
}
