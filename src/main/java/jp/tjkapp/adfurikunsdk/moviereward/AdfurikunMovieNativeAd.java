/*
 * The constructor builds a black FrameLayout of the given size, initializes AdfurikunSdk and
 * registers this ad under its id. The notices listener turns mediation notices into calls on the
 * load and video listeners, either of which may be null. playIfReady is the only path to
 * AdfurikunSdk.play. It runs from the first prepare success and from resume, and the started flag
 * keeps it to one call per object.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A native movie ad: its id is loaded through the mediation at once, and it plays once, when it is
 * loaded and not paused, unless it has been removed.
 */
public class AdfurikunMovieNativeAd {
	private final String adId;
	private final FrameLayout nativeAdView;
	private AdfurikunNativeAdLoadListener loadListener;
	private AdfurikunNativeAdVideoListener videoListener;
	private boolean loaded;
	private boolean paused;
	private boolean removed;
	private boolean started;
	private boolean playing;

	public AdfurikunMovieNativeAd(Activity activity, String adId, int width, int height) {
		this.adId = adId;
		nativeAdView = new FrameLayout(activity);
		nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		nativeAdView.setBackgroundColor(Color.BLACK);
		AdfurikunSdk.initialize(activity);
		AdfurikunSdk.addNativeAd(adId, this);
	}

	public void setAdfurikunNativeAdLoadListener(AdfurikunNativeAdLoadListener listener) {
		loadListener = listener;
	}

	public void setAdfurikunNativeAdVideoListener(AdfurikunNativeAdVideoListener listener) {
		videoListener = listener;
	}

	public View getNativeAdView() {
		return nativeAdView;
	}

	public void resume() {
		paused = false;
		playIfReady();
	}

	public void pause() {
		// Only holds back a start that has not happened yet; a movie that is already playing is
		// not stopped here.
		paused = true;
	}

	public void remove() {
		removed = true;
		// Detaches the view if it is attached; removed also blocks any later start.
		ViewGroup parent = (ViewGroup) nativeAdView.getParent();
		if (parent != null) parent.removeView(nativeAdView);
	}

	private void playIfReady() {
		// All four conditions must hold: an ad that is loaded but paused waits for resume, and
		// started is never cleared, so play is called at most once.
		if (loaded && !paused && !removed && !started) {
			started = true;
			AdfurikunSdk.play(adId);
		}
	}

	void onLoadError(AdfurikunMovieError.MovieErrorType errorType) {
		if (loadListener != null) loadListener.onNativeAdLoadError(new AdfurikunMovieError(errorType), adId);
	}

	/**
	 * A close before the finish ends the play as not completed.
	 */
	private void finish(boolean completed) {
		// Only a play that started and has not ended is reported, so a close after the finish or
		// after a failure reports nothing.
		if (playing) {
			playing = false;
			if (videoListener != null) videoListener.onNativeAdViewPlayFinish(adId, completed);
		}
	}

	final AdfurikunMovieListener notices = new AdfurikunMovieListener() {
		@Override
		public void onPrepareSuccess(String appId) {
			// Ignores repeated prepare notices, so onNativeAdLoadFinish fires once.
			if (loaded) return;
			loaded = true;
			if (loadListener != null) loadListener.onNativeAdLoadFinish(new AdfurikunMovieNativeAdInfo(), adId);
			playIfReady();
		}

		@Override
		public void onStartPlaying(String appId, String adnetworkKey) {
			playing = true;
			if (videoListener != null) videoListener.onNativeAdViewPlayStart(adId);
		}

		@Override
		public void onFinishedPlaying(String appId, String adnetworkKey) {
			finish(true);
		}

		@Override
		public void onFailedPlaying(String appId, String adnetworkKey) {
			// Clears playing so a later close does not also report a finish.
			playing = false;
			if (videoListener != null) videoListener.onNativeAdViewPlayFail(adId, new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.FAILED_PLAYING));
		}

		@Override
		public void onAdClose(String appId, String adnetworkKey) {
			finish(false);
		}
	};
}
